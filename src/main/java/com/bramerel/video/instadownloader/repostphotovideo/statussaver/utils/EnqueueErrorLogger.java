/*
 * Shared Fetch callback that prints a fixed line when enqueuing a download fails; the error object
 * it receives is ignored.
 */
package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class EnqueueErrorLogger implements Func {
    public static final EnqueueErrorLogger INSTANCE = new EnqueueErrorLogger();

    private EnqueueErrorLogger() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
