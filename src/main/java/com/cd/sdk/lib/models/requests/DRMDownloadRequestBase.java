package com.cd.sdk.lib.models.requests;

/**
 * Base of the requests handed to the download manager.
 */
public class DRMDownloadRequestBase extends RequestBase
{
}
