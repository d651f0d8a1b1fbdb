package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaIGTVFragment$zR9bX6F9Q5V29uBubUhmcBgDZ3Y implements Func {
    public static final $$Lambda$MegaIGTVFragment$zR9bX6F9Q5V29uBubUhmcBgDZ3Y INSTANCE = new $$Lambda$MegaIGTVFragment$zR9bX6F9Q5V29uBubUhmcBgDZ3Y();

    private $$Lambda$MegaIGTVFragment$zR9bX6F9Q5V29uBubUhmcBgDZ3Y() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
