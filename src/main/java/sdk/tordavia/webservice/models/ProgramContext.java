/*
 * Links a program to a pricing plan, product and policy, with no behavior.
 */
package sdk.tordavia.webservice.models;

public class ProgramContext {
    public Integer PricingPlanId;

    public Integer ProductId;

    public String Id;
    public String Name;
    public PolicyThumbnail Policy;
}
