package com.cd.sdk.lib.playback;

/**
 * What to ask the content service for: a product (by id or external reference), its pricing plan,
 * delivery capability and media item, and a view content reference to close. The fields keep their
 * one-letter names, in the order of the constructor's parameters.
 */
public class OnDemandEstContentRequestArgs {
    /** product id */
    public Integer a;
    /** pricing plan id, may be null */
    public Integer b;
    /** delivery capability id */
    public Integer c;
    /** product external reference type */
    public String d;
    /** product external reference */
    public String e;
    /** media (content item) id */
    public Integer f;
    /** view content reference to close */
    public String g;

    public OnDemandEstContentRequestArgs(int productId, Integer pricingPlanId, int deliveryCapabilityId,
                                         String externalReferenceType, String externalReference, int mediaId) {
        a = productId;
        b = pricingPlanId;
        c = deliveryCapabilityId;
        d = externalReferenceType;
        e = externalReference;
        f = mediaId;
    }
}
