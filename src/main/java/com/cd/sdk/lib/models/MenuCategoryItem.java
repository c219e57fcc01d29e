package com.cd.sdk.lib.models;

import java.util.ArrayList;

/**
 * Plain public-field holder with no checks, so nothing here enforces a unique menuId.
 * showRatingsFacets is a Boolean and may be null as well as true or false.
 */
public class MenuCategoryItem
{
    /**
     * The id of the menu element. Must be unique.
     */
    public int menuId;
    /**
     * Resource name for the title you would like to display in the menu.
     */
    public String menuTitleResName;
    /**
     * Resource name for the image for the menu button.
     */
    public String menuIconResName;
    /**
     * The category externalId.
     */
    public String rootCategoryExtRef;

    /**
     * List of category id Facets.
     */
    public ArrayList<String> categoryFacets;

    /**
     * List of TV rating Facets.
     */
    public ArrayList<Integer> tvGuidanceRatingFacets;
    /**
     * List of Movie Rating Facets.
     */
    public ArrayList<Integer> movieGuidanceRatingFacets;
    /**
     * Set to true for movies and tv rated Facets to be available in the list of facets.
     */
    public Boolean showRatingsFacets;
}
