/*
 * Plain data holder for a category; Children holds nested Category objects, so categories can form
 * a tree, each with its own properties and images.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class Category {
	public Integer Id;
    
	public String Name;
	
	public String ExternalReference;

    public List<AdditionalProperty> AdditionalProperties;

    public List<Category> Children;

    public String CssTarget;

    public String Description;
    
    public String ThumbnailUrl;
    
    public String BackgroundUrl;
    
    public boolean SegmentedCategory;
    
    /**
     * Whether this category is user selected.
     */
    public boolean isUserSelected;
}
