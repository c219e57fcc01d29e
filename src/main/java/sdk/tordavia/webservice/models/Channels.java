/*
 * Key-value pair that holds one Channel under an Integer key.
 */
package sdk.tordavia.webservice.models;

public class Channels {
	public Integer Key;

	public Channel Value;
}
