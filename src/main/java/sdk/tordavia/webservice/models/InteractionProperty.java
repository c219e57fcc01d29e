package sdk.tordavia.webservice.models;

/**
 * A property of an interaction.
 */
public class InteractionProperty
{}
