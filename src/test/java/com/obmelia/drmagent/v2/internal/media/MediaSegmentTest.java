package com.obmelia.drmagent.v2.internal.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.http.URLConnectionHelper;
import com.obmelia.drmagent.v2.internal.media.playlist.PlayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

import stubs.server.StubServer;

/**
 * A media segment of the server stand-in's clear HLS (a 564-byte TS segment), fetched as the agent
 * does: first only its head, then more of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSegmentTest {

    private static final String MEDIA = "https://services.localhost:" + StubServer.PORT + "/media/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aLargerRetrievalAfterTheHeadReturnsTheWholeSegment() throws Exception {
        // What the agent's creation sets up: its cache folder and its HTTP connection helper.
        CacheManager.sCacheDirectory = folder.getRoot().getAbsolutePath() + "/";
        DRMUtilities.sURLConnectionHelper = new URLConnectionHelper();
        MediaSegment segment = new MediaSegment(new URL(MEDIA + "201/seg0.ts"));
        segment.setParentPlayList(new PlayList(new URL(MEDIA + "201/media.m3u8"), false));

        assertEquals(188, segment.retrieveSegment(188).length);

        assertEquals(564, segment.retrieveSegment(564).length);
    }
}
