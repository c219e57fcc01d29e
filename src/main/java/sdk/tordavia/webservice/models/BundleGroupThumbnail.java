package sdk.tordavia.webservice.models;

/**
 * A group of a bundle product, as listed in its metadata.
 */
public class BundleGroupThumbnail
{}
