/*
 * Turns a storefront content bucket and either its products or its channel brands into a swim-lane
 * row model for display. Each public method fills a SwimLaneRowData from the bucket's own fields
 * and hands item building to a private helper. That helper maps every input element, in list
 * order, to a SwimLaneElementData marked with a type number. No state is kept between calls, so
 * the methods can be called in any order.
 */
package app.tordavia.shared.util;

import android.content.Context;

import app.tordavia.shared.interfaces.ISwimLaneItem;
import app.tordavia.shared.interfaces.ISwimLaneRow;
import app.tordavia.shared.models.SwimLaneElementData;
import app.tordavia.shared.models.SwimLaneRowData;
import app.tordavia.shared.settings.GuidanceRatingHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sdk.tordavia.webservice.models.ChannelBrand;
import sdk.tordavia.webservice.models.GuidanceRatingThumbnail;
import sdk.tordavia.webservice.models.ProductThumbnail;
import sdk.tordavia.webservice.models.StorefrontPageContentBucket;

public class SwimLaneDataMapper
{
    /**
     * Returns a row even when bucket is null, but then no title, image, items or category are set
     * on it. Otherwise the bucket's background image becomes the title URL and its category id is
     * copied, which the channel-brand variant does not do.
     */
    public static ISwimLaneRow toSwimLaneFromBucketProductsAndRatings(StorefrontPageContentBucket bucket, List<ProductThumbnail> products, List<Integer> guidanceRatingCategories, Context context)
    {
        SwimLaneRowData row = new SwimLaneRowData();
        if(bucket!=null)
        { 
            row.setTitleText(bucket.Name);
            row.setTitleUrl(bucket.BackgroundImageUrl);
            row.setItems(getProductsInBucket(bucket, products, guidanceRatingCategories, context));
            row.setBucketCategory(bucket.CategoryId);
        }
        return row;
    }

    /**
     * Same row shape as the product variant, but no bucket category is set, and the items come
     * from channel brands rather than products.
     */
    public static ISwimLaneRow toSwimLaneFromBucketChannelBrands(StorefrontPageContentBucket bucket, List<ChannelBrand> channelBrands, Context context)
    {
        SwimLaneRowData row = new SwimLaneRowData();
        if(bucket!=null)
        { 
            row.setTitleText(bucket.Name);
            row.setTitleUrl(bucket.BackgroundImageUrl);
            row.setItems(getChannelBrandsInBucket(bucket, channelBrands, context));
        }
        return row;
    }
        
    /**
     * Builds one element per product in list order and returns an empty list when bucket or
     * products is null. Each element carries the product name, the bucket name, the thumbnail URL,
     * the product itself, its reference year, its id and type 1.
     */
    private static List<ISwimLaneItem> getProductsInBucket(StorefrontPageContentBucket bucket, List<ProductThumbnail> products, List<Integer> guidanceRatingCategories, Context context)
    {
        List<ISwimLaneItem> swimLaneItems = new ArrayList<ISwimLaneItem>();
        
        if(bucket!=null && products!=null){
            for (ProductThumbnail pt : products)
            {
                SwimLaneElementData swimLaneObject = new SwimLaneElementData();
                swimLaneObject.setTitle(pt.Name);
                swimLaneObject.setBucket(bucket.Name);
                // Which rating thumbnail is picked depends on the given categories. When none
                // matches, the rating stays unset instead of being formatted.
                GuidanceRatingThumbnail guidanceRatingObj = pt.getGuidanceRatingThumbnail(guidanceRatingCategories);
                if (guidanceRatingObj != null) 
                {                            		    
                    swimLaneObject.setRating(GuidanceRatingHelper.getInstance(context).formatGuidanceRating(guidanceRatingObj));
                }

                swimLaneObject.setImageUrl(pt.ThumbnailUrl);
                swimLaneObject.setProductThumbnail(pt);                 
                // Yields an empty string when the product has no reference date, so the year field
                // is never null.
                String date = getYearFromDate(pt.ReferenceDate);
                swimLaneObject.setYear(date);
                
                // 1 marks a product element
                swimLaneObject.setType(1);
                swimLaneObject.setId(pt.Id);                
                swimLaneItems.add(swimLaneObject);    
            
            }
        }
        
        return swimLaneItems;
    }

    
    /**
     * Channel-brand elements use the brand's StorefrontPageId as their id and its color logo as
     * their image. They get no bucket name, rating or year. A null bucket or list gives an empty
     * list.
     */
    private static List<ISwimLaneItem> getChannelBrandsInBucket(StorefrontPageContentBucket bucket, List<ChannelBrand> channelBrands, Context context)
    {
        List<ISwimLaneItem> swimLaneItems = new ArrayList<ISwimLaneItem>();
        
        if(bucket!=null && channelBrands!=null){
            for (ChannelBrand brand : channelBrands)
            {
                SwimLaneElementData swimLaneObject = new SwimLaneElementData();
                swimLaneObject.setImageUrl(brand.LogoColorUrl);
                // 2 marks a channel brand element
                swimLaneObject.setType(2); 
                swimLaneObject.setId(brand.StorefrontPageId);
                swimLaneObject.setTitle(brand.Name);
                swimLaneItems.add(swimLaneObject);
            }
        }        
        return swimLaneItems;
    }
    
    /**
     * The year comes from a Calendar in the device's default time zone and locale, so an instant
     * near midnight on the last day of a year can give either year depending on the zone. Null
     * input gives "".
     */
    private static String getYearFromDate(Date refDate)
    {
        String year = "";
        if (null != refDate)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(refDate);
            year = cal.get(Calendar.YEAR)+ "";
        }
        return year;
    }

}
