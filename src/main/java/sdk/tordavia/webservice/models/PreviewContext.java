package sdk.tordavia.webservice.models;

/**
 * The subscriber's context for a preview.
 */
public class PreviewContext
{}
