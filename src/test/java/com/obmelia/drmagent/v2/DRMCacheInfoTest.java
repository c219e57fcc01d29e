package com.obmelia.drmagent.v2;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obmelia.drmagent.v2.internal.cache.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The cache snapshot as the download list keeps it: an instance held in a hash set stays there
 * once its occupied size has been calculated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DRMCacheInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSnapshotInAHashSetIsFoundAndRemovedAfterItsSizeIsCalculated() throws Exception {
        CacheManager.sCacheDirectory = folder.getRoot().getAbsolutePath() + "/";
        // One cached body of 1000 bytes under the snapshot's cache name.
        CacheManager.storeCacheItem(CacheManager.createCachedMediaContent("asset", "", 200, null, 1000, new byte[1000]));
        DRMCacheInfo info = new DRMCacheInfo(URI.create("https://media.localhost/asset/master.m3u8"), "asset",
                DRMCacheState.COMPLETE, null, Collections.<DRMContent.AudioTrack>emptyList(),
                Collections.<DRMContent.SubtitleTrack>emptyList(), 60000, 60000, 1, 2);
        Set<DRMCacheInfo> infos = new HashSet<DRMCacheInfo>();
        infos.add(info);

        assertTrue(info.getCachedDataSize(true) > 0);

        assertTrue(infos.contains(info));
        assertTrue(infos.remove(info));
    }
}
