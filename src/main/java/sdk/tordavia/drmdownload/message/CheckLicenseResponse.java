package sdk.tordavia.drmdownload.message;

import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;
import com.obmelia.drmagent.v2.DRMContent;

import java.util.Date;
import java.util.List;

/**
 * <p>CheckLicenseResponse class.</p>
 *
 */
public class CheckLicenseResponse extends DRMDownloadResponseBase {

	/**
	 * Possible outcomes of a license check, stored in rightsStatus.
	 */
	public enum CDDRMLicenseRightsStatus {
		ClearText, NoRights, ValidRights, RightsInFuture, ExpiredRights, UnknownRights
	}

	/** Field audioTrackInfo. */
	public List<DRMContent.AudioTrack> audioTrackInfo;

	/** Field textTrackInfo. */
	public List<DRMContent.SubtitleTrack> textTrackInfo;

	/** Field videoTrackInfo. */
	public List<DRMContent.VideoQualityLevel> videoTrackInfo;

	/**
	 * Field webInitiatorURL.
	 */
	public String webInitiatorURL;
	
	/**
	 * Path or URL to the content.
	 */
	public String contentURLOrPath;

	/** Field rightsStatus. */
	public CDDRMLicenseRightsStatus rightsStatus;

	/**
	 * Start and end of the license period, returned together with the check result.
	 */
	public Date licenseStartDate;
	public Date licenseEndDate;
}
