package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$Story_HighlightsShowerActivity$RMVA8XGGni9Sm986FaAyWmlSh1s implements Func {
    public static final $$Lambda$Story_HighlightsShowerActivity$RMVA8XGGni9Sm986FaAyWmlSh1s INSTANCE = new $$Lambda$Story_HighlightsShowerActivity$RMVA8XGGni9Sm986FaAyWmlSh1s();

    private $$Lambda$Story_HighlightsShowerActivity$RMVA8XGGni9Sm986FaAyWmlSh1s() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
