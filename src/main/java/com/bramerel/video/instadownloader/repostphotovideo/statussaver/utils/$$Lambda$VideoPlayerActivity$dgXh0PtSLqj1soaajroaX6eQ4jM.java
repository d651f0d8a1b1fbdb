package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$VideoPlayerActivity$dgXh0PtSLqj1soaajroaX6eQ4jM implements Func {
    public static final $$Lambda$VideoPlayerActivity$dgXh0PtSLqj1soaajroaX6eQ4jM INSTANCE = new $$Lambda$VideoPlayerActivity$dgXh0PtSLqj1soaajroaX6eQ4jM();

    private $$Lambda$VideoPlayerActivity$dgXh0PtSLqj1soaajroaX6eQ4jM() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
