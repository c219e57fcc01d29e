/*
 * Plans the cache layout for downloading MP4 content as TS segments and hands out the retriever
 * that later fetches them. getCacheName derives a cache name from the MP4 manifest URI.
 * prepareCachedMediaInfo walks the video chunks of the manifest's Smooth Streaming client
 * manifest. For each chunk it adds a video part holding the TS segment target, an audio part with
 * no targets and one part per requested subtitle track, and these parts share a sequence number,
 * duration and cache name. getCacheTargetRetriever returns an MP4CacheTargetRetriever for the same
 * request.
 */
package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.AudioTrack;
import com.obmelia.drmagent.v2.DRMContent.SubtitleTrack;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPart;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoPartTarget;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedMediaInfoVideoTrack;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.Chunk;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest.StreamIndex;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MP4DownloadHelper extends DownloadHelper {
    
    private static final String TAG = "MP4DownloadHelper";
    
    @Override
    protected String getCacheName(DownloadRequest downloadRequest) {
        try {
            // A request of any other type throws ClassCastException here, which this catch does
            // not wrap.
            MP4DownloadRequest mp4DownloadRequest = (MP4DownloadRequest) downloadRequest;
            // toURL throws MalformedURLException when no handler exists for the scheme, and that
            // case is wrapped below. A relative URI throws IllegalArgumentException instead, which
            // escapes unwrapped.
            URL baseURL = mp4DownloadRequest.mMP4Manifest.getURI().toURL();
            return CacheManager.makeCacheName(baseURL.toString());
        } catch (MalformedURLException e) {
            DRMUtilities.e(TAG, "Error while creating url:" + e.getMessage(), e);
            throw new DRMAgentException("Error handling URL: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }
    
    @Override
    public CachedMediaInfo prepareCachedMediaInfo(DownloadRequest downloadRequest) throws IOException {
        try {
            MP4DownloadRequest mp4DownloadRequest = (MP4DownloadRequest) downloadRequest;
            
            // Retrieve the appropriate audio track objects so that we have what is required to proceed
            MP4Manifest mp4Manifest = mp4DownloadRequest.mMP4Manifest;
            // Only the first requested audio track is considered, and an empty list throws before
            // any planning starts.
            AudioTrack requestedAudioTrackFromCaller = mp4DownloadRequest.mAudioTracks.get(0);
            AudioTrack actualAudioTrack = requestedAudioTrackFromCaller;
            // The DEFAULT and SINGLE placeholders are swapped for the manifest's first real audio
            // track, so the bitrate read when naming segments comes from an actual track.
            if (requestedAudioTrackFromCaller.equals(DRMContent.DEFAULT_AUDIO_TRACK)
                    || requestedAudioTrackFromCaller.equals(DRMContent.SINGLE_AUDIO_TRACK)) {
                actualAudioTrack = mp4Manifest.getAudioTracks().get(0);
            }
            
            // Chunk timings, stream names and subtitle streams all come from this client manifest
            // rather than from the MP4 manifest itself.
            SmoothStreamingManifest smoothStreamingManifest = mp4Manifest.getClientManifest();
            
            // Obtain the objects required for Smooth Streaming's QualityLevels and Chunks...
            final StreamIndex videoStreamIndex = smoothStreamingManifest.getVideoStreamIndex();
            
            // Determine how many chunks per segment should be used and the properties for each segment
            // For now there is the standard 1:1 segment to chunk ratio used
            
            int chunksPerMediaSegment = 1;
            if (mp4DownloadRequest.mVideoQualityLevel == DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
            }
            
            // This entry is keyed on the client manifest URL, whereas getCacheName keys on the MP4
            // manifest URI.
            CachedMediaInfo cachedMediaInfo = CacheManager.createCachedMediaInfo(
                    CacheManager.makeCacheName(smoothStreamingManifest.getURL().toString()), smoothStreamingManifest
                            .getURL());
            
            // Now generate the associated segments for both the video and audio tracks obtained from the
            // chunk list
            long beforeTimestamp = System.currentTimeMillis();
            
            final CachedMediaInfoVideoTrack cachedVideoTrack;
            {
                // The track duration is total ticks over the timescale, so 300,000,000 ticks at a
                // timescale of 10,000,000 gives 30.
                cachedVideoTrack = new CachedMediaInfoVideoTrack(mp4DownloadRequest.mVideoQualityLevel,
                        (float) (videoStreamIndex.getTotalDurationTicks() / videoStreamIndex.getTimeScale()));
            }
            cachedMediaInfo.setCachedVideoTrack(cachedVideoTrack);
            
            final CachedMediaInfoAudioTrack cachedAudioTrack;
            {
                cachedAudioTrack = new CachedMediaInfoAudioTrack(actualAudioTrack);
            }
            cachedMediaInfo.setCachedAudioTrack(cachedAudioTrack);
            
            // The map gains one entry per distinct requested subtitle track, created the first
            // time the chunk loop meets that track.
            Map<SubtitleTrack, CachedMediaInfoSubtitleTrack> cachedSubtitleTracks = new HashMap<SubtitleTrack, CachedMediaInfoSubtitleTrack>();
            cachedMediaInfo.setCachedSubtitleTracks(cachedSubtitleTracks);
            
            long millisecondsElapsed;
            // Fetch the list of video chunks
            final List<Chunk> chunks = videoStreamIndex.getChunks();
            
            // Segment numbering starts from the first chunk's index. An empty chunk list fails
            // here, before the division below.
            final int firstChunkIndex = chunks.get(0).getIndex();
            double totalDurationSecond = videoStreamIndex.getTotalDurationSeconds();
            // The average only feeds the debug log. For example, 600 seconds over 300 chunks gives
            // 2.0.
            double averageChunkDurationSeconds = totalDurationSecond / chunks.size();
            // With one chunk per segment the target is the longest chunk, so a 2.002 second
            // maximum becomes 3 after the ceiling below.
            double targetDurationSeconds = chunksPerMediaSegment * videoStreamIndex.getMaxChunkDurationSeconds();
            
            if (DRMUtilities.isLoggableD()) {
                DRMUtilities.d(TAG, "Total duration: " + totalDurationSecond);
                DRMUtilities.d(TAG, "Number of chunks: " + chunks.size());
                DRMUtilities.d(TAG, "Average Chunk Duration: " + averageChunkDurationSeconds);
                DRMUtilities.d(TAG, "Max Chunk Duration: " + videoStreamIndex.getMaxChunkDurationSeconds());
                DRMUtilities.d(TAG, "Target Duration: " + targetDurationSeconds);
            }
            // Round the target duration up to whole seconds
            int actualTargetDurationSeconds = (int) Math.ceil(targetDurationSeconds);
            DRMUtilities.d(TAG, "Actual target duration: " + actualTargetDurationSeconds);
            
            {
                millisecondsElapsed = System.currentTimeMillis();
            }
            // Numbering continues from the first chunk's own index instead of restarting at zero.
            int sequenceNumber = firstChunkIndex;
            
            Integer timeScale = videoStreamIndex.getTimeScale();
            
            ListIterator<Chunk> chunksIterator = chunks.listIterator();
            while (chunksIterator.hasNext()) {
                Chunk chunk = chunksIterator.next();

                long fragmentDuration = chunk.getDuration(); 
                // With chunksPerMediaSegment at 1, this is the chunk index plus one, so a first
                // chunk index of 0 yields segment 1 and an index of 5 yields segment 6.
                int mediaSequenceNumber = sequenceNumber / chunksPerMediaSegment + 1;
                // Chunk durations are in timescale units, and the float cast keeps fractions. For
                // example, 20,020,000 at 10,000,000 gives 2.002 seconds rather than 2.
                float duration = ((float) fragmentDuration) / timeScale;
                
                // Build the name of the TS segment for this chunk
                String target;
                {
                    // The name joins the first manifest audio track's name, the selected track's
                    // first bitrate, the video stream name and the requested video bitrate, with
                    // %3D (an encoded '=') before each bitrate. For example, clip, audio, 128000,
                    // video, 800000 and segment 1 give clip-audio%3D128000-video%3D800000-1.ts.
                    AudioTrack defaultAudioTrack = mp4Manifest.getAudioTracks().get(0);
                    target = mp4Manifest.getFileName() + "-" + defaultAudioTrack.mName + "%3D"
                            + actualAudioTrack.getAudioQualityLevels().get(0).mBitRate + "-"
                            + mp4Manifest.getClientManifest().getVideoStreamIndex().getName() + "%3D"
                            + mp4DownloadRequest.mVideoQualityLevel.mBitRate + "-" + mediaSequenceNumber + ".ts";
                }
                // Resolving './' plus the name places the segment beside the manifest: a manifest
                // at /media/clip.mp4 gives /media/ followed by the segment name.
                URI fragmentURI = mp4Manifest.getURI().resolve("./" + target);
                
                String differentiator = "GET: " + fragmentURI.toURL().toString();
                // The GET differentiator makes each segment URL produce its own cache name under
                // the same manifest URL. The video, audio and subtitle parts of this chunk all
                // reuse that name.
                String cacheName = CacheManager.makeCacheName(mp4Manifest.getURI().toURL().toString(), differentiator,
                        null);
                
                DRMUtilities.d(TAG, "Media segment created: target: %s sequenceNumber: %d duration: %f cacheName: %s",
                        target, mediaSequenceNumber, duration, cacheName);
                
                // Video Part
                {
                    CachedMediaInfoPart cachedVideoMediaPart = new CachedMediaInfoPart(cachedVideoTrack);
                    cachedVideoMediaPart.mCached = false;
                    cachedVideoMediaPart.mSequenceNumber = mediaSequenceNumber;
                    cachedVideoMediaPart.mDuration = duration;
                    cachedVideoMediaPart.mCacheName = cacheName;
                    
                    // The video part gets exactly one target, the bare segment name, which the
                    // retriever passes to the native TS segment fetch.
                    createStringTargets(cachedVideoMediaPart, cacheName, target);
                    
                    cachedVideoTrack.addCachedMediaInfoPart(cachedVideoMediaPart);
                }
                
                // Audio Part
                {
                    CachedMediaInfoPart cachedAudioMediaPart = new CachedMediaInfoPart(cachedAudioTrack);
                    cachedAudioMediaPart.mCached = false;
                    cachedAudioMediaPart.mSequenceNumber = mediaSequenceNumber;
                    cachedAudioMediaPart.mDuration = duration;
                    cachedAudioMediaPart.mCacheName = cacheName;
                    
                    // audio is part of the fragment so there are not any targets for the audio track parts.
                    cachedAudioMediaPart.mTargets = Collections.<CachedMediaInfo.CachedMediaInfoPartTarget>emptyList();
                    
                    cachedAudioTrack.addCachedMediaInfoPart(cachedAudioMediaPart);
                }
                
                // Subtitle Parts
                // Create a subtitle track entry for each of the subtitle tracks specified on the DownloadRequest
                for (SubtitleTrack subtitleTrackRequested : mp4DownloadRequest.mSubtitleTracks) {
                    // Lookup uses SubtitleTrack equality, so a track requested twice reuses one
                    // cached track and gets two parts per chunk.
                    CachedMediaInfoSubtitleTrack cachedSubtitleTrack = cachedSubtitleTracks.get(subtitleTrackRequested);
                    if (cachedSubtitleTrack == null) {
                        cachedSubtitleTrack = new CachedMediaInfoSubtitleTrack(subtitleTrackRequested);
                        cachedSubtitleTracks.put(subtitleTrackRequested, cachedSubtitleTrack);
                    }
                    
                    CachedMediaInfoPart cachedSubtitleMediaPart = new CachedMediaInfoPart(cachedSubtitleTrack);
                    cachedSubtitleMediaPart.mCached = false;
                    cachedSubtitleMediaPart.mSequenceNumber = mediaSequenceNumber;
                    cachedSubtitleMediaPart.mDuration = duration;
                    cachedSubtitleMediaPart.mCacheName = cacheName;
                    
                    // Determine the location for the subtitle fragment associated with the current video chunk
                    StreamIndex subtitleStreamIndex = smoothStreamingManifest
                            .getTextStreamIndexElementForTrackByName(subtitleTrackRequested.mName);
                    // The subtitle fragment is matched to the video chunk's start time. The
                    // subtitle part keeps the video sequence number and cache name even where
                    // subtitle chunk boundaries differ.
                    Chunk subtitleChunk = SmoothStreamingHelper.findClosestChunkForTimestamp(
                            subtitleStreamIndex.getChunks(), chunk.getStartTime());
                    // Lookup the first quality
                    String subtitleFragmentTarget = SmoothStreamingHelper.rewriteFragmentURLStr(
                            subtitleStreamIndex.getUrl(), subtitleStreamIndex.getQualityLevels().get(0),
                            subtitleChunk.getStartTime(), subtitleChunk.getIndex());
                    
                    // This target is a rewritten fragment URL string, and because its part belongs
                    // to a subtitle track the retriever fetches it as a fragment.
                    createStringTargets(cachedSubtitleMediaPart, cacheName, subtitleFragmentTarget);
                    
                    cachedSubtitleTrack.addCachedMediaInfoPart(cachedSubtitleMediaPart);
                }
                
                // The counter advances once per chunk, so segment numbers stay contiguous.
                sequenceNumber++;
            } // while (chunksIterator.hasNext())
            
            {
                // The elapsed time covers setup and the whole part-building loop, measured from
                // beforeTimestamp.
                millisecondsElapsed = System.currentTimeMillis() - beforeTimestamp;
                DRMUtilities.d(TAG, "Variant playlist generated in %d millisecond(s)",
                        Long.valueOf(millisecondsElapsed));
            }
            
            return cachedMediaInfo;
        } catch (Exception e) {
            DRMUtilities.e(TAG, "Error while preparing cached media info: " + e.getMessage(), e);
            throw new DRMAgentException("Error while preparing cached media info: " + e.getMessage(),
                    DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }
    
    /**
     * Create the string targets by creating a new list
     * 
     */
    private void createStringTargets(CachedMediaInfoPart cachedVideoMediaPart, String cacheName, String target) {
        List<CachedMediaInfoPartTarget> cachedMediaInfoPartTargets = new ArrayList<CachedMediaInfo.CachedMediaInfoPartTarget>();
        CachedMediaInfoPartTarget cachedStringTarget = new CachedMediaInfoPartTarget();
        // Each target records its owning part, whose parent track the retriever inspects to choose
        // a fragment or TS segment fetch. The method is used for both video and subtitle parts.
        cachedStringTarget.mParentCachedMediaPart = cachedVideoMediaPart;
        cachedStringTarget.mCacheName = cacheName;
        cachedStringTarget.mTarget = target;
        cachedMediaInfoPartTargets.add(cachedStringTarget);
        cachedVideoMediaPart.mTargets = cachedMediaInfoPartTargets;
    }
    
    @Override
    public DownloadAndPlayHelper.CacheTargetRetriever getCacheTargetRetriever(DownloadRequest downloadRequest) {
        // The cast fails for other request types, and the new retriever reads the manifest and
        // first audio track immediately.
        return new MP4CacheTargetRetriever((MP4DownloadRequest) downloadRequest);
    }
    
}
