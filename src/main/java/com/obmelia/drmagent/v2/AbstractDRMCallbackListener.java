package com.obmelia.drmagent.v2;

import java.net.URI;

/**
 * Default implementation of the {@link DRMCallbackListener} interface,
 * all callbacks are no-op and no license acquisition URL override is returned
 */
public abstract class AbstractDRMCallbackListener implements DRMCallbackListener {

	/**
	 * Method called when the actual processing the DRM content
	 * will be about to start.
	 * @param request the initial acquire license request received by the DRM agent.
	 */
	@Override
	public void silentEntitlementAcquisitionInitiated(
			AcquireLicenseRequest request) {

	}

	/**
	 * Callback indicating that DRM content has become activated and
	 * is now ready for output.
	 * @param contentURI URI of the DRMContent that just become activated
	 */
	@Override
	public void contentActivated(URI contentURI) {
	}

	/**
	 * No-op, so errors are silently dropped unless a subclass overrides this. Override it when
	 * failures must be reported.
	 */
	@Override
	public void errorReceived(DRMError error, URI contentURI) {

	}

  /**
   * Method called when the DRM agent receives a media description within a media format.
   *
   * @param contentURI the URI of the content for the media descriptor notification
   * @param content the media description content to be parsed
   * @return the license acquisition(LA) server that will override the media description LA server
   */
  @Override
  public String mediaDescriptorReceived(String content, URI contentURI) {
    // Null means no override, so the license acquisition server named in the media description is
    // kept.
    return null;
  }
}
