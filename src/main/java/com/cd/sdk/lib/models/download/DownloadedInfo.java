/*
 * Describes one download as an ORMLite entity in the "download" table. It holds the file, license,
 * playback progress and product metadata for that download. Only fields annotated with
 * @DatabaseField are stored. DownloadErrorOccured, ExternalId, manifestDownloadMaxBitRate and
 * ErrorDescription live only in memory and start at their defaults on every object loaded from the
 * database. The static helpers index a list of loaded downloads, either by product id or by
 * delivery capability id, and toString gives a multi-line dump for logs.
 */
package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.BaseModel;
import com.cd.sdk.lib.models.enums.Enums;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation's table name must stay equal to TABLE_NAME.
 */
@DatabaseTable(tableName = "download")
public class DownloadedInfo extends BaseModel
{
    /**
     * Database table name constant
     */
    public static final String TABLE_NAME = "download";
    /**
     * Previous table name.
     */
    public static final String TABLE_NAME_OLD = "downloadedinfo";

    /**
     * Generated database id.
     */
    @DatabaseField(generatedId = true)
    public Integer dbId;

    @DatabaseField
    public String ClosedCaptionFilePath;
    @DatabaseField
    public String ClosedCaptionURL;
    /**
     * ENUM_INTEGER stores the enum's ordinal, so reordering or inserting CDDLStatus constants
     * changes how existing rows are read back.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    public Enums.CDDLStatus DownloadStatus;
    @DatabaseField
    public long FileSizeDownloadedBytes;
    @DatabaseField
    public long FileSizeTotalBytes;
    @DatabaseField
    public boolean IsContentProtected;
    @DatabaseField
    public boolean IsReadyToPlay;
    @DatabaseField
    public boolean LicenseAcquired;
    @DatabaseField
    public String LocalVideoFilePath;
    @DatabaseField
    public String ContentURL;
    /**
     * If a download error occurs, this is the flag that should be set to true.
     */
    public boolean DownloadErrorOccured;
    @DatabaseField
    public Date FirstPlayDate;
    @DatabaseField
    public Date LicenseExpirationDate;
    @DatabaseField
    public Integer LicensePostInitialPlaybackHours;

    @DatabaseField
    public int PlaybackDuration;
    @DatabaseField
    public int PlaybackProgress;
    @DatabaseField
    public int PlaybackSecondsAvailable;
    /**
     * Not stored, unlike ProductExternalId, so it is lost when a row is reloaded.
     */
    public String ExternalId;

    /**
     * Boxed, so it can be null, and it is the key used by createDownloadsMap.
     */
    @DatabaseField
    public Integer ProductId;
    @DatabaseField
    public String ProductExternalId;
    @DatabaseField
    public String ProductName;
    @DatabaseField
    public String ProductIndexName;
    @DatabaseField
    public Date ProductReferenceDate;
    @DatabaseField
    public String ProductSeriesName;
    @DatabaseField
    public Integer ProductSeasonNumber;
    @DatabaseField
    public Integer ProductEpisodeNumber;
    @DatabaseField
    public boolean IsHDQuality;
    @DatabaseField
    public boolean IsUltraviolet;
    @DatabaseField
    public String ProductThumbnailUrl;
    @DatabaseField
    public Integer ProductDeliveryCapabilityId;
    @DatabaseField
    public Integer ProductStructureTypeCode;

    @DatabaseField
    public String ProductGuidanceRating;
    @DatabaseField
    public Integer ProductGuidanceRatingCode;
    @DatabaseField
    public String ProductGuidanceRatingFormatted;
    @DatabaseField
    public Integer ProductSeasonId;
    @DatabaseField
    public Integer ProductSeriesId;
    @DatabaseField
    public String ProductShortDescription;

    /**
     * Not stored, so every reloaded object starts at Integer.MAX_VALUE until the field is set
     * again.
     */
    public Integer manifestDownloadMaxBitRate = Integer.MAX_VALUE;
    /**
     * Not persisted. Message of the last download error.
     */
    public String ErrorDescription;

    @DatabaseField
    public Integer EntitledPricingPlanId;
    @DatabaseField
    public Integer ContentType;
    @DatabaseField
    public Integer ChromecastDCId;
    @DatabaseField
    public String AdditionalInfo;

    /**
     * A null list gives an empty map, and every element must be non-null. When two downloads share
     * a ProductId the later one replaces the earlier, so products [5, 5] give a map with one
     * entry, holding the second download. A null ProductId is allowed as a HashMap key.
     */
    public static HashMap<Integer, DownloadedInfo> createDownloadsMap(List<DownloadedInfo> downloads)
    {
        HashMap<Integer, DownloadedInfo> map = new HashMap<Integer, DownloadedInfo>();
        if (downloads != null)
        {
            for (DownloadedInfo di : downloads)
            {
                map.put(di.ProductId, di);
            }
        }

        return map;
    }

    /**
     * Groups downloads by ProductDeliveryCapabilityId and keeps the input order within each group.
     * For ids [7, 7, 9] on a, b and c the result is {7: [a, b], 9: [c]}. A null list gives an
     * empty map, and a null id forms its own group.
     */
    public static HashMap<Integer, List<DownloadedInfo>> createDownloadsMapByDcId(List<DownloadedInfo> downloads)
    {
        HashMap<Integer, List<DownloadedInfo>> map = new HashMap<Integer, List<DownloadedInfo>>();
        if (downloads != null)
        {
            for (DownloadedInfo di : downloads)
            {
                List<DownloadedInfo> dcList = null;
                // The first download with a given id creates and registers its list, and later
                // downloads with that id append to the same list object.
                if (map.containsKey(di.ProductDeliveryCapabilityId))
                {
                    dcList = map.get(di.ProductDeliveryCapabilityId);
                }
                else
                {
                    dcList = new ArrayList<DownloadedInfo>();
                    map.put(di.ProductDeliveryCapabilityId, dcList);
                }

                // Appending to the list already in the map is enough, since the map holds that
                // same list object.
                dcList.add(di);
            }
        }

        return map;
    }

    /**
     * Leaves out the playback, first-play, license-date and error fields.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("DownloadedInfo:\n");
        sb.append("\tdbid: " + dbId + "\n");
        sb.append("\tClosedCaptionFilePath: " + ClosedCaptionFilePath + "\n");
        sb.append("\tClosedCaptionURL: " + ClosedCaptionURL + "\n");
        sb.append("\tDownloadStatus: " + DownloadStatus + "\n");
        sb.append("\tFileAmountDownloaded: " + FileSizeDownloadedBytes + "\n");
        sb.append("\tFileTotalSize: " + FileSizeTotalBytes + "\n");
        sb.append("\tIsContentProtected: " + IsContentProtected + "\n");
        sb.append("\tIsReadyToPlay: " + IsReadyToPlay + "\n");
        sb.append("\tLicenseAcquired: " + LicenseAcquired + "\n");
        sb.append("\tLocalVideoFilePath: " + LocalVideoFilePath + "\n");
        sb.append("\tContentURL: " + ContentURL + "\n");

        // Writes a fixed label line, not a field value.
        sb.append("\tStarting database fields added at Shared version: 5.6.AN.2\n");
        sb.append("\tProductId: " + ProductId + "\n");
        sb.append("\tProductExternalId: " + ProductExternalId + "\n");
        sb.append("\tProductName: " + ProductName + "\n");
        sb.append("\tProductIndexName: " + ProductIndexName + "\n");
        sb.append("\tIsHDQuality: " + IsHDQuality + "\n");
        sb.append("\tIsUltraviolet: " + IsUltraviolet + "\n");
        sb.append("\tProductThumbnailUrl: " + ProductThumbnailUrl + "\n");
        sb.append("\tProductSeasonNumber: " + ProductSeasonNumber + "\n");
        sb.append("\tProductSeriesName: " + ProductSeriesName + "\n");
        sb.append("\tProductEpisodeNumber: " + ProductEpisodeNumber + "\n");

        sb.append("\tProductStructureTypeCode: " + ProductStructureTypeCode + "\n");

        sb.append("\tProductReferenceDate: " + ProductReferenceDate + "\n");

        sb.append("\tProductGuidanceRating: " + ProductGuidanceRating + "\n");
        sb.append("\tProductShortDescription: " + ProductShortDescription + "\n");

        sb.append("\tProductDeliveryCapabilityId: " + ProductDeliveryCapabilityId + "\n");
        sb.append("\tProductSeasonId: " + ProductSeasonId + "\n");
        sb.append("\tProductSeriesId: " + ProductSeriesId + "\n");
        sb.append("\tProductGuidanceRatingCode: " + ProductGuidanceRatingCode + "\n");
        sb.append("\tProductGuidanceRatingFormatted: " + ProductGuidanceRatingFormatted + "\n");

        // Shows the in-memory value, which is not read from the database.
        sb.append("\tBitRate: " + manifestDownloadMaxBitRate + "\n");

        sb.append("\tEntitledPricingPlanId: " + EntitledPricingPlanId + "\n");
        sb.append("\tContentType: " + ContentType + "\n");
        sb.append("\tChromecastDCId" + ChromecastDCId + "\n");
        sb.append("\tAdditionalInfo" + AdditionalInfo + "\n");

        return sb.toString();
    }
}
