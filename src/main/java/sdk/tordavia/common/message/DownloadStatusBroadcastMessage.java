/*
 * Carries one download's status snapshot inside broadcast Intents. The constructors copy fields
 * from a DownloadedInfo, plus the message and type of an optional DRMDownloadException. The status
 * and the exception type are stored as enum ordinals, and getCDDLStatus and
 * getDownloadExceptionType turn them back into constants by indexing values(). Parcel reading and
 * writing both delegate to ParcelableBase, and CREATOR uses the Parcel constructor to rebuild
 * messages on the receiving side.
 */
package sdk.tordavia.common.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import sdk.tordavia.common.utilities.ParcelableBase;

public class DownloadStatusBroadcastMessage extends ParcelableBase implements Parcelable {

    /**
     * Android looks up a static field named CREATOR when a receiver calls getParcelableExtra, so
     * renaming or removing it stops messages from being rebuilt.
     */
    public static final Parcelable.Creator<DownloadStatusBroadcastMessage> CREATOR = new DownloadStatusBroadcastMessageCreator();

    private String entitlementId;
    private int downloadedInfoId;
    private String errorMessage;

    private long fileSizeTotalBytes;
    private long fileSizeDownloadedBytes;
    private String localVideoFilePath;
    /**
     * Holds the ordinal of Enums.CDDLStatus, so reordering that enum changes what a stored number
     * means.
     */
    private int downloadstatus;
    /**
     * Holds the ordinal of Enums.CDDRMDownloadExceptionType and stays 0 when no exception type was
     * given, so the getter then returns the first constant.
     */
    private int downloadExceptionType;

    private int downloadedProductId;
    private int playbackDuration;
    private int playbackSecondsAvailable;

    private String productExternalId;
    private String localCCFilePath;
    /**
     * Boxed so that a content type missing from the DownloadedInfo can stay null.
     */
    private Integer contentType;
    private String additionalInfo;
    public DownloadStatusBroadcastMessage() {
    }

    /**
     * The argument and its DownloadStatus must be non-null, because ordinal() is called on the
     * status without a check.
     */
    public DownloadStatusBroadcastMessage(DownloadedInfo downloadedInfo) {

        // A DownloadedInfo without a database id leaves downloadedInfoId at 0, and the receiver
        // then compares 0 against its tracked id.
        if (downloadedInfo.dbId != null)
            setDownloadedInfoId(downloadedInfo.dbId);
        setDownloadstatus(downloadedInfo.DownloadStatus.ordinal());
        setFileSizeTotalBytes(downloadedInfo.FileSizeTotalBytes);
        setFileSizeDownloadedBytes(downloadedInfo.FileSizeDownloadedBytes);
        setLocalVideoFilePath(downloadedInfo.LocalVideoFilePath);

        setDownloadedProductId(downloadedInfo.ProductId);
        setPlaybackDuration(downloadedInfo.PlaybackDuration);
        setPlaybackSecondsAvailable(downloadedInfo.PlaybackSecondsAvailable);
        setLocalCCFilePath(downloadedInfo.ClosedCaptionFilePath);
        setProductExternalId(downloadedInfo.ProductExternalId);
        setContentType(downloadedInfo.ContentType);
        setAdditionalInfo(downloadedInfo.AdditionalInfo);

    }

    /**
     * Use this form to report failures: with a non-null exception, errorMessage becomes non-null,
     * and that is the only way a CDDLStatusNotLoaded message reaches OnDownloadErrored in the
     * receiver.
     */
    public DownloadStatusBroadcastMessage(DownloadedInfo downloadedInfo,
                                          DRMDownloadException exception) {
        this(downloadedInfo);
        if (exception != null) {
            setErrorMessage(exception.message);
            // The null check is needed because the setter calls ordinal() on its argument.
            if (exception.exceptionType != null) {
                setDownloadExceptionType(exception.exceptionType);
            }
        }
    }


    /**
     * Called only through CREATOR, and the field values come back from whatever ParcelableBase
     * reads.
     */
    protected DownloadStatusBroadcastMessage(Parcel in) {
        super(in);
    }

    /**
     * Both directions go through ParcelableBase, so the write order and the read order stay
     * matched in one place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public int getPlaybackDuration() {
        return playbackDuration;
    }

    public void setPlaybackDuration(int playbackDuration) {
        this.playbackDuration = playbackDuration;
    }

    public int getPlaybackSecondsAvailable() {
        return playbackSecondsAvailable;
    }

    public void setPlaybackSecondsAvailable(int playbackSecondsAvailable) {
        this.playbackSecondsAvailable = playbackSecondsAvailable;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }

    public void setLocalCCFilePath(String localCCFilePath) {
        this.localCCFilePath = localCCFilePath;
    }

    public String getLocalCCFilePath() {
        return localCCFilePath;
    }

    public int getDownloadedProductId() {
        return downloadedProductId;
    }

    public void setDownloadedProductId(int downloadedProductId) {
        this.downloadedProductId = downloadedProductId;
    }


    public void setProductExternalId(String value) {
        productExternalId = value;
    }

    public String getProductExternalId() {
        return productExternalId;
    }

    public int getDownloadstatus() {
        return downloadstatus;
    }

    /**
     * The value must be a valid CDDLStatus ordinal, or getCDDLStatus will throw later.
     */
    public void setDownloadstatus(int cddlStatus) {
        this.downloadstatus = cddlStatus;
    }

    public long getFileSizeTotalBytes() {
        return fileSizeTotalBytes;
    }

    public void setFileSizeTotalBytes(long fileSizeTotalBytes) {
        this.fileSizeTotalBytes = fileSizeTotalBytes;
    }

    public long getFileSizeDownloadedBytes() {
        return fileSizeDownloadedBytes;
    }

    public void setFileSizeDownloadedBytes(long fileSizeDownloadedBytes) {
        this.fileSizeDownloadedBytes = fileSizeDownloadedBytes;
    }

    public String getLocalVideoFilePath() {
        return localVideoFilePath;
    }

    public void setLocalVideoFilePath(String localVideoFilePath) {
        this.localVideoFilePath = localVideoFilePath;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Covers only the identifying and progress fields and is used in the receiver's trace
        // logging.
        return 	"EntitlementId = " + this.getEntitlementId() +
                "\n" + "DownloadInfoId = " + getDownloadedInfoId() +
                "\n" + "DownloadStatus = " + getDownloadstatus() +
                "\n" +
                "FileSizeTotalBytes = " + this.getFileSizeTotalBytes() +
                "\n" +
                "FileSizeDownloadedBytes = " + this.getFileSizeDownloadedBytes() +
                "\n";
    }

    /**
     * For example, a stored 2 returns values()[2]; a negative or too-large number throws
     * ArrayIndexOutOfBoundsException.
     */
    public Enums.CDDLStatus getCDDLStatus() {
        return Enums.CDDLStatus.values()[downloadstatus];
    }

    public int getDownloadedInfoId() {
        return downloadedInfoId;
    }

    public void setDownloadedInfoId(int downloadedInfoId) {
        this.downloadedInfoId = downloadedInfoId;
    }

    public Enums.CDDRMDownloadExceptionType getDownloadExceptionType() {
        return Enums.CDDRMDownloadExceptionType.values()[downloadExceptionType];
    }

    /**
     * Stores the ordinal, so a null argument throws NullPointerException.
     */
    public void setDownloadExceptionType(Enums.CDDRMDownloadExceptionType downloadExceptionType) {
        this.downloadExceptionType = downloadExceptionType.ordinal();
    }

    public void setContentType(Integer value) {
        contentType = value;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setAdditionalInfo(String value) {
        additionalInfo = value;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
