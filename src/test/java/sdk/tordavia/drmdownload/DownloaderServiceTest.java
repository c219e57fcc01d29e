package sdk.tordavia.drmdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    private static final int SIZE = 256 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] content = new byte[SIZE];
    private final CountDownLatch releaseFirstHalf = new CountDownLatch(1);
    private final List<Enums.CDDLStatus> states = Collections.synchronizedList(new ArrayList<Enums.CDDLStatus>());
    private HttpServer server;
    private ServiceController<DownloaderService> service;

    /** Serves the content with byte ranges; the first full request stalls halfway until released. */
    private String startContentServer() throws Exception {
        for (int i = 0; i < SIZE; i++) content[i] = (byte) (i * 31 + 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/movie.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(content, 0, SIZE / 2);
                    out.flush();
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
        releaseFirstHalf.countDown();
        if (server != null) server.stop(0);
        if (service != null) service.destroy();
    }

    private void send(Enums.DownloadAction action, DownloadedInfo info) {
        assertTrue(DownloaderService.sendDownloadActionRequest(app, action, info, Integer.MAX_VALUE, true, null, false));
        Intent intent = shadowOf(app).getNextStartedService();
        service.get().onStartCommand(intent, 0, 1);
    }

    private void await(Enums.CDDLStatus state) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!states.contains(state) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no " + state + " broadcast; got " + states, states.contains(state));
    }

    @Test
    public void startPauseResumeAndDeleteAreReportedThroughTheStatusBroadcast() throws Exception {
        String url = startContentServer();
        IntentFilter filter = new IntentFilter(DownloadStatusBroadcastReceiver.INTENT_DOWNLOAD_STATUS_UPDATE);
        app.registerReceiver(new DownloadStatusBroadcastReceiver(app, new DownloadStatusBroadcastReceiver.DownloadStatusDelegate() {
            @Override public void OnDownloadStarted(DownloadStatusBroadcastMessage m) { states.add(m.getCDDLStatus()); }
            @Override public void OnDownloadPaused(DownloadStatusBroadcastMessage m) { states.add(m.getCDDLStatus()); }
            @Override public void OnDownloadCompleted(DownloadStatusBroadcastMessage m) { states.add(m.getCDDLStatus()); }
            @Override public void OnDownloadDeleted(DownloadStatusBroadcastMessage m) { states.add(m.getCDDLStatus()); }
        }), filter);
        service = Robolectric.buildService(DownloaderService.class).create();

        File target = new File(app.getFilesDir(), "videos/movie.mp4");
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = 42;
        info.ProductName = "Movie";
        info.ContentURL = url;
        info.LocalVideoFilePath = target.getPath();
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusNotLoaded;

        send(Enums.DownloadAction.DOWNLOAD, info);
        await(Enums.CDDLStatus.CDDLStatusDownloadStarted);
        DownloadDbHelper db = new DownloadDbHelper(app);
        DownloadedInfo stored = db.getDownloads(42, null, null, null, null).get(0);

        send(Enums.DownloadAction.PAUSE, stored);
        long end = System.currentTimeMillis() + 20000;
        while (DownloadQueueManager.getInitializedInstance().getQueueSize() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        releaseFirstHalf.countDown();
        await(Enums.CDDLStatus.CDDLStatusDownloadPaused);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadPaused, db.getDownloadInfo(stored.dbId).DownloadStatus);
        assertTrue(target.length() < SIZE);

        send(Enums.DownloadAction.RESUME, db.getDownloadInfo(stored.dbId));
        await(Enums.CDDLStatus.CDDLStatusDownloadComplete);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertTrue(db.getDownloadInfo(stored.dbId).IsReadyToPlay);

        send(Enums.DownloadAction.DELETE, db.getDownloadInfo(stored.dbId));
        await(Enums.CDDLStatus.CDDLStatusDownloadDeleted);
        assertFalse(target.exists());
        assertNull(db.getDownloadInfo(stored.dbId));

        assertEquals(states.indexOf(Enums.CDDLStatus.CDDLStatusDownloadStarted), 0);
        assertTrue(states.indexOf(Enums.CDDLStatus.CDDLStatusDownloadPaused)
                < states.indexOf(Enums.CDDLStatus.CDDLStatusDownloadComplete));
    }
}
