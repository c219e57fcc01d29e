package com.obmelia.drmagent.v2;

/**
 * This is a list of constants defining different content types various formats
 * supported by the DRM.
 *
 */
public enum DRMContentType {

	/**
	 * Defines the generic Message type.
	 */
	DRM_MIMETYPE_MESSAGE_STRING("application/vnd.oma.drm.message"),

	/**
	 * Defines the Rights Object content type: text/xml based.
	 */
	DRM_MIMETYPE_RIGHTS_XML_STRING("application/vnd.oma.drm.rights+xml"),

	/**
	 * Defines the Rights Object content type: binary WBXML based.
	 */
	DRM_MIMETYPE_RIGHTS_WBXML_STRING("application/vnd.oma.drm.rights+wbxml"),

	/**
	 * Defines the Protected Content content type.
	 */
	DRM_MIMETYPE_CONTENT_STRING("application/vnd.oma.drm.content"),

	/**
	 * Defines the DCF content type.
	 */
	DRM_MIMETYPE_DCF_STRING("application/vnd.oma.drm.dcf"),

	/**
	 * Defines the ROAP Trigger content type: XML based.
	 */
	DRM_MIMETYPE_ROAP_TRIGGER_XML_STRING(
			"application/vnd.oma.drm.roap-trigger+xml"),

	/**
	 * Defines the ROAP Trigger content type: binary WBXML based.
	 */
	DRM_MIMETYPE_ROAP_TRIGGER_WBXML_STRING(
			"application/vnd.oma.drm.roap-trigger+wbxml"),

	/**
	 * Defines the ROAP PDU content type: application/vnd.oma.drm.roap-pdu.
	 */
	DRM_MIMETYPE_ROAP_PDU_XML_STRING("application/vnd.oma.drm.roap-pdu+xml"),

	/**
	 * Defines Download Descriptor content type: application/vnd.oma.dd+xml.
	 */
	DRM_MIMETYPE_DD_STRING("application/vnd.oma.dd+xml"),

	/**
	 * Defines PlayReady initiator content type (XML).
	 *
	 */
	DRM_MIMETYPE_PR_INITIATOR_XML_STRING(
			"application/vnd.ms-playready.initiator+xml"),

	/**
	 * Defines Playready License content type.
	 */
	DRM_MIMETYPE_PR_LICENSE_STRING("application/vnd.ms-wmdrm.lic-resp"),

	/**
	 * Defines Playready envelope content type.
	 */
	DRM_MIMETYPE_PR_ENVELOPE("application/vnd.ms-playready.envelope"),

	/**
	 * Defines PlayReady Domain Join response content type.
	 */
	DRM_MIMETYPE_PR_JOIN_DOMAIN_STRING(
			"application/vnd.ms-wmdrm.join-domain-resp"),

	/**
	 * Defines PlayReady Revocation data content type.
	 */
	DRM_MIMETYPE_PR_REVOCATION_DATA("application/octet-stream"),

	/**
	 * Stream file.
	 */
	DRM_MIMETYPE_M3U8_APPLE("application/vnd.apple.mpegurl"),

	/**
	 * Stream file.
	 */
	DRM_MIMETYPE_M3U_AUDIO_ONLY("audio/x-mpegurl"),

	/**
	 * Stream file.
	 */
	DRM_MIMETYPE_M3U("audio/mpegurl"),

	/**
	 * Stream file.
	 */
	DRM_MIMETYPE_M3U_ALT("application/x-mpegURL"),

	DRM_MIMETYPE_TEXT_XML("text/xml"),

	DRM_MIMETYPE_OBMELIA_CONTENT_DESCRIPTOR(
			"application/vnd.obmelia.content.descriptor"),

	DRM_MIMETYPE_ASF("video/x-ms-asf"),

	DRM_MIMETYPE_WMV("video/x-ms-wmv"),

	DRM_MIMETYPE_WMA("audio/x-ms-wma"),

	/**
	 * This is "binary/octet-stream", not "application/octet-stream". The latter maps to
	 * DRM_MIMETYPE_PR_REVOCATION_DATA in fromContentType, and unknown strings land here.
	 */
	DRM_MIMETYPE_BINARY_OCTET_STREAM("binary/octet-stream"),

	DRM_MIMETYPE_VIDEO_MP2T("video/mp2t"),

	DRM_MIMETYPE_AUDIO_XAAC("audio/x-aac"),

	DRM_MIMETYPE_AUDIO_AAC("audio/aac"),

	DRM_MIMETYPE_AUDIO_MPEG("audio/mpeg"),

	DRM_MIMETYPE_PLAYREADY_VIDEO("video/vnd.ms-playready.media.pyv"),

	DRM_MIMETYPE_PLAYREADY_AUDIO("audio/vnd.ms-playready.media.pya"),

	// MPEG-4
	DRM_MIMETYPE_MPEG4_VIDEO("video/mp4"),
	DRM_MIMETYPE_MPEG4_AUDIO("audio/mp4"),
	DRM_MIMETYPE_MPEG4_APPLICATION("application/mp4"),

	/// MPEG DASH
	DRM_MIMETYPE_DASH_APPLICATION("application/dash+xml");

	private String _contentType;

	/**
	 * Each string should stay unique: fromContentType returns the first declared match, so a later
	 * duplicate would never be returned.
	 */
	DRMContentType(String contentType) {
		_contentType = contentType;
	}

	public String getContentType() {
		return (_contentType);
	}

	/**
	 * Looks up the type for a content type string, falling back to
	 * DRM_MIMETYPE_BINARY_OCTET_STREAM when none matches.
	 */
	public static DRMContentType fromContentType(String contentType) {
		// Exact, case-sensitive match against every constant in declaration order, so "Video/MP4"
		// or "video/mp4; codecs=..." falls through to the fallback, and a null argument never
		// matches. The stored string is the receiver of equals, so every constant must keep a
		// non-null value.
		for (DRMContentType drmcontentType : DRMContentType.values()) {
			if (drmcontentType._contentType.equals(contentType))
				return (drmcontentType);
		}

		return (DRMContentType.DRM_MIMETYPE_BINARY_OCTET_STREAM);
	}
}
