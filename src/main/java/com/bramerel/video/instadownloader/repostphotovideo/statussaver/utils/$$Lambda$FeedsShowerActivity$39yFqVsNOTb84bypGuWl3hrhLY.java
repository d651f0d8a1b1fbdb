package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$FeedsShowerActivity$39yFqVsNOTb84bypGuWl3hrhLY implements Func {
    public static final $$Lambda$FeedsShowerActivity$39yFqVsNOTb84bypGuWl3hrhLY INSTANCE = new $$Lambda$FeedsShowerActivity$39yFqVsNOTb84bypGuWl3hrhLY();

    private $$Lambda$FeedsShowerActivity$39yFqVsNOTb84bypGuWl3hrhLY() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
