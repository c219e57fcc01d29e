package app.tordavia.shared.interfaces;

import android.content.Context;

import cd.sdk.interfaces.IApplicationSettings;

/**
 * IView - this is the interface to the view.
 *  There should be no details of the views implementation in 
 *  this interface.
 */
public interface IView
{
	public void	showProcessing(boolean processing);
	public void showUnknownError();
    public void showTechnicalDifficultiesError();
	public void showNetworkConnectionError();
	public void showMaintenanceError();
	/**
	 * Context and settings are exposed so presenters can reach platform services through this
	 * interface.
	 */
	public Context getContext();
	public IApplicationSettings getApplicationSettings();
}
