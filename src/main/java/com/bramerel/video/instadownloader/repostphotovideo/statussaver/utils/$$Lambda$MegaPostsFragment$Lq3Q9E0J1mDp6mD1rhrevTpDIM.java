package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaPostsFragment$Lq3Q9E0J1mDp6mD1rhrevTpDIM implements Func {
    public static final $$Lambda$MegaPostsFragment$Lq3Q9E0J1mDp6mD1rhrevTpDIM INSTANCE = new $$Lambda$MegaPostsFragment$Lq3Q9E0J1mDp6mD1rhrevTpDIM();

    private $$Lambda$MegaPostsFragment$Lq3Q9E0J1mDp6mD1rhrevTpDIM() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
