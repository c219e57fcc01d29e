package sdk.tordavia.webservice.models;

/**
 * A chapter of a media item.
 */
public class MediaChapter
{}
