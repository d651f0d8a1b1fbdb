package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$Single_HighlightShowerActivity$0aJUpr7plHiQEeymKKChP3CN4Dk implements Func {
    public static final $$Lambda$Single_HighlightShowerActivity$0aJUpr7plHiQEeymKKChP3CN4Dk INSTANCE = new $$Lambda$Single_HighlightShowerActivity$0aJUpr7plHiQEeymKKChP3CN4Dk();

    private $$Lambda$Single_HighlightShowerActivity$0aJUpr7plHiQEeymKKChP3CN4Dk() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
