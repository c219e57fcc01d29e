/*
 * Menu navigation by switching views for a menu item, launching a wrapped fragment activity or
 * launching a fragment named by a string.
 */
package app.tordavia.shared.interfaces;

import app.tordavia.shared.settings.MainMenuItem;

public interface IMenuNavigation
{
	void switchViewFromMenu(MainMenuItem menuItem, boolean isLaunchedActivity);
	void launchFragmentActivityWrapper(MainMenuItem.MenuType type, Integer resourceId, String activityTitle);
	void launchFragmentFromString(String fragment);
}
