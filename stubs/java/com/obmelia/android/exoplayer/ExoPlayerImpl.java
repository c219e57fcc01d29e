// Stand-in for the player library's ExoPlayer implementation. It decodes nothing, but it runs the real
// playback state machine on its own handler thread: prepare (the renderers' sources load their playlists)
// -> buffering -> ready, play/pause, a position that advances with SystemClock while playing and ready,
// seek, rebuffering, and the end of content at the duration the sources report. Listeners are called on
// the looper of the thread that made the player.
package com.obmelia.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the player's states on its own thread as the library does, but the states follow only the
 * renderers' readiness, end and buffered position, and the position comes from this class's own
 * clock, not from any media output.
 */
final class ExoPlayerImpl implements ExoPlayer, Handler.Callback {

  private static final int MSG_PREPARE = 1;
  private static final int MSG_DO_SOME_WORK = 2;
  private static final int MSG_SEEK_TO = 3;
  private static final int MSG_STOP = 4;
  private static final int MSG_RELEASE = 5;
  private static final int MSG_CUSTOM = 6;
  private static final int MSG_SET_PLAY_WHEN_READY = 7;
  private static final int MSG_SET_RENDERER_ENABLED = 8;

  private static final int WORK_INTERVAL_MS = 10;
  private static final int IDLE_INTERVAL_MS = 1000;

  private final Handler eventHandler;
  private final HandlerThread playbackThread;
  private final Handler handler;
  private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
  private final long minBufferUs;
  private final long minRebufferUs;
  private final boolean[] rendererEnabled;

  // Touched on the playback thread only.
  private TrackRenderer[] renderers;
  private boolean rebuffering;

  private volatile int state = STATE_IDLE;
  private volatile boolean playWhenReady;
  private volatile long durationUs = TrackRenderer.UNKNOWN_TIME_US;
  private volatile long bufferedPositionUs;
  // The clock: position = positionUs + (now - clockStartMs) while clockStartMs >= 0.
  private long positionUs;
  private long clockStartMs = -1;

  ExoPlayerImpl(int rendererCount, int minBufferMs, int minRebufferMs) {
    Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    eventHandler = new Handler(looper);
    minBufferUs = minBufferMs * 1000L;
    minRebufferUs = minRebufferMs * 1000L;
    rendererEnabled = new boolean[rendererCount];
    for (int i = 0; i < rendererCount; i++) {
      rendererEnabled[i] = true;
    }
    playbackThread = new HandlerThread("ExoPlayerImplInternal:Handler", android.os.Process.THREAD_PRIORITY_AUDIO);
    playbackThread.start();
    handler = new Handler(playbackThread.getLooper(), this);
  }

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public void prepare(TrackRenderer... renderers) {
    state = STATE_PREPARING;
    notifyState();
    handler.obtainMessage(MSG_PREPARE, renderers).sendToTarget();
  }

  @Override
  public void setRendererEnabled(int index, boolean enabled) {
    // The library's player enables or disables the renderer itself on its playback thread; here
    // the flag only keeps a disabled renderer out of the duration and the work loop, and a
    // renderer enabled again is just seeked to the current position.
    if (rendererEnabled[index] != enabled) {
      rendererEnabled[index] = enabled;
      handler.obtainMessage(MSG_SET_RENDERER_ENABLED, index, enabled ? 1 : 0).sendToTarget();
    }
  }

  @Override
  public boolean getRendererEnabled(int index) {
    return rendererEnabled[index];
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    synchronized (this) {
      if (this.playWhenReady == playWhenReady) {
        return;
      }
      this.playWhenReady = playWhenReady;
      // The clock follows at once, so the position stops (or runs) from this call on.
      if (!playWhenReady) {
        stopClock();
      } else if (state == STATE_READY) {
        startClock();
      }
    }
    notifyState();
    handler.sendEmptyMessage(MSG_SET_PLAY_WHEN_READY);
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public void seekTo(long positionMs) {
    handler.obtainMessage(MSG_SEEK_TO, positionMs).sendToTarget();
  }

  @Override
  public void stop() {
    handler.sendEmptyMessage(MSG_STOP);
  }

  @Override
  public void release() {
    CountDownLatch released = new CountDownLatch(1);
    handler.obtainMessage(MSG_RELEASE, released).sendToTarget();
    try {
      // Waits at most two seconds and then returns even if the playback thread has not finished,
      // while the library's release blocks until its internal thread has released.
      released.await(2, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
    handler.obtainMessage(MSG_CUSTOM, new Object[] {target, messageType, message, null}).sendToTarget();
  }

  @Override
  public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
    if (Looper.myLooper() == playbackThread.getLooper()) {
      deliver(target, messageType, message);
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    handler.obtainMessage(MSG_CUSTOM, new Object[] {target, messageType, message, done}).sendToTarget();
    try {
      // Gives up after two seconds, while the library's blocking send waits until the message has
      // been handled.
      done.await(2, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public long getDuration() {
    long d = durationUs;
    return d == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : d / 1000;
  }

  @Override
  public long getCurrentPosition() {
    return currentPositionUs() / 1000;
  }

  @Override
  public int getBufferedPercentage() {
    long d = durationUs;
    if (d == TrackRenderer.UNKNOWN_TIME_US || d == 0) {
      return 0;
    }
    long buffered = bufferedPositionUs == TrackRenderer.END_OF_TRACK_US ? d : bufferedPositionUs;
    return (int) Math.min(100, buffered * 100 / d);
  }

  // The playback thread.

  @Override
  public boolean handleMessage(Message msg) {
    try {
      switch (msg.what) {
        case MSG_PREPARE:
          renderers = (TrackRenderer[]) msg.obj;
          rebuffering = false;
          prepareRenderers();
          return true;
        case MSG_DO_SOME_WORK:
          doSomeWork();
          return true;
        case MSG_SET_PLAY_WHEN_READY:
          scheduleWork(0);
          return true;
        case MSG_SET_RENDERER_ENABLED:
          TrackRenderer renderer = renderers == null ? null : renderers[msg.arg1];
          if (renderer != null && msg.arg2 == 1) {
            renderer.seekTo(currentPositionUs());
          }
          return true;
        case MSG_SEEK_TO:
          seekToInternal((Long) msg.obj * 1000);
          return true;
        case MSG_STOP:
          stopInternal();
          return true;
        case MSG_RELEASE:
          stopInternal();
          playbackThread.quit();
          ((CountDownLatch) msg.obj).countDown();
          return true;
        case MSG_CUSTOM:
          Object[] args = (Object[]) msg.obj;
          try {
            deliver((ExoPlayerComponent) args[0], (Integer) args[1], args[2]);
          } finally {
            if (args[3] != null) {
              ((CountDownLatch) args[3]).countDown();
            }
          }
          return true;
        default:
          return false;
      }
    } catch (Exception e) {
      final ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e
          : new ExoPlaybackException(e);
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          for (Listener listener : listeners) {
            listener.onPlayerError(error);
          }
        }
      });
      stopInternal();
      return true;
    }
  }

  private void deliver(ExoPlayerComponent target, int messageType, Object message) {
    try {
      target.handleMessage(messageType, message);
    } catch (ExoPlaybackException e) {
      throw new RuntimeException(e);
    }
  }

  private void prepareRenderers() throws ExoPlaybackException {
    if (renderers == null) {
      return;
    }
    long position = currentPositionUs();
    for (TrackRenderer renderer : renderers) {
      if (renderer != null && !renderer.prepare(position)) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_PREPARE, renderers), WORK_INTERVAL_MS);
        return;
      }
    }
    long duration = 0;
    for (int i = 0; i < renderers.length; i++) {
      TrackRenderer renderer = renderers[i];
      if (renderer == null || !rendererEnabled[i]) {
        continue;
      }
      long rendererDuration = renderer.getDurationUs();
      if (rendererDuration == TrackRenderer.UNKNOWN_TIME_US) {
        duration = TrackRenderer.UNKNOWN_TIME_US;
        break;
      }
      duration = Math.max(duration, rendererDuration);
    }
    durationUs = duration;
    setState(STATE_BUFFERING);
    scheduleWork(0);
  }

  private void doSomeWork() throws ExoPlaybackException {
    handler.removeMessages(MSG_DO_SOME_WORK);
    if (renderers == null || (state != STATE_BUFFERING && state != STATE_READY)) {
      return;
    }
    long position = currentPositionUs();
    boolean playing = clockStartMs >= 0;
    boolean allReady = true;
    boolean allEnded = true;
    boolean anyEnabled = false;
    long buffered = TrackRenderer.END_OF_TRACK_US;
    for (int i = 0; i < renderers.length; i++) {
      TrackRenderer renderer = renderers[i];
      if (renderer == null || !rendererEnabled[i]) {
        continue;
      }
      anyEnabled = true;
      renderer.doSomeWork(position, playing);
      allReady &= renderer.isReady(position, rebuffering ? minRebufferUs : minBufferUs);
      allEnded &= renderer.isEnded(position);
      long rendererBuffered = renderer.getBufferedPositionUs();
      if (rendererBuffered != TrackRenderer.END_OF_TRACK_US
          && (buffered == TrackRenderer.END_OF_TRACK_US || rendererBuffered < buffered)) {
        buffered = rendererBuffered;
      }
    }
    bufferedPositionUs = buffered;

    if (anyEnabled && allEnded) {
      stopClock();
      synchronized (this) {
        if (durationUs != TrackRenderer.UNKNOWN_TIME_US) {
          positionUs = durationUs;
        }
      }
      setState(STATE_ENDED);
      return;
    }
    if (state == STATE_BUFFERING && allReady) {
      rebuffering = false;
      setState(STATE_READY);
      startClock();
    } else if (state == STATE_READY && !allReady) {
      rebuffering = true;
      stopClock();
      setState(STATE_BUFFERING);
    }
    scheduleWork(playWhenReady || state == STATE_BUFFERING ? WORK_INTERVAL_MS : IDLE_INTERVAL_MS);
  }

  private void seekToInternal(long seekPositionUs) {
    stopClock();
    synchronized (this) {
      positionUs = seekPositionUs;
    }
    if (renderers == null) {
      return;
    }
    for (TrackRenderer renderer : renderers) {
      if (renderer != null) {
        renderer.seekTo(seekPositionUs);
      }
    }
    rebuffering = false;
    if (state == STATE_READY || state == STATE_ENDED || state == STATE_BUFFERING) {
      setState(STATE_BUFFERING);
      scheduleWork(0);
    }
  }

  private void stopInternal() {
    handler.removeMessages(MSG_DO_SOME_WORK);
    handler.removeMessages(MSG_PREPARE);
    stopClock();
    if (renderers != null) {
      for (TrackRenderer renderer : renderers) {
        if (renderer != null) {
          renderer.release();
        }
      }
      renderers = null;
    }
    synchronized (this) {
      positionUs = 0;
    }
    if (state != STATE_IDLE) {
      setState(STATE_IDLE);
    }
  }

  private void scheduleWork(long delayMs) {
    handler.removeMessages(MSG_DO_SOME_WORK);
    handler.sendEmptyMessageDelayed(MSG_DO_SOME_WORK, delayMs);
  }

  /** Runs the clock when playback is wanted. */
  private synchronized void startClock() {
    if (playWhenReady && clockStartMs < 0) {
      clockStartMs = SystemClock.elapsedRealtime();
    }
  }

  private synchronized void stopClock() {
    positionUs = currentPositionUs();
    clockStartMs = -1;
  }

  private synchronized long currentPositionUs() {
    long position = positionUs;
    if (clockStartMs >= 0) {
      position += (SystemClock.elapsedRealtime() - clockStartMs) * 1000;
    }
    long d = durationUs;
    return d != TrackRenderer.UNKNOWN_TIME_US && position > d ? d : position;
  }

  private void setState(int newState) {
    state = newState;
    notifyState();
  }

  private void notifyState() {
    final boolean whenReady = playWhenReady;
    final int newState = state;
    eventHandler.post(new Runnable() {
      @Override
      public void run() {
        for (Listener listener : listeners) {
          listener.onPlayerStateChanged(whenReady, newState);
        }
      }
    });
  }
}
