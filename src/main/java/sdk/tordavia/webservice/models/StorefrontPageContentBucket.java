/*
 * One bucket of page content, which lists either product ids or channel-brand ids, each tested by
 * its own check.
 */
package sdk.tordavia.webservice.models;

import java.util.List;

public class StorefrontPageContentBucket
{
	public String BackgroundImageUrl;
	public Integer CategoryId;
	public List<Integer> ChannelBrands;
	public String Name;
	public List<Integer> Products;
	
	/**
	 * Both checks treat null and empty lists alike, so one bucket can pass both or neither.
	 */
	public boolean isProductBucket()
	{
		return this.Products != null && this.Products.size() > 0;
	}
	public boolean isChannelBrandBucket()
	{
		return this.ChannelBrands != null && this.ChannelBrands.size() > 0;
	}
}
