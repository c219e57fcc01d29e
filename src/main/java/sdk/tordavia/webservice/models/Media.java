/*
 * Holds the playable media record returned by the web service, adding delivery, clip, marker and
 * caption data to the thumbnail fields. Its one method turns either the closed-caption settings or
 * caption-bearing markers into a list of sideloaded captions for the player.
 */
package sdk.tordavia.webservice.models;

import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.tordavia.common.CDLog;
import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.models.ReadableSideloadedCaption;

public class Media extends MediaThumbnail
{
    private static String TAG = CDLog.makeLogTag(Media.class);

    public boolean Drm;
    public List<Integer> AllowedDeliveryCapabilities;
    public Long AssociatedProductLobDeliveryCapabilityId;
    public String FileSize;
    public Integer QualityCode;
    public List<ExternalReference> ExternalReferences;
    public String AspectRatio;
    public List<MediaMarker> Markers;
    public List<MediaChapter> Chapters;
    public String ChapterAlias;
    public boolean PauseForMarker;
    public Integer EffectiveEndSeconds;
    public Integer WidevinePolicy;
    public boolean RestrictDeliveryCapabilities;
    public Integer ClipStartSeconds;
    public Integer ClipStartFrames;
    public Integer ClipDurationSeconds;
    public Integer ClipDurationFrames;
    public ClosedCaptions ClosedCaptions;

    /**
     * Returns null when no caption source is present, so callers must check for null rather than
     * for an empty list. Closed-caption settings take priority, and markers are read only when the
     * settings are null or empty.
     */
    public List<SideloadedCaption> getSideloadedCaptions(String id)
    {
        List<SideloadedCaption> captions = null;
        if(ClosedCaptions != null && ClosedCaptions.ClosedCaptionSettings != null && ClosedCaptions.ClosedCaptionSettings.size() > 0)
        {
            captions = new ArrayList<>();
            for(ClosedCaptionSetting s : ClosedCaptions.ClosedCaptionSettings)
            {
                // The language is passed as both of the first two caption arguments, so a setting
                // with Language "en" yields a caption whose two name fields are both "en".
                captions.add(new ReadableSideloadedCaption(s.Language, s.Language, s.Url));
            }
        }
        else if(Markers != null && !Markers.isEmpty())
        {
            // captions carried on media markers: external type 4, field 21 holds the caption location
            for(MediaMarker m : Markers)
            {
                if(m != null && m.ExternalConfiguration != null && m.ExternalConfiguration.ExternalTypeCode == 4)
                {
                    for(ExternalTypeInstanceField k : m.ExternalConfiguration.Fields)
                    {
                        if(k.ExternalTypeFieldCode.intValue() == 21)
                        {
                            try
                            {
                                // The list is created only on the first match, so markers without
                                // a matching field leave the result null.
                                if(captions == null)
                                {
                                    captions = new ArrayList<>();
                                }
                                // Index 1 is passed for every marker, so each marker caption gets
                                // the same generic name built from id.
                                String name = SideloadedCaption.getGenericCaptionName(id, 1);
                                captions.add(new SideloadedCaption(name, name, k.FieldValue));

                                // Only the first matching field of a marker is used. The break
                                // moves on to the next marker, and it does so after a failure as
                                // well.
                                break;
                            }
                            catch (Exception e)
                            {
                                SdkLog.getLogger().log(Level.SEVERE, "Error reading sideloaded captions", e);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return captions;
    }
}
