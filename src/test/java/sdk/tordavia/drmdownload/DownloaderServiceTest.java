/*
 * Drives the downloader service through its own action intents against a local HTTP server and
 * checks the status broadcasts, the stored download record and the file on disk.
 * startContentServer serves fixed bytes and holds the first full response at its midpoint until a
 * latch is released, so pausedHalfway can send PAUSE while the download is running. send hands
 * each action's intent straight to the service instance, await polls the received broadcasts and
 * record polls the database. Each test resumes the paused download, waits for completion and then
 * deletes the entry until its row is gone.
 */
package sdk.tordavia.drmdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tordavia.shared.service.DownloaderService;
import sdk.tordavia.common.message.DownloadStatusBroadcastMessage;
import sdk.tordavia.common.message.DownloadStatusBroadcastReceiver;
import sdk.tordavia.db.helper.DownloadDbHelper;
import sdk.tordavia.drmdownload.downloadsources.DownloadQueueManager;

/**
 * The app's downloader service takes download actions through its own intents and reports each
 * state of the download through its status broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    /**
     * 256 KiB of content, so the stalled first response holds back after 131072 bytes (SIZE / 2)
     * and the paused file must be strictly shorter than SIZE.
     */
    private static final int SIZE = 256 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] content = new byte[SIZE];
    /**
     * Counted down once the pause has been taken, and again in stop; with a single count every
     * later await on it returns at once, so only the first full response ever stalls.
     */
    private final CountDownLatch releaseFirstHalf = new CountDownLatch(1);
    /**
     * Synchronized because the receiver adds messages while await is iterating them; await also
     * locks the list around its loop.
     */
    private final List<DownloadStatusBroadcastMessage> messages = Collections.synchronizedList(new ArrayList<DownloadStatusBroadcastMessage>());
    private HttpServer server;
    /**
     * When true the handler acts as if no Range header came, so a resume gets status 200 and the
     * whole body.
     */
    private boolean ignoreRange;
    private ServiceController<DownloaderService> service;

    /**
     * Serves the content with byte ranges (or, with ignoreRange, the whole body to every request);
     * the first full request stalls halfway until released.
     */
    private String startContentServer() throws Exception {
        // Each byte is (i * 31 + 7) cut to a byte, e.g. index 1 gives 38, so a resume that
        // continues at the wrong offset fails the byte-for-byte comparison.
        for (int i = 0; i < SIZE; i++) content[i] = (byte) (i * 31 + 7);
        // Port 0 lets the system pick a free port; the URL below reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped from the header, so "bytes=131072-" gives 131072; this
            // works only for an open-ended range that carries a single number.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The length sent is SIZE - from, so a range request with from 131072 gets status 206
            // and the remaining 131072 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(content, 0, SIZE / 2);
                    out.flush();
                    // The first half is flushed before waiting so the downloader has bytes on disk
                    // when it pauses; the wait is capped at 20 seconds so a test that never
                    // releases still ends.
                    releaseFirstHalf.await(20, TimeUnit.SECONDS);
                    out.write(content, SIZE / 2, SIZE / 2);
                } else {
                    out.write(content, from, SIZE - from);
                }
            } catch (Exception ignored) {
                // the downloader went away
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4";
    }

    @After
    public void stop() {
        // Releasing the latch first unblocks any handler still stalled, so server.stop does not
        // hang on it.
        releaseFirstHalf.countDown();
        if (server != null) server.stop(0);
        if (service != null) service.destroy();
    }

    private void send(Enums.DownloadAction action, DownloadedInfo info) {
        // The static helper must report success; under Robolectric the started intent is only
        // recorded, so it is taken from the shadow application and delivered to the service
        // instance by hand.
        assertTrue(DownloaderService.sendDownloadActionRequest(app, action, info, Integer.MAX_VALUE, true, null, false));
        Intent intent = shadowOf(app).getNextStartedService();
        service.get().onStartCommand(intent, 0, 1);
    }

    /**
     * Idles the main looper on each pass so queued broadcasts reach the receiver, then returns the
     * first message with the given status, giving up after 20 seconds.
     */
    private DownloadStatusBroadcastMessage await(Enums.CDDLStatus state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (messages) {
                for (DownloadStatusBroadcastMessage m : messages) {
                    if (m.getCDDLStatus() == state) return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + state + " broadcast");
    }

    /** The status broadcast goes out before the record is written, so the record is polled. */
    private DownloadedInfo record(int dbId, Enums.CDDLStatus state) throws InterruptedException {
        DownloadedInfo row = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            row = new DownloadDbHelper(app).getDownloadInfo(dbId);
            // A null state waits for the row to disappear, as after a delete; otherwise the row
            // must exist with exactly that status.
            if (state == null ? row == null : row != null && row.DownloadStatus == state) return row;
        }
        throw new AssertionError("record " + dbId + " not " + state + ": " + row);
    }

    /** Registers for the status broadcasts, then starts a download of url and pauses it halfway. */
    private DownloadedInfo pausedHalfway(String url) throws Exception {
        IntentFilter filter = new IntentFilter(DownloadStatusBroadcastReceiver.INTENT_DOWNLOAD_STATUS_UPDATE);
        app.registerReceiver(new DownloadStatusBroadcastReceiver(app, new DownloadStatusBroadcastReceiver.DownloadStatusDelegate() {
            @Override public void OnDownloadStarted(DownloadStatusBroadcastMessage m) { messages.add(m); }
            @Override public void OnDownloadPaused(DownloadStatusBroadcastMessage m) { messages.add(m); }
            @Override public void OnDownloadCompleted(DownloadStatusBroadcastMessage m) { messages.add(m); }
            @Override public void OnDownloadDeleted(DownloadStatusBroadcastMessage m) { messages.add(m); }
        }), filter);
        service = Robolectric.buildService(DownloaderService.class).create();

        // A new download names the folder; the downloader adds the file name from the URL.
        File folder = new File(app.getFilesDir(), "videos");
        // Registers free-space figures for the folder so any StatFs check the downloader makes on
        // it sees room.
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = 42;
        info.ProductName = "Movie";
        info.ContentURL = url;
        info.LocalVideoFilePath = folder.getPath();
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusNotLoaded;

        send(Enums.DownloadAction.DOWNLOAD, info);
        // The row id comes from the started broadcast, because the service creates the record
        // itself.
        int dbId = await(Enums.CDDLStatus.CDDLStatusDownloadStarted).getDownloadedInfoId();

        // PAUSE is sent with the row as stored, so it carries the row id and the started status.
        send(Enums.DownloadAction.PAUSE, record(dbId, Enums.CDDLStatus.CDDLStatusDownloadStarted));
        // Waits until the queue is empty before releasing the second half of the response, so the
        // rest of the body is only sent after the pause request has been taken off the queue.
        for (long end = System.currentTimeMillis() + 20000;
             DownloadQueueManager.getInitializedInstance().getQueueSize() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        releaseFirstHalf.countDown();
        await(Enums.CDDLStatus.CDDLStatusDownloadPaused);
        return record(dbId, Enums.CDDLStatus.CDDLStatusDownloadPaused);
    }

    @Test
    public void startPauseResumeAndDeleteAreReportedThroughTheStatusBroadcast() throws Exception {
        DownloadedInfo paused = pausedHalfway(startContentServer());
        int dbId = paused.dbId;
        // The downloader appended the URL's last path segment, movie.mp4, to the folder it was
        // given.
        File target = new File(new File(app.getFilesDir(), "videos"), "movie.mp4");
        assertEquals(target.getPath(), paused.LocalVideoFilePath);
        // A file shorter than SIZE shows the download stopped before completing.
        assertTrue(target.length() < SIZE);

        send(Enums.DownloadAction.RESUME, paused);
        await(Enums.CDDLStatus.CDDLStatusDownloadComplete);
        assertTrue(record(dbId, Enums.CDDLStatus.CDDLStatusDownloadComplete).IsReadyToPlay);
        // The full byte comparison shows the resume continued at the right offset rather than
        // writing the start again after the partial data.
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));

        // The service stops once its queue is done; a new instance takes the next action and is
        // the one told when the queue is empty again.
        service.destroy();
        service = Robolectric.buildService(DownloaderService.class).create();
        send(Enums.DownloadAction.DELETE, record(dbId, Enums.CDDLStatus.CDDLStatusDownloadComplete));
        assertEquals(dbId, await(Enums.CDDLStatus.CDDLStatusDownloadDeleted).getDownloadedInfoId());
        record(dbId, null);
        assertFalse(target.exists());
        // Polls until the second instance reports stopSelf, idling the main looper each time so
        // its callbacks run.
        for (long end = System.currentTimeMillis() + 20000;
             !shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A server that ignores Range answers 200 with the whole body: the resume rewrites the file, not appends. */
    @Test
    public void resumeFromAServerThatIgnoresTheRangeRewritesTheFile() throws Exception {
        // Set before the server starts; the handler reads the field on each request, so the resume
        // is answered with 200 and the full body.
        ignoreRange = true;
        DownloadedInfo paused = pausedHalfway(startContentServer());

        send(Enums.DownloadAction.RESUME, paused);
        await(Enums.CDDLStatus.CDDLStatusDownloadComplete);
        DownloadedInfo done = record(paused.dbId, Enums.CDDLStatus.CDDLStatusDownloadComplete);
        assertArrayEquals(content, Files.readAllBytes(new File(done.LocalVideoFilePath).toPath()));
        // FileSizeTotalBytes must equal SIZE; a partial file of 131072 bytes with the full
        // 262144-byte body appended would give 393216 instead.
        assertEquals(SIZE, done.FileSizeTotalBytes);

        // The queue is process-wide and keeps a finished entry until it is deleted.
        service.destroy();
        service = Robolectric.buildService(DownloaderService.class).create();
        send(Enums.DownloadAction.DELETE, done);
        // Waiting for the row to vanish confirms the delete went through.
        record(paused.dbId, null);
    }
}
