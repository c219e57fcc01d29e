/*
 * An Android service, bound in the same process, that runs media initialization flows off the main
 * thread. A client takes a LocalBinder from onBind, sets the listener and caption name, and calls
 * startFlow. startFlow stores the request as the single pending request and submits a FlowLoopTask
 * to a thread pool shared by every instance of the service. The task holds the service lock and
 * starts one MediaInitializationFlow for each pending request until none remains. Each flow gets a
 * new LicenseAcquirer and reports to mServiceDelegate. A second startFlow before the task takes
 * the first request overwrites that request.
 */
package com.cd.sdk.lib.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cd.sdk.lib.obmelia.drm.LicenseAcquirer;
import com.cd.sdk.lib.models.EnvironmentSettings;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.delegates.MediaInitializationFlowServiceDelegate;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import sdk.tordavia.common.SdkLog;
import sdk.tordavia.common.concurrency.PrioritizedThreadFactory;
import sdk.tordavia.webservice.util.WebServiceException;

public class MediaInitializationFlowService extends Service {

	MediaInitializationDelegate listener;
    private PlayMediaRequest pendingRequest = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by signalStopService and read only by hasPendingWork. It does not interrupt a
     * running flow.
     */
    private boolean stopRequested;

    private final ExecutorService executor;

    /**
     * Static, so all instances of the service queue work onto one pool that outlives any single
     * instance.
     */
    private static ExecutorService sharedExecutor;
    // Listener for the flow
    protected MediaInitializationFlowServiceDelegate mServiceDelegate = new LicenseFlowServiceDelegate(this);

    protected String mCaptionName;

    public MediaInitializationFlowService() {

        // Establish the thread pool, if necessary
        synchronized (ExecutorService.class) {
            if (sharedExecutor == null) {
                final int priority = 10;
                final ThreadFactory priorityAwareFactory
                        = new PrioritizedThreadFactory(priority);

                // The pool uses one thread fewer than the number of cores, but never fewer than
                // one. For example, 4 cores give 3 threads and 1 core gives 1.
                int threadPoolSize =  Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
                sharedExecutor = Executors.newFixedThreadPool (threadPoolSize, priorityAwareFactory);
            }
        }
        this.executor = sharedExecutor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the appropriate binder
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        SdkLog.getLogger().log(Level.FINE, "Destroying service");
    }

    /**
     * Return the communication channel to the service.
     */
    private final IBinder binder = new LocalBinder();

    final synchronized boolean hasPendingWork() {
        return hasPendingRequest() || stopRequested;
    }
    final synchronized boolean hasPendingRequest() {
        return pendingRequest != null;
    }

    /**
     * Takes the request and clears it before running, so the loop ends unless a new request is
     * stored. The flow runs to completion on the pool thread while the service lock is held.
     */
    private synchronized void startNextRequest() throws WebServiceException, DRMDownloadException {
        PlayMediaRequest request = pendingRequest;
        pendingRequest = null;

        getMediaInitializationFlow(request).start();
    }

    protected MediaInitializationFlow getMediaInitializationFlow(PlayMediaRequest request) {
        Context context = getApplicationContext();
        // A new acquirer is made for each flow and pointed at the services domain from the
        // environment settings.
        LicenseAcquirer acquirer = new LicenseAcquirer(context,
                EnvironmentSettings.getInstance(context).getServicesDomain());

        // The caption name is read when each flow is created, so setCaptionName only affects flows
        // created after it is called.
        return new MediaInitializationFlow( context, request, acquirer, mServiceDelegate, mCaptionName);
    }

    private final class FlowLoopTask implements Callable<Void> {

        private MediaInitializationFlowService service;

        private FlowLoopTask() {
            this.service = MediaInitializationFlowService.this;
        }
        @Override
        public final Void call() throws Exception {
            try {
                return runLoop();
            } catch (Exception e) {
                SdkLog.getLogger().log(Level.SEVERE, "Media initialization flow failed", e);
                // The exception is logged and then rethrown into the Future, and startFlow does
                // not keep that Future.
                throw e;
            }
        }

        private Void runLoop() throws Exception {
            // Because the lock is held through every flow run, a startFlow on another thread waits
            // here until the loop ends before it can store its request.
            synchronized (service) { // prevent other threads from making any changes until we finish
                while (service.hasPendingRequest()) {

                    service.startNextRequest();
                }
            }

            return null;
        }
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {

        private MediaInitializationFlowService service;

        public LocalBinder() {
            this.service = MediaInitializationFlowService.this;
        }

        public void setListener(MediaInitializationDelegate value) {
            service.listener = value;
        }


        //  API Method Section ////////////////////////////////////////////////////////////////////////

        public void startFlow(PlayMediaRequest request) {
            synchronized(service) {
                // Overwrites any pending request that a task has not taken yet. The task submitted
                // for that request then finds only this one.
                service.pendingRequest = request;
            }

            // Each call submits a task. A task that finds nothing pending returns at once.
            service.executor.submit(service.new FlowLoopTask());
        }

        public void setCaptionName(String captionName) {
            mCaptionName = captionName;
        }

        public void signalStopService() {
            SdkLog.getLogger().log(Level.FINE, "Service received stop signal");
            // Only sets the flag. This call neither stops the service nor cancels flows.
            stopRequested = true;
        }
    }
}
