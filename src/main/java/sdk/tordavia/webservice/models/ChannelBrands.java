/*
 * Key-value pair that holds one ChannelBrand under an Integer key.
 */
package sdk.tordavia.webservice.models;

public class ChannelBrands {
	public Integer Key;

	public ChannelBrand Value;
}
