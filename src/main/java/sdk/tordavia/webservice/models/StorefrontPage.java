/*
 * A storefront page adds branding, content buckets and featured items to its thumbnail fields, and
 * can pick out its channel-brand bucket.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class StorefrontPage extends StorefrontPageThumbnail
{
	public StorefrontPageBranding Branding;
	public List<StorefrontPageContentBucket> Buckets;
	public List<StorefrontPageFeaturedItem> FeaturedItems;
	
	/**
	 * Returns the first bucket in list order with a non-empty ChannelBrands list, or null if none
	 * has one.
	 */
	public StorefrontPageContentBucket getChannelBrandBucket()
	{
	    StorefrontPageContentBucket channelBrandBucket = null;
	    
		// Buckets must be non-null here, or the loop throws NullPointerException.
		for(StorefrontPageContentBucket bucket : Buckets)
		{
			if(bucket.isChannelBrandBucket())
			{
				channelBrandBucket = bucket;
				break;
			}
		}
		
		return channelBrandBucket;
	}
}
