package app.tordavia.shared;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * One downloaded purchase whose license is to be renewed: its product, pricing plan and content
 * URL, and the license request token that entitlement validation hands back for it.
 */
public class ESTLicenseAcquirerTask {

    private final Integer mProductId;
    private final Integer mPricingPlanId;
    private final String mContentUrl;
    private String mLicenseRequestToken;

    public ESTLicenseAcquirerTask(DownloadedInfo download) {
        mProductId = download.ProductId;
        mPricingPlanId = download.EntitledPricingPlanId;
        mContentUrl = download.ContentURL;
    }

    public Integer getProductId() {
        return mProductId;
    }

    public Integer getPricingPlanId() {
        return mPricingPlanId;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public String getLicenseRequestToken() {
        return mLicenseRequestToken;
    }

    public void SetLicenseRequestToken(String licenseRequestToken) {
        mLicenseRequestToken = licenseRequestToken;
    }
}
