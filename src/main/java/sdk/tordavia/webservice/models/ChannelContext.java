/*
 * Pairs a channel identifier with a flag saying whether it is entitled.
 */
package sdk.tordavia.webservice.models;

public class ChannelContext {
	public Identifier Id;

	public boolean Entitled;
}
