/*
 * Builds browse-menu settings from a CustomApplicationSettings lookup, reading each value by a
 * fixed key in the constructor and converting it to the field's type. Numbers that fail to parse
 * are logged at FINE and leave the field at its Java default, while booleans fall back to false.
 * Up to four facet category keys are collected, in order, into a list. After construction, the
 * public fields and the getter/setter pairs are the only state, and nothing is read from the
 * settings again.
 */
package sdk.tordavia.webservice.models;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;

public class ApplicationSettingBrowse {
    public String DeviceVersion;
    public int DeviceType;
    public String CategoryExternalReferenceType;
    public int CategoryExternalReferenceValue;
    public boolean ShowInMenu;
    public String Name;
    public List<String> FacetedCategory;
    public String MovieRatingFacets;
    public String TvRatingFacets;
    /**
     * Key names for the four optional facet categories, checked in order 1 to 4 by the
     * constructor.
     */
    private final String mFacetCategory1;
    private final String mFacetCategory2;
    private final String mFacetCategory3;
    private final String mFacetCategory4;
    private String LOG_TAG;

    public ApplicationSettingBrowse(CustomApplicationSettings customApplicationSettings){
        FacetedCategory = new ArrayList<String>();
        LOG_TAG = CDLog.makeLogTag(CustomApplicationSettings.class);

        mFacetCategory1 = "facet_category_1";
        mFacetCategory2 = "facet_category_2";
        mFacetCategory3 = "facet_category_3";
        mFacetCategory4 = "facet_category_4";

        // Integer.parseInt throws NumberFormatException for a missing (null) value as well as a
        // malformed one, so an absent device_type also lands in the catch and DeviceType stays 0.
        try {
            this.setDeviceType(Integer.parseInt(customApplicationSettings.getValueForKey("device_type")));
        } catch (NumberFormatException ex) {
            SdkLog.getLogger().log(Level.FINE,"NumberFormatException trying to parse deviceType: " + customApplicationSettings.getValueForKey("device_type"));
        }

        this.setDeviceVersion(customApplicationSettings.getValueForKey("device_version"));
        this.setCategoryExternalReferenceType(customApplicationSettings.getValueForKey("category_external_reference_type"));

        // Same fallback as device_type: on a missing or non-numeric value,
        // CategoryExternalReferenceValue keeps its default of 0.
        try {
            this.setCategoryExternalReferenceValue(Integer.parseInt(customApplicationSettings.getValueForKey("category_external_reference_value")));
        } catch (NumberFormatException ex) {
            SdkLog.getLogger().log(Level.FINE,"NumberFormatException trying to parse categoryExternalReferenceValue: " + customApplicationSettings.getValueForKey("category_external_reference_value"));
        }

        // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
        // misspelled value yields false.
        this.setShowInMenu(Boolean.parseBoolean(customApplicationSettings.getValueForKey("show_in_menu")));

        // A facet is added only when its value is non-null and non-empty, so the list holds 0 to 4
        // entries in key order. For example, if only categories 2 and 4 are set, the list is
        // [value2, value4].
        if (customApplicationSettings.getValueForKey(mFacetCategory1) != null && !customApplicationSettings.getValueForKey(mFacetCategory1).equals("")) {
            FacetedCategory.add(customApplicationSettings.getValueForKey(mFacetCategory1));
        }

        if (customApplicationSettings.getValueForKey(mFacetCategory2) != null && !customApplicationSettings.getValueForKey(mFacetCategory2).equals("")) {
            FacetedCategory.add(customApplicationSettings.getValueForKey(mFacetCategory2));
        }

        if (customApplicationSettings.getValueForKey(mFacetCategory3) != null && !customApplicationSettings.getValueForKey(mFacetCategory3).equals("")) {
            FacetedCategory.add(customApplicationSettings.getValueForKey(mFacetCategory3));
        }

        if (customApplicationSettings.getValueForKey(mFacetCategory4) != null && !customApplicationSettings.getValueForKey(mFacetCategory4).equals("")) {
            FacetedCategory.add(customApplicationSettings.getValueForKey(mFacetCategory4));
        }

        this.setMovieRatingFacets(customApplicationSettings.getValueForKey("movie_rating_facets"));
        this.setTvRatingFacets(customApplicationSettings.getValueForKey("tv_rating_facets"));
    }

    public String getDeviceVersion() {
        return DeviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.DeviceVersion = deviceVersion;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.DeviceType = deviceType;
    }

    public String getCategoryExternalReferenceType() {
        return CategoryExternalReferenceType;
    }

    public void setCategoryExternalReferenceType(String categoryExternalReferenceType) {
        this.CategoryExternalReferenceType = categoryExternalReferenceType;
    }

    public int getCategoryExternalReferenceValue() {
        return CategoryExternalReferenceValue;
    }

    public void setCategoryExternalReferenceValue(int categoryExternalReferenceValue) {
        this.CategoryExternalReferenceValue = categoryExternalReferenceValue;
    }

    public boolean isShowInMenu() {
        return ShowInMenu;
    }

    public void setShowInMenu(boolean showInMenu) {
        this.ShowInMenu = showInMenu;
    }

    /**
     * Returns the list the object holds, so callers that add to it change this object's facets.
     */
    public List<String> getFacetedCategory() {
        return FacetedCategory;
    }

    /**
     * Replaces the whole facet list built by the constructor.
     */
    public void setFacetedCategory(List<String> facetedCategory) {
        this.FacetedCategory = facetedCategory;
    }

    public String getMovieRatingFacets() {
        return MovieRatingFacets;
    }

    public void setMovieRatingFacets(String  movieRatingFacets) {
        this.MovieRatingFacets = movieRatingFacets;
    }

    public String getTvRatingFacets() {
        return TvRatingFacets;
    }

    public void setTvRatingFacets(String tvRatingFacets) {
        this.TvRatingFacets = tvRatingFacets;
    }
}
