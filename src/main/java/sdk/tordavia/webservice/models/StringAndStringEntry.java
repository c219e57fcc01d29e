package sdk.tordavia.webservice.models;

/**
 * A key/value pair of a String key and a String value.
 */
public class StringAndStringEntry
{}
