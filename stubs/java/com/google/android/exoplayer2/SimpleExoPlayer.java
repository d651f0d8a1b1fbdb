/*
 * Stand-in for ExoPlayer 2, a video renderer that is not served by the registries here and is not
 * rebuilt: only the members the app calls, so that its player screen runs.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Renders nothing: prepare reports buffering, then ready, to the listeners on the main thread. */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;

    public void prepare(MediaSource mediaSource) {
        handler.post(() -> report(STATE_BUFFERING));
        handler.post(() -> report(STATE_READY));
    }

    private void report(int state) {
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
