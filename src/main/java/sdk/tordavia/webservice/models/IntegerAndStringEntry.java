package sdk.tordavia.webservice.models;

/**
 * A key/value pair of an Integer key and a String value.
 */
public class IntegerAndStringEntry
{}
