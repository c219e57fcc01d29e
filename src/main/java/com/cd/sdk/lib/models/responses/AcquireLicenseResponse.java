package com.cd.sdk.lib.models.responses;

/**
 * Response corresponding to the AcquireLicense service call.  Success/Fail status of the service call
 * can be found in the Exception value, if it exists, the service call failed.
 *
 */
public class AcquireLicenseResponse extends DRMDownloadResponseBase{

}
