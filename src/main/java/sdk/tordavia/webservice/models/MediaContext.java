package sdk.tordavia.webservice.models;

/**
 * The subscriber's context for a media item.
 */
public class MediaContext
{}
