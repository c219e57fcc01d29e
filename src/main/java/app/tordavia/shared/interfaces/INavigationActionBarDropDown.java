/*
 * Single hook for setting the action bar's navigation mode.
 */
package app.tordavia.shared.interfaces;

public interface INavigationActionBarDropDown
{
	public void setNavigationMode();
}
