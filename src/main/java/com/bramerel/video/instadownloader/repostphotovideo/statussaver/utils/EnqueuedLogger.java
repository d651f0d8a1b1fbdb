/*
 * Shared Fetch callback that prints a fixed line once a download is enqueued; the request it
 * receives is ignored.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class EnqueuedLogger implements Func {
    public static final EnqueuedLogger INSTANCE = new EnqueuedLogger();

    private EnqueuedLogger() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
