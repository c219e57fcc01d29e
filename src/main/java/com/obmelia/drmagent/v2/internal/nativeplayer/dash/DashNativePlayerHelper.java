/*
 * Turns a DASH manifest into playlists and segment data for the native player, with an optional
 * proxy serving the segments. Initialization parses the manifest, startInternal builds a
 * SegmentSource, gets the root playlist from it and maps it, and later variant-playlist and
 * segment requests are answered from that same SegmentSource. The manifest is reparsed on demand
 * whenever it no longer reports itself valid, and each reload is pushed to the SegmentSource.
 * Shutdown drops both objects, so the other methods need a call to startInternal first and none
 * after shutdown.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.playlist.ParserCallback;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayerHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.URLMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.RequestHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implementation of AbstractNativePlayerHelper that provide playlist management for the native system player when
 * playing content described by a DASH manifest.
 */
@SuppressWarnings("WeakerAccess")
public class DashNativePlayerHelper extends AbstractNativePlayerHelper {

  /**
   * Class logging tag.
   */
  @SuppressWarnings("WeakerAccess")
  public static String TAG = "DashNativePlayerHelper";

  /**
   * Parsed manifest; null until internalInitialize runs and again after shutdownInternal, and
   * replaced by updateManifest once isValid() returns false.
   */
  private Manifest        _manifest;

  /**
   * Created in startInternal and nulled in shutdownInternal; seekOccurred is the only method here
   * that checks it for null.
   */
  private SegmentSource   _segmentSource;

  protected DashNativePlayerHelper(URL url, List<DRMHeaderInfo> headers, UUID streamingSessionIdentifier, ProxyClass proxy) {
    super(url, headers, streamingSessionIdentifier, proxy, false);
  }

  @Override
  protected void internalInitialize() throws Exception {
    updateManifest();
  }

  @Override
  public boolean isLive() {
    // Reads the parsed manifest directly, so it needs initialization to have run and shutdown not
    // to have run.
    return _manifest._dynamic;
  }

  private void updateManifest() throws Exception {
    // Reparses only when there is no manifest or the current one is invalid; otherwise the call
    // does nothing.
    if (_manifest == null || !_manifest.isValid()) {
      Map<String, Track> oldTracks = null;
      if (_manifest != null)
        oldTracks = _manifest._tracks;
      DRMUtilities.v(TAG, "[updateManifest] reloading manifest, oldone=%s", _manifest);
      // The previous manifest's track map is handed to the new Manifest, or null on the first
      // load.
      _manifest = new Manifest(_url, null, oldTracks);
      _manifest.parse();
      // Keeps the segment source on the fresh manifest so later playlists and segments come from
      // it.
      if (_segmentSource != null)
        _segmentSource.setManifest(_manifest);
    }
  }

  @Override
  protected void startInternal() throws Exception {
    // The source is built before updateManifest, and any existing manifest is set here, because
    // updateManifest calls setManifest only when it actually reloads.
    _segmentSource = new SegmentSource(getFirstHandle(), _url);
    if (_manifest != null)
      _segmentSource.setManifest(_manifest);

    updateManifest();

    String rootPlaylist = _segmentSource.createRootPlaylist(getSelectedVideoQualityLevels());
    DRMUtilities.v(TAG, "[startInternal] generated:------\n%s------------------", rootPlaylist);

    // Look for the first audio track to get its bandwidth
    int audioBitrate = -1;
    // Takes the bandwidth of the first track, in map iteration order, whose mimetype is exactly
    // "audio/mp4"; with no such track it stays -1.
    for (Map.Entry<String, Track> entry : _manifest._tracks.entrySet()) {
      Track track = entry.getValue();
      if (track._mimetype.compareTo("audio/mp4") == 0) {
        audioBitrate = track._bandwidth;
        break;
      }
    }

    // Create the root playlist
    PlayList rootPlaylistObj = new PlayList(_url, rootPlaylist);
    rootPlaylistObj.setAudioTrackBandwidth(audioBitrate);
    mapRootPlaylist(rootPlaylistObj);
  }

  @Override
  protected void shutdownInternal() {
    DRMUtilities.v(TAG, "[shutdownInternal] releasing SegmentSource=%s and Manifest=%s", _segmentSource, _manifest);
    _segmentSource = null;
    _manifest = null;
  }

  @Override
  public void seekOccurred(int time) {
    if (_segmentSource != null) {
      DRMUtilities.v(TAG, "[seekOccured] stamp=%d, setting flag to clear cached", time);
      // Only a flag on the segment source is set; nothing is cleared in this method.
      _segmentSource._seek = true;
    }
  }

  @Override
  protected List<DRMContent.AudioTrack> getAudioTracksInternal() throws Exception {
    List<DRMContent.AudioTrack> audioTracks = new ArrayList<DRMContent.AudioTrack>();
    for (Map.Entry<String, Track> entry : _manifest._tracks.entrySet()) {
      Track track = entry.getValue();
      if ("audio/mp4".equals(track._mimetype)) {
        // Each audio/mp4 track becomes one audio track with its language and id, a single default
        // quality level and an empty map.
        audioTracks.add(new DRMContent.AudioTrack(track._lang, track._id, Arrays.asList(DRMContent.DEFAULT_AUDIO_QUALITY_LEVEL), Collections.emptyMap()));
      }
    }
    return audioTracks;
  }

  @Override
  protected void audioTrackSet(DRMContent.AudioTrack audioTrack, DRMContent.AudioQualityLevel quality) {
    // Selects by the track's mName; the quality argument is not used.
    _segmentSource.setAudioTrack(audioTrack.mName);
  }

  @Override
  protected List<DRMContent.VideoQualityLevel> getVideoQualityLevelsInternal() throws Exception {
    // Collect the video quality levels of all tracks
    List<DRMContent.VideoQualityLevel> videoQualities = new ArrayList<DRMContent.VideoQualityLevel>();
    for (Map.Entry<String, Track> entry : _manifest._tracks.entrySet()) {
      // Tracks with no video quality level give null and are left out, so an audio-only manifest
      // yields an empty list.
      DRMContent.VideoQualityLevel quality = entry.getValue().getVideoQualityLevel();
      if (quality != null) {
        videoQualities.add(quality);
      }
    }
    return videoQualities;
  }

  @Override
  public String getLazyVariantPlaylist(URLMapper.MappedEntry entry, ParserCallback callback) throws Exception {
    updateManifest();
    // Only the path of the mapped URL identifies the variant. Null is returned because the
    // playlist text is delivered later through the callback.
    URL videoUrl = new URL(entry.mURL);
    //
    // Create the variant playlist for the requested path
    //
    _segmentSource.createVariantPlaylist(videoUrl.getPath(), callback);
    // not returned anything, data will be available later on
    return null;
  }

  /**
   * Create new DashNativePlayerHelper.
   *
   * @param content       content
   * @param drmHeaderInfos DRM header infos
   * @param url           url to manifest
   * @param uuid          session identifier
   * @param bufferSize    proxy buffer size
   * @param usesProxy     use proxy
   * @return DashNativePlayerHelper
   * @throws Exception    if the initialization fails
   */
  public static DashNativePlayerHelper create(DRMContentImpl content, List<DRMHeaderInfo> drmHeaderInfos, URL url, UUID uuid, int bufferSize, boolean usesProxy) throws Exception {
    DRMUtilities.v(TAG, "[create] url=%s, bufferSize=%d", url, bufferSize);

    ProxyClass proxy = null;
    // Without usesProxy no ProxyClass is created and the helper gets null.
    if (usesProxy) {
      // Create Proxy
      proxy = new ProxyClass(content.getDRMAgentInstance(), url, uuid, bufferSize, 1, content.isDownloadAndPlay());
    }

    // Create helper
    DashNativePlayerHelper helperNative = new DashNativePlayerHelper(url, drmHeaderInfos, uuid, proxy);
    // Set before initialize() so the content is already in place during initialization.
    helperNative._drmContent = content;

    //
    // Initialize
    //
    helperNative.initialize();

    return helperNative;
  }

  @Override
  protected ParserCallback createMasterParserCallback() {
    // Null means no master playlist parser callback is used.
    return null;
  }

  @Override
  protected boolean rewriteExtInfFloatingPointNumbers() {
    return false;
  }

  @Override
  protected void setupRequestHandler() {
    // Routes proxy requests for media segments to this helper's segment source through
    // DashProxyRequestHandler.
    _proxyClass.setRequestHandler(new DashProxyRequestHandler(this));
  }

  /**
   * Request handler that serves media segments from the segment source.
   */
  class DashProxyRequestHandler extends AbstractRequestHandler {
    private String TAG = "DashProxyRequestHandler";

    public DashProxyRequestHandler(AbstractNativePlayerHelper helper) {
      super(helper);
    }

    /**
     * Process media segment was requested, we just copy over the data that we currently have.
     * @param entry     mapped entry of the requested segment
     * @param response  response to fill in
     */
    @Override
    protected void handleMediaSegment(URLMapper.MappedEntry entry, RequestHandler.ContentResponse response) {
      try {
        DRMUtilities.v(TAG, "[handleMediaSegment] target=%s", entry.mTarget);
        URL url = new URL(entry.mURL);
        // Looks up the segment by URL path, the same key that getLazyVariantPlaylist uses for
        // variants.
        final TSSegmentInfo segmentInfo = _segmentSource.getSegmentForPath(url.getPath());
        DRMUtilities.v(TAG, "[handleMediaSegment] segment data received, filling in response");
        response.mDataReference = segmentInfo._dataReference;
        response.mContentLength = segmentInfo._segmentSize;
        // The response carries a data reference instead of bytes, and this flag marks that the
        // proxy need not fetch the segment itself.
        response.mNoProxyingRequired = true;
        response.mThroughPut = segmentInfo._throughPut;

        DRMUtilities.v(TAG, "[handleMediaSegment] returning media segment, size=%d, throughput=%d", response.mContentLength, response.mThroughPut);
        // After the reference and size are copied to the response, they are zeroed so the segment
        // info no longer points at that data.
        segmentInfo._dataReference = 0;
        segmentInfo._segmentSize = 0;
      } catch (Exception e) {
        DRMUtilities.e(TAG, "[handleMediaSegment] error handling media segment");
        // A DRMAgentException is rethrown unchanged; any other exception, such as a malformed URL,
        // becomes UNEXPECTED_CONTENT_ERROR with its message.
        if (e instanceof DRMAgentException) {
          throw (DRMAgentException) e;
        }
        throw new DRMAgentException(e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR);
      }
    }
  }
}
