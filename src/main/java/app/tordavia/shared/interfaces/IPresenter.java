/*
 * Lifecycle hooks a presenter receives, including saving its state into a Bundle.
 */
package app.tordavia.shared.interfaces;

import android.os.Bundle;

public interface IPresenter
{
	public void	onCreate(Bundle savedInstanceState);
	public void onSaveInstanceState(Bundle outState);
	public void onResume();
	public void onPause();

}
