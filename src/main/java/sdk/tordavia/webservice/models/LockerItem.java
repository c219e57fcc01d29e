/*
 * Holds one locker entry and classifies it. An entry with a non-empty external reference counts as
 * UV-entitled. A UV-entitled entry whose context has no locker item id is then split by whether it
 * carries a nonzero product id.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

public class LockerItem {

    public Integer BundleId;

    public Date Created;

    public String ExternalReference;

    public String ExternalSkuId;

    public Integer Id;

    public Date Modified;

    public PricingPlanThumbnail PricingPlan;

    public ProductThumbnail Product;

    public ProductContext ProductContext;

    public boolean Shared;

    private boolean hasProductId() {
        // A product id of 0 counts the same as no product id.
        return Product != null && Product.Id != null && !Product.Id.equals(0);
    }

    public boolean isUVEntitled() {
        return ExternalReference != null && !ExternalReference.isEmpty();
    }

    public boolean isUltravioletCrossfillEntitlement() {
        // ProductContext must be non-null whenever ExternalReference is non-empty, because it is
        // read only in that case. The crossfill and external checks can never both be true for the
        // same item.
        return isUVEntitled() && ProductContext.LockerItemId == null && hasProductId();
    }

    public boolean isUltravioletExternalEntitlement() {
        return isUVEntitled() && ProductContext.LockerItemId == null && !hasProductId();
    }

    @Override
    public String toString() {
        return "LockerItem{" +
                "BundleId=" + BundleId +
                ", Created=" + Created +
                ", ExternalReference='" + ExternalReference + '\'' +
                ", ExternalSkuId='" + ExternalSkuId + '\'' +
                ", Id=" + Id +
                '}';
    }
}
