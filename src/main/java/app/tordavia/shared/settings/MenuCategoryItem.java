/*
 * Plain data holder for one menu category: its id, root and facet category references, title and
 * icon resource names, and rating facet lists.
 */
package app.tordavia.shared.settings;

import java.util.ArrayList;

public class MenuCategoryItem {

	public int menuId;
	public String rootCategoryExtRef;
	public ArrayList<String> categoryFacets;
	public String menuTitleResName;
	public Boolean showRatingsFacets;
	public String menuIconResName;
	public ArrayList<Integer> movieGuidanceRatingFacets;
	public ArrayList<Integer> tvGuidanceRatingFacets;

}
