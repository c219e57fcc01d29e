package sdk.tordavia.webservice.models;

/**
 * Device-specific metadata of a channel.
 */
public class DeviceMetadata
{}
