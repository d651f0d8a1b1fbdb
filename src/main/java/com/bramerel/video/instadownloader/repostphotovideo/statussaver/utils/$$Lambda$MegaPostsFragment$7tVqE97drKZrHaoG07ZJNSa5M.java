package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaPostsFragment$7tVqE97drKZrHaoG07ZJNSa5M implements Func {
    public static final $$Lambda$MegaPostsFragment$7tVqE97drKZrHaoG07ZJNSa5M INSTANCE = new $$Lambda$MegaPostsFragment$7tVqE97drKZrHaoG07ZJNSa5M();

    private $$Lambda$MegaPostsFragment$7tVqE97drKZrHaoG07ZJNSa5M() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
