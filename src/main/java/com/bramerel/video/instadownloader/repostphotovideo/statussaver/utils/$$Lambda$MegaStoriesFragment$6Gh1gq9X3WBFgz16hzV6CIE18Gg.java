package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaStoriesFragment$6Gh1gq9X3WBFgz16hzV6CIE18Gg implements Func {
    public static final $$Lambda$MegaStoriesFragment$6Gh1gq9X3WBFgz16hzV6CIE18Gg INSTANCE = new $$Lambda$MegaStoriesFragment$6Gh1gq9X3WBFgz16hzV6CIE18Gg();

    private $$Lambda$MegaStoriesFragment$6Gh1gq9X3WBFgz16hzV6CIE18Gg() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
