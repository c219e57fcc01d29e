/*
 * Refreshes the policy display from downloaded-content information.
 */
package app.tordavia.shared.interfaces;

import com.cd.sdk.lib.models.download.DownloadedInfo;

public interface IProductDetailsMetadata
{
    void updatePoliciesUI(DownloadedInfo info);
}
