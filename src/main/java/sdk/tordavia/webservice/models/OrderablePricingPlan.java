package sdk.tordavia.webservice.models;

/**
 * A pricing plan that can be ordered.
 */
public class OrderablePricingPlan
{}
