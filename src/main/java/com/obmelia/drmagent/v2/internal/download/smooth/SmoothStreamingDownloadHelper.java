/*
 * Builds the offline cache plan for a Smooth Streaming download from an already parsed manifest.
 * prepareCachedMediaInfo walks the root stream's chunks (video, or audio for an audio-only
 * request) and groups them into numbered segments. For each segment it adds a part to the video
 * track and to each requested audio and subtitle track. The audio and subtitle parts take the
 * chunks of their own streams that fall inside that segment's time window. createOrAddHTTPTargets
 * turns each chunk into one HTTP fragment URL target with its own cache name, and
 * getCacheTargetRetriever supplies the HTTP retriever that fetches those targets.
 */
package com.obmelia.drmagent.v2.internal.download.smooth;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadHelper;
import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.download.HttpURLCacheTargetRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest;
import com.obmelia.drmagent.v2.internal.utils.Assertions;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SmoothStreamingDownloadHelper extends DownloadHelper
{

    public static String TAG = "SmoothStreamingDownloadHelper";

    /**
     * Keeps one track's chunk iterator alive across segments, so each segment's time-window search
     * resumes where the previous segment's search stopped instead of rescanning the track from its
     * first chunk.
     */
    private class ChunkListIteratorHolder
    {
        /**
         * Set only for audio holders; the pass after the segment loop reads it to find the cached
         * track that leftover audio chunks belong to.
         */
        DRMContent.AudioTrack _audioTrack;

        ListIterator<SmoothStreamingManifest.Chunk> _chunkListIterator;
    }

    /**
     * Derives the cache name from the manifest URL alone, the same way prepareCachedMediaInfo
     * names its CachedMediaInfo, so both refer to one cache entry.
     */
    @Override
    protected String getCacheName(DownloadRequest downloadRequest)
    {
        SmoothStreamingDownloadRequest smoothStreamingDownloadRequest =
                (SmoothStreamingDownloadRequest) downloadRequest;

        SmoothStreamingManifest smoothStreamingManifest =
                smoothStreamingDownloadRequest.mSmoothStreamingManifest;

        URL baseURL = smoothStreamingManifest.getURL();

        return CacheManager.makeCacheName(baseURL.toString());
    }

    @Override
    public CachedMediaInfo prepareCachedMediaInfo(DownloadRequest downloadRequest)
            throws IOException
    {
        SmoothStreamingDownloadRequest smoothStreamingDownloadRequest =
                (SmoothStreamingDownloadRequest) downloadRequest;

        SmoothStreamingManifest smoothStreamingManifest =
                smoothStreamingDownloadRequest.mSmoothStreamingManifest;

        int numChunksPerSegment =
                smoothStreamingDownloadRequest.mNumChunksPerSegment;

        CachedMediaInfo cachedMediaInfo =
                CacheManager.createCachedMediaInfo(
                        CacheManager.makeCacheName(smoothStreamingManifest.getURL().toString()),
                        smoothStreamingManifest.getURL());

        boolean audioOnly = false;

        // In audio-only mode the audio stream becomes the timeline that drives segmenting, and the
        // video track gets parts with no download targets.
        if (smoothStreamingDownloadRequest.mVideoQualityLevel ==
                DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL)
        {
            DRMUtilities.d(TAG, "Detected audio-only video quality level, " +
                    "will prepare only audio for download");
            audioOnly = true;
        }

        SmoothStreamingManifest.StreamIndex rootStreamIndex;

        //
        // Audio Only
        //
        if (audioOnly)
        {
            rootStreamIndex = smoothStreamingManifest.getAudioStreamIndex();
        }
        //
        // Video
        //
        else
        {
            rootStreamIndex = smoothStreamingManifest.getVideoStreamIndex();
        }

        // Video track duration in seconds comes from the root stream's total ticks divided by its
        // time scale.
        CachedMediaInfo.CachedMediaInfoVideoTrack cachedVideoTrack =
                new CachedMediaInfo.CachedMediaInfoVideoTrack(
                        smoothStreamingDownloadRequest.mVideoQualityLevel,
                        (float) (rootStreamIndex.getTotalDurationTicks() /
                                rootStreamIndex.getTimeScale()));

        cachedMediaInfo.setCachedVideoTrack(cachedVideoTrack);

        Map<DRMContent.AudioTrack, CachedMediaInfo.CachedMediaInfoAudioTrack> cachedAudioTracks =
                new HashMap<DRMContent.AudioTrack, CachedMediaInfo.CachedMediaInfoAudioTrack>();

        cachedMediaInfo.setCachedAudioTracks(cachedAudioTracks);

        // Per-track iterator holders, created lazily the first time a track is seen inside the
        // segment loop and reused for every later segment.
        Map<DRMContent.AudioTrack, ChunkListIteratorHolder> audioTracksChunkListIteratorHolderMap =
                new HashMap<DRMContent.AudioTrack, ChunkListIteratorHolder>();

        Map<DRMContent.SubtitleTrack, CachedMediaInfo.CachedMediaInfoSubtitleTrack>
                cachedSubtitleTracks =
                new HashMap<DRMContent.SubtitleTrack, CachedMediaInfo.CachedMediaInfoSubtitleTrack>();

        cachedMediaInfo.setCachedSubtitleTracks(cachedSubtitleTracks);

        Map<DRMContent.SubtitleTrack, ChunkListIteratorHolder> subtitleTracksChunkListIteratorHolderMap =
                new HashMap<DRMContent.SubtitleTrack, ChunkListIteratorHolder>();

        long startProcessingSmoothStreamingManifestNanos = System.currentTimeMillis();

        List<SmoothStreamingManifest.Chunk> chunks =
                rootStreamIndex.getChunks();

        // The first chunk's index seeds the segment numbering, so the root stream must hold at
        // least one chunk.
        int sequenceNumber = chunks.get(0).getIndex();

        int numChunks = chunks.size();

        double totalDuration =
                rootStreamIndex.getTotalDurationSeconds();

        double averageChunkDuration = (totalDuration / chunks.size());

        double maxChunkDuration = rootStreamIndex.getMaxChunkDurationSeconds();

        double targetDuration = (maxChunkDuration * numChunksPerSegment);

        if (DRMUtilities.isLoggableD())
        {
            DRMUtilities.d(TAG, "Total duration: " + totalDuration);
            DRMUtilities.d(TAG, "Number of chunks: " + numChunks);
            DRMUtilities.d(TAG, "Average Chunk Duration: " + averageChunkDuration);
            DRMUtilities.d(TAG, "Max Chunk Duration: " + maxChunkDuration);
            DRMUtilities.d(TAG, "Target Duration: " + targetDuration);
        }

        int actualTargetDuration = (int) Math.ceil(targetDuration);

        DRMUtilities.d(TAG, "Actual target duration: " + actualTargetDuration);

        long startTSWalk = System.currentTimeMillis();

        Integer timeScale = rootStreamIndex.getTimeScale();

        // One shared iterator: the inner loop advances it too, so each outer pass starts at the
        // first chunk not yet placed in a segment.
        ListIterator<SmoothStreamingManifest.Chunk> chunksIterator = chunks.listIterator();

        while (chunksIterator.hasNext())
        {
            SmoothStreamingManifest.Chunk chunk = chunksIterator.next();
            long segmentDuration = chunk.getDuration();

            List<SmoothStreamingManifest.Chunk> segmentChunks = new ArrayList<SmoothStreamingManifest.Chunk>();
            segmentChunks.add(chunk);

            int numFragments = 1;

            //
            // Group up to numChunksPerSegment video chunks into one segment
            //
            while (chunksIterator.hasNext() && numFragments < numChunksPerSegment)
            {
                SmoothStreamingManifest.Chunk nextChunk = chunksIterator.next();
                segmentDuration += nextChunk.getDuration();
                segmentChunks.add(nextChunk);
                numFragments++;
            }

            // Integer division maps chunk index to segment number. Starting at index 0 with 3 per
            // segment, the segments get 0, 1 and 2, because sequenceNumber advances by
            // numFragments each pass.
            int currentSequence = ((sequenceNumber / numChunksPerSegment));

            // Duration stays in ticks until here. For example, 60000000 ticks at a time scale of
            // 10000000 gives 6.0 s.
            float segmentDurationSecs = ((float) segmentDuration / (float) timeScale);


            //
            // For video
            //
            // Create new entry in the segments list
            //

            String videoDifferentiator =
                    "GET: " + currentSequence;

            // The cache name depends on the manifest URL and the segment number. Every audio and
            // subtitle part in the same segment reuses it.
            String videoCacheName =
                    CacheManager.makeCacheName(smoothStreamingManifest.getURL().toString(), videoDifferentiator, null);

            CachedMediaInfo.CachedMediaInfoPart videoSegment =
                    new CachedMediaInfo.CachedMediaInfoPart(cachedVideoTrack);

            videoSegment.mCached = false;
            videoSegment.mSequenceNumber = currentSequence;
            videoSegment.mDuration = segmentDurationSecs;
            videoSegment.mCacheName = videoCacheName;

            if (!audioOnly)
            {
                // Picks the quality level whose bitrate matches the requested video quality, so
                // only that one rendition's fragments are listed.
                SmoothStreamingManifest.QualityLevel qualityLevel =
                        smoothStreamingManifest.getVideoQualityLevelElementForBitrate(
                                smoothStreamingDownloadRequest.mVideoQualityLevel.mBitRate, null, null);

                createOrAddHTTPTargets(
                        smoothStreamingManifest,
                        rootStreamIndex,
                        qualityLevel,
                        segmentChunks,
                        videoSegment);
            }

            cachedVideoTrack.addCachedMediaInfoPart(videoSegment);

            //
            // For all requested audio tracks
            //
            // Create new entry in the segments list
            //

            for (DRMContent.AudioTrack audioTrack : smoothStreamingDownloadRequest.mAudioTracks)
            {
                String audioTrackNameToUse = null;

                // The default and single audio-track markers pass null to the lookups instead of
                // their name, and any other track is looked up by name.
                if (!audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) &&
                        !audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK))
                {
                    audioTrackNameToUse = audioTrack.mName;
                }

                SmoothStreamingManifest.StreamIndex audioStreamIndex = smoothStreamingManifest.getAudioStreamIndexElementForTrack(audioTrackNameToUse);

                CachedMediaInfo.CachedMediaInfoAudioTrack cachedMediaInfoAudioTrack =
                        cachedAudioTracks.get(audioTrack);

                // Each requested audio track gets one cached track object, created on the first
                // segment and then filled with one part per segment.
                if (cachedMediaInfoAudioTrack == null)
                {
                    cachedMediaInfoAudioTrack =
                            new CachedMediaInfo.CachedMediaInfoAudioTrack(audioTrack);

                    cachedAudioTracks.put(audioTrack, cachedMediaInfoAudioTrack);
                }

                CachedMediaInfo.CachedMediaInfoPart audioSegment =
                        new CachedMediaInfo.CachedMediaInfoPart(cachedMediaInfoAudioTrack);

                audioSegment.mCached = false;
                audioSegment.mSequenceNumber = currentSequence;
                audioSegment.mDuration = segmentDurationSecs;
                audioSegment.mCacheName = videoCacheName;

                ChunkListIteratorHolder audioTrackChunkListIteratorHolder = audioTracksChunkListIteratorHolderMap.get(audioTrack);

                if (audioTrackChunkListIteratorHolder == null)
                {
                    audioTrackChunkListIteratorHolder = new ChunkListIteratorHolder();

                    audioTracksChunkListIteratorHolderMap.put(audioTrack, audioTrackChunkListIteratorHolder);

                    audioTrackChunkListIteratorHolder._audioTrack = audioTrack;

                    audioTrackChunkListIteratorHolder._chunkListIterator = audioStreamIndex.getChunks().listIterator();
                }

                // Searches the audio track's own chunks for the window that starts at this
                // segment's first root chunk and spans its summed duration. The search advances
                // the saved iterator, so audio chunk boundaries need not line up with root chunk
                // boundaries.
                List<SmoothStreamingManifest.Chunk> audioSegmentChunks =
                        SmoothStreamingHelper.findChunksForTimestampAndDuration(
                                audioTrackChunkListIteratorHolder._chunkListIterator,
                                chunk.getStartTime(),
                                segmentDuration);

                // Audio fragments always come from the track's first quality level.
                SmoothStreamingManifest.QualityLevel qualityLevel =
                        smoothStreamingManifest.getAudioQualityLevelElementForTrackName(audioTrackNameToUse, 0);

                createOrAddHTTPTargets(
                        smoothStreamingManifest,
                        audioStreamIndex,
                        qualityLevel,
                        audioSegmentChunks,
                        audioSegment);

                cachedMediaInfoAudioTrack.addCachedMediaInfoPart(audioSegment);
            }

            //
            // For all requested subtitle tracks
            //
            // Create new entry in the segments list
            //

            if (smoothStreamingDownloadRequest.mSubtitleTracks != null)
            {
                // Subtitle tracks are optional, and a null list skips them entirely.
                for (DRMContent.SubtitleTrack subtitleTrack : smoothStreamingDownloadRequest.mSubtitleTracks)
                {
                    CachedMediaInfo.CachedMediaInfoSubtitleTrack cachedMediaInfoSubtitleTrack =
                            cachedSubtitleTracks.get(subtitleTrack);

                    if (cachedMediaInfoSubtitleTrack == null)
                    {
                        cachedMediaInfoSubtitleTrack =
                                new CachedMediaInfo.CachedMediaInfoSubtitleTrack(subtitleTrack);

                        cachedSubtitleTracks.put(subtitleTrack, cachedMediaInfoSubtitleTrack);
                    }

                    SmoothStreamingManifest.StreamIndex subtitleStreamIndex =
                            smoothStreamingManifest.getTextStreamIndexElementForTrackByName(
                                    subtitleTrack.mName);

                    ChunkListIteratorHolder subtitleTrackChunkListIteratorHolder =
                            subtitleTracksChunkListIteratorHolderMap.get(subtitleTrack);

                    if (subtitleTrackChunkListIteratorHolder == null)
                    {
                        subtitleTrackChunkListIteratorHolder =
                                new ChunkListIteratorHolder();

                        subtitleTracksChunkListIteratorHolderMap.put(subtitleTrack, subtitleTrackChunkListIteratorHolder);

                        subtitleTrackChunkListIteratorHolder._chunkListIterator =
                                subtitleStreamIndex.getChunks().listIterator();
                    }

                    // Subtitles take the chunks within the segment's time window, matched the
                    // same way as audio. The search steps back one chunk, so the chunk that ended
                    // the previous search is still matched once the iterator has run out. Chunks
                    // left after the last segment fail the check after the loop.
                    if (subtitleTrackChunkListIteratorHolder._chunkListIterator.hasNext()
                            || subtitleTrackChunkListIteratorHolder._chunkListIterator.hasPrevious())
                    {
                        List<SmoothStreamingManifest.Chunk> subtitleSegmentChunks =
                                SmoothStreamingHelper.findChunksForTimestampAndDuration(
                                        subtitleTrackChunkListIteratorHolder._chunkListIterator,
                                        chunk.getStartTime(),
                                        segmentDuration);

                        // A subtitle part is only added when the window holds subtitle chunks, so
                        // a subtitle track can have fewer parts than there are segments.
                        if (!subtitleSegmentChunks.isEmpty())
                        {
                            CachedMediaInfo.CachedMediaInfoPart subtitleSegment =
                                    new CachedMediaInfo.CachedMediaInfoPart(cachedMediaInfoSubtitleTrack);

                            subtitleSegment.mCached = false;
                            subtitleSegment.mSequenceNumber = currentSequence;
                            subtitleSegment.mDuration = segmentDurationSecs;
                            subtitleSegment.mCacheName = videoCacheName;

                            createOrAddHTTPTargets(
                                    smoothStreamingManifest,
                                    subtitleStreamIndex,
                                    subtitleStreamIndex.getQualityLevels().get(0),
                                    subtitleSegmentChunks,
                                    subtitleSegment);

                            cachedMediaInfoSubtitleTrack.addCachedMediaInfoPart(subtitleSegment);
                        }
                    }
                }
            }

            // Advances by the number of chunks actually grouped, which keeps the segment number in
            // step with the chunk index even for a short final segment.
            sequenceNumber += numFragments;
        }

        //
        // Process any remaining audio chunks that fell outside the video segments and need to be appended
        //

        for (ChunkListIteratorHolder chunkListIteratorHolder : audioTracksChunkListIteratorHolderMap.values())
        {
            if (chunkListIteratorHolder._chunkListIterator.hasNext())
            {
                DRMContent.AudioTrack audioTrack = chunkListIteratorHolder._audioTrack;

                CachedMediaInfo.CachedMediaInfoAudioTrack cachedMediaInfoAudioTrack =
                        cachedAudioTracks.get(audioTrack);

                List<SmoothStreamingManifest.Chunk> audioSegmentChunks =
                        new ArrayList<SmoothStreamingManifest.Chunk>();

                while (chunkListIteratorHolder._chunkListIterator.hasNext())
                {
                    SmoothStreamingManifest.Chunk audioChunk = chunkListIteratorHolder._chunkListIterator.next();

                    audioSegmentChunks.add(audioChunk);
                }

                String audioTrackNameToUse = null;

                if (!audioTrack.equals(DRMContent.DEFAULT_AUDIO_TRACK) &&
                        !audioTrack.equals(DRMContent.SINGLE_AUDIO_TRACK))
                {
                    audioTrackNameToUse = audioTrack.mName;
                }

                SmoothStreamingManifest.StreamIndex audioStreamIndex =
                        smoothStreamingManifest.getAudioStreamIndexElementForTrack(audioTrackNameToUse);

                SmoothStreamingManifest.QualityLevel qualityLevel =
                        smoothStreamingManifest.getAudioQualityLevelElementForTrackName(audioTrackNameToUse, 0);

                createOrAddHTTPTargets(
                        smoothStreamingManifest,
                        audioStreamIndex,
                        qualityLevel,
                        audioSegmentChunks,
                        cachedMediaInfoAudioTrack.getCachedMediaInfoParts().get(
                                cachedMediaInfoAudioTrack.getCachedMediaInfoParts().size() - 1));
            }
        }

        //
        // Sanity checks
        //

        for (ChunkListIteratorHolder chunkListIteratorHolder : audioTracksChunkListIteratorHolderMap.values())
        {
            Assertions.checkArgument(!chunkListIteratorHolder._chunkListIterator.hasNext());
        }

        for (ChunkListIteratorHolder chunkListIteratorHolder : subtitleTracksChunkListIteratorHolderMap.values())
        {
            Assertions.checkArgument(!chunkListIteratorHolder._chunkListIterator.hasNext());
        }

        long endProcessingSmoothStreamingManifestNanos = System.currentTimeMillis();
        // Both readings come from currentTimeMillis, so the logged difference is in milliseconds.
        long durationNanos = (endProcessingSmoothStreamingManifestNanos - startProcessingSmoothStreamingManifestNanos);

        DRMUtilities.d(TAG,
                   "SmoothStreaming manifest processed in %d millisecond(s)",
                   durationNanos);

        return cachedMediaInfo;
    }

    /**
     * Appends one HTTP target per chunk to the part, keeping any targets already there. An empty
     * chunk list still leaves the part with a non-null, possibly empty, target list.
     */
    private void createOrAddHTTPTargets(SmoothStreamingManifest smoothStreamingManifest,
                                        SmoothStreamingManifest.StreamIndex streamIndex,
                                        SmoothStreamingManifest.QualityLevel qualityLevel,
                                        List<SmoothStreamingManifest.Chunk> chunks,
                                        CachedMediaInfo.CachedMediaInfoPart parent)
    {
        List<CachedMediaInfo.CachedMediaInfoPartTarget> cachedMediaInfoPartTargets =
                parent.mTargets == null ? new ArrayList<CachedMediaInfo.CachedMediaInfoPartTarget>() :
                        parent.mTargets;

        for (SmoothStreamingManifest.Chunk chunk : chunks)
        {
            URL originUrl = smoothStreamingManifest.getOriginUrl();

            // The fragment URL is built from the origin URL, the stream's URL template, the
            // quality level, and the chunk's start time and index.
            URL fragmentURL =
                    SmoothStreamingHelper.getFragmentRequestURL(
                            originUrl,
                            streamIndex.getUrl(),
                            qualityLevel,
                            chunk.getStartTime(),
                            chunk.getIndex());

            String fragmentURLAsString = fragmentURL.toString();

            CachedMediaInfo.CachedMediaInfoPartTargetHttp cachedMediaInfoPartTargetHttp =
                    new CachedMediaInfo.CachedMediaInfoPartTargetHttp();

            String differentiator =
                    "GET: " + fragmentURLAsString;

            // Each target's cache name comes from the manifest URL plus its own fragment URL, so
            // distinct fragments get distinct cache entries within the same manifest's cache.
            String cacheName =
                    CacheManager.makeCacheName(
                            smoothStreamingManifest.getURL().toString(),
                            differentiator,
                            null);

            cachedMediaInfoPartTargetHttp.mParentCachedMediaPart = parent;
            cachedMediaInfoPartTargetHttp.mCacheName = cacheName;
            cachedMediaInfoPartTargetHttp.mTarget = fragmentURLAsString;

            cachedMediaInfoPartTargets.add(cachedMediaInfoPartTargetHttp);
        }

        parent.mTargets = cachedMediaInfoPartTargets;
    }

    /**
     * Every target built by this helper is an HTTP target. The request is ignored, and a new
     * retriever is returned on each call.
     */
    @Override
    public DownloadAndPlayHelper.CacheTargetRetriever getCacheTargetRetriever(DownloadRequest downloadRequest)
    {
        return
                new HttpURLCacheTargetRetriever();
    }
}
