package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaStoriesFragment$Nnoq4hN2S9j_e1l2aNHthXFSAyA implements Func {
    public static final $$Lambda$MegaStoriesFragment$Nnoq4hN2S9j_e1l2aNHthXFSAyA INSTANCE = new $$Lambda$MegaStoriesFragment$Nnoq4hN2S9j_e1l2aNHthXFSAyA();

    private $$Lambda$MegaStoriesFragment$Nnoq4hN2S9j_e1l2aNHthXFSAyA() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
