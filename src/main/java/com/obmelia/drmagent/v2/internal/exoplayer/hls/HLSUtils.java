/*
 * Turns the agent's parsed PlayList model into the playlist objects of the player's HLS library.
 * convertMasterPlaylistToHlsPlaylist parses the given PlayList, after an optional reset when the
 * hacks setting is on. It then returns a media playlist built by createSegmentList or a master
 * playlist built by createVariantList, depending on isVariantPlayList.
 * convertAudioTrackPlaylistsToHlsPlaylists builds a master playlist from only the AUDIO child
 * playlists. Neither public method reads its DRMContentImpl argument.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import android.net.Uri;

import com.obmelia.android.exoplayer.hls.HlsMasterPlaylist;
import com.obmelia.android.exoplayer.hls.HlsMediaPlaylist;
import com.obmelia.android.exoplayer.hls.HlsPlaylist;
import com.obmelia.android.exoplayer.hls.Variant;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.media.playlist.MediaPlaylistType;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.ConfigurationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HLSUtils
{
    public static HlsPlaylist convertMasterPlaylistToHlsPlaylist(DRMContentImpl drmContent, PlayList playList)
        throws Exception
    {
        // The Boolean is unboxed in the if below, so a null value would throw NullPointerException
        // there.
        Boolean useOctoshapeHacks = ConfigurationHelper.getValue(ConfigurationHelper.HttpLiveStreaming.Extensions.USE_OCTOSHAPE_HACKS);

        if (useOctoshapeHacks)
        {
            // Reset the playlist so it is fetched and parsed again without peeking
            PlayList.OctoshapeURLRewriter octoshapeURLRewriter = (PlayList.OctoshapeURLRewriter) playList.getUrlRewriter();
            // The cast assumes the playlist's rewriter is the nested rewriter type whenever the
            // setting is on, otherwise it throws ClassCastException; clearing the data and parse
            // state forces the parse below to start over.
            octoshapeURLRewriter._peek = false;
            playList.clearPlayListData();
            playList.clearForReparse();
        }

        playList.setLazyLoading(true);

        // This parses the data
        playList.parse();

        Uri.parse(playList.getURL().toString());

        // When isVariantPlayList is true, the PlayList's own segments become one media playlist;
        // otherwise its variant children become the entries of a master playlist whose last list
        // is empty.
        if (playList.isVariantPlayList())
        {
            HlsMediaPlaylist hlsMediaPlaylist = new HlsMediaPlaylist(playList.getURL().toString(), 0, playList.getTargetDuration(), 3,
                playList.isLive(), createSegmentList(playList), playList.getContentFormat());

            return hlsMediaPlaylist;
        }
        else
        {
            return new HlsMasterPlaylist(playList.getURL().toString(), createVariantList(playList), Collections.emptyList());
        }
    }

    public static HlsMasterPlaylist convertAudioTrackPlaylistsToHlsPlaylists(DRMContentImpl drmContent, PlayList playList)
        throws Exception
    {
        ArrayList<Variant> variants = new ArrayList<Variant>();
        int i = 0;

        // The counter drops for every child, audio or not, and fills the third Variant argument
        // (the slot createVariantList fills with bandwidth); with three children where the first
        // and third are AUDIO, they get index 0 with value 3 and index 2 with value 1.
        int numberOfVariants = playList.getMediaPlayLists().size();
        for (PlayList plist : playList.getMediaPlayLists())
        {
            MediaPlaylistType type = plist.getMediaPlayListType();
            boolean audio = type == MediaPlaylistType.AUDIO;

            if (audio == true)
            {
                // Audio entries carry a null codec and zero width and height, and i keeps each
                // child's position among all children, so indices can skip.
                variants.add(new Variant(i, plist.getURL().toString(), numberOfVariants, null, 0, 0));
            }
            numberOfVariants--;
            i++;
        }

        return new HlsMasterPlaylist(playList.getURL().toString(), variants, Collections.emptyList());
    }

    /**
     * Maps each MediaSegment to a library Segment, keeping playlist order.
     */
    private static List<HlsMediaPlaylist.Segment> createSegmentList(PlayList playList)
    {
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<HlsMediaPlaylist.Segment>();

        String encryptionKeyURL = null;
        String encryptionKeyIV = null;

        for (MediaSegment ms : playList.getMediaSegments())
        {
            // Reset on every pass so a clear segment after an encrypted one carries no key URL or
            // IV.
            encryptionKeyURL = null;
            encryptionKeyIV = null;

            if (ms.isExtXKeyEncrypted())
            {
                encryptionKeyURL = ms.getEncryptionKey().getURI().toString();
                encryptionKeyIV = ms.getEncryptionKey().getInitVector();
            }

            // The start time goes from seconds to microseconds (getStartsAt() of 12.5 gives
            // 12500000), the byte range fields are narrowed to int, and a segment without a byte
            // range gets length -1.
            HlsMediaPlaylist.Segment segment = new HlsMediaPlaylist.Segment(
                ms.getMediaSegmentURL().toString(),
                ms.getDuration(),
                false,
                (long) ((float)1000000*ms.getStartsAt()),
                ms.isExtXKeyEncrypted(),
                encryptionKeyURL,
                encryptionKeyIV,
                (int) ms.getByteRangeStart(),
                ms.hasByteRange() ? (int) ms.getByteRangeLen() : -1
            );

            segments.add(segment);
        }

        return segments;
    }

    /**
     * Variant indices run 0, 1, 2 in the order getVariantPlayLists returns them.
     */
    private static List<Variant> createVariantList(PlayList playList)
    {
        List<Variant> variants = new ArrayList<Variant>();

        int i = 0;
        int width;
        int height;
        for (PlayList variantPlayList : playList.getVariantPlayLists())
        {
            width = height = 0;
            DRMContent.VideoQualityLevel vql = variantPlayList.getVideoQualityLevel();
            // Unknown or audio-only quality levels leave width and height at 0.
            if (vql != null && vql != DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)
            {
                height = vql.mHeight;
                width = vql.mWidth;
            }

            // The CODECS attribute value is passed on unchanged, or null when the attribute is
            // absent.
            PlayList.PlayListAttribute codecPlayListAttribute = variantPlayList.getAttributes().get("CODECS");

            String codec = null;
            if (codecPlayListAttribute != null)
            {
                codec = codecPlayListAttribute.mValue;
            }

            variants.add(new Variant(i++, variantPlayList.getURL().toString(), variantPlayList.getBandwidth(), codec, width, height));
        }
        return variants;
    }
}
