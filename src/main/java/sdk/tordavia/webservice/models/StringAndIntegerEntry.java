package sdk.tordavia.webservice.models;

/**
 * A key/value pair of a String key and an Integer value.
 */
public class StringAndIntegerEntry
{}
