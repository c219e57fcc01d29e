/*
 * Builds a DaandExoPlayer over an initialised CDDrmAgent for each test and drives it with
 * PlayerClock. PlayerClock moves Robolectric's main looper and sleeps in real time so that the
 * player's own threads catch up. The Events listener records each callback in volatile fields or
 * copy-on-write lists, because the player calls it from its threads while the test thread polls it
 * in waitFor conditions. The stub server runs once for the whole class. The clock and the media
 * prefix are shared, while JUnit's new instance per test gives each test a fresh Events and
 * player.
 */
package com.cd.sdk.lib.daandexoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.SurfaceView;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * The app's player over the DRM agent and the ExoPlayer path, against the server stand-in's HLS:
 * clear content is read over HTTP (the duration comes from its media playlist), plays with a
 * position that follows the clock, pauses, stops, seeks and reports its end; content the agent
 * cannot open ends in the open error.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DaandExoPlayerTest {

    /**
     * Each waitFor fails after 20 s of real time; the clock holds nothing but this limit, so the
     * two tests can share it.
     */
    private static final PlayerClock clock = new PlayerClock(20000);

    /**
     * Prefix of the stub server's media paths; each test appends an asset folder and master.m3u8:
     * 201 plays, 999 cannot be opened.
     */
    private static final String MEDIA = "https://services.localhost:" + StubServer.PORT + "/media/";

    private final Events events = new Events();
    private DaandExoPlayer player;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets initialize load the agent's native library from the JVM's library path, since
        // Robolectric leaves this folder unset.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // A device has an Android id; the agent builds its device id from it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The Application is cast to the agent's dependency container, so the test application
        // must implement ICDDrmAgentInitDependencyContainer or the cast throws.
        CDDrmAgent agent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) app);
        // Initialisation comes before getDRMAgent is used below and before the player is built.
        agent.initialize();
        // As DaandExoPlayerActivity does before playing: the agent's ExoPlayer is the media player.
        DRMAgentConfiguration configuration = agent.getDRMAgent().getDRMAgentConfiguration();
        configuration.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");
        agent.getDRMAgent().setDRMAgentConfiguration(configuration);

        // setup() takes the activity through create, start and resume, so the player and its views
        // get a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new DaandExoPlayer(activity, new TextView(activity),
                new DaandExoPlayerInitArgs(new NoPkiResources(), events, 1280, 720), new SurfaceView(activity));
    }

    @Test
    public void playsPausesStopsSeeksAndEndsClearHls() throws Exception {
        // play returns before playback begins, so the test waits for onPlaybackStarted before it
        // checks duration and state.
        player.play(MEDIA + "201/master.m3u8", false, 0, Enums.CaptionTypePreference.InStreamOverSideloaded, null);
        clock.waitFor(() -> events.started);
        assertTrue(events.initializing);
        // 3 segments of 2 s in the media playlist the player read over HTTP
        assertEquals(6000, player.getContentDuration());
        // getPlayerState returns an int, so the enum's value is compared rather than the enum
        // itself.
        assertEquals(IMediaPlayer.PlayerState.PLAYING.getValue(), player.getPlayerState());

        // 2500 ms past the start puts the position beyond 2 s, and progress callbacks should have
        // come in by then.
        clock.advance(2500);
        clock.waitFor(() -> player.getPlaybackPositionSeconds() >= 2);
        assertFalse(events.progress.isEmpty());

        player.pause();
        // Position in whole seconds; after 2000 ms more of clock it must equal this value, which
        // shows that time stopped counting while paused.
        int paused = player.getPlaybackPositionSeconds();
        clock.advance(2000);
        assertEquals(paused, player.getPlaybackPositionSeconds());
        assertEquals(IMediaPlayer.PlayerState.PAUSED.getValue(), player.getPlayerState());

        // stop is called on a playing player, and the assert follows with no wait, so the stopped
        // callback must come within stop itself.
        player.resume();
        player.stop();
        assertTrue(events.stopped);
        assertEquals(IMediaPlayer.PlayerState.STOPPED.getValue(), player.getPlayerState());
        clock.advance(1000);
        // After stop, moving the clock leaves the position at the paused value.
        assertEquals(paused, player.getPlaybackPositionSeconds());

        // seekTo takes milliseconds: 5000 puts the position at 5 s, one second short of the 6000
        // ms duration, so the content has not ended yet.
        player.resume();
        player.seekTo(5000);
        // With the clock standing still, so that the position is where the seek put it.
        clock.waitFor(() -> events.seeks > 0, 0);
        assertEquals(5, player.getPlaybackPositionSeconds());
        assertFalse(events.ended);

        // 1500 ms more carries the position from 5 s past the 6 s end, which must fire
        // onEndOfContent.
        clock.advance(1500);
        clock.waitFor(() -> events.ended);
        assertTrue(events.errors.isEmpty());
        // Only this test calls cleanup; the error test ends with its player already CLOSED.
        player.cleanup();
    }

    @Test
    public void contentTheAgentCannotOpenReportsTheOpenError() throws Exception {
        // Asset 999 is content the agent cannot open; the failure reaches the test through
        // onError, not as an exception thrown by play.
        player.play(MEDIA + "999/master.m3u8", false, 0, Enums.CaptionTypePreference.InStreamOverSideloaded, null);
        clock.waitFor(() -> !events.errors.isEmpty());
        // Only the first reported error is checked.
        assertEquals(PlaybackEventListener.PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR, events.errors.get(0));
        assertFalse(events.started);
        // A failed open leaves the player CLOSED, not STOPPED, and onPlaybackStarted never fires.
        assertEquals(IMediaPlayer.PlayerState.CLOSED.getValue(), player.getPlayerState());
    }

    /**
     * The player calls these from its own threads while the test thread reads them, hence the
     * volatile fields and the copy-on-write lists.
     */
    private static final class Events implements PlaybackEventListener {
        volatile boolean initializing;
        volatile boolean started;
        volatile boolean stopped;
        volatile boolean ended;
        volatile int seeks;
        /**
         * Progress values in seconds, in the order they arrive; the test only checks that some
         * came.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final List<PlaybackErrorType> errors = new CopyOnWriteArrayList<>();

        @Override public void onInitializingPlayback() { initializing = true; }
        @Override public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info) { }
        @Override public void onPlaybackStarted() { started = true; }
        @Override public void onPlaybackProgress(int totalSeconds) { progress.add(totalSeconds); }
        @Override public void onPlaybackStopped() { stopped = true; }
        @Override public void onBeforePlaybackStopped() { }
        @Override public void onBufferingBegin() { }
        @Override public void onBufferingEnd() { }
        @Override public void onEndOfContent() { ended = true; }
        @Override public void onSeekComplete() { seeks++; }
        @Override public void onError(PlaybackErrorType errorType, Object additionalInfo) { errors.add(errorType); }
        /**
         * Null asks for no particular initial audio or subtitle track.
         */
        @Override public Integer getInitialAudioTrack() { return null; }
        @Override public Integer getInitialSubtitleTrack() { return null; }
    }

    /** The player takes the PlayReady resources but does not read them. */
    private static final class NoPkiResources implements IPlayreadyResourceProvider {
        @Override public InputStream getPRCertificateResource() { return null; }
        @Override public InputStream getPRPrivateKeyResource() { return null; }
        @Override public InputStream getWMCertificateResource() { return null; }
        @Override public InputStream getWMPrivateKeyResource() { return null; }
    }
}
