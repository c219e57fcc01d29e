package com.cd.sdk.lib.models;

import java.util.List;

/**
 * A browse category as given in the application settings, with its sub-categories.
 */
public class ProductCategory
{
    public Integer Id;

    public String Name;

    public List<ProductCategory> ChildCategories;
}
