/*
 * One scheduled entry with start and end times, a description, a pricing plan id and a product.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

public class PlaylistItem {
    public Date Start;
    public Date End;
    public String Description;
    public Integer PricingPlanId;
    public ProductThumbnail Product;
}
