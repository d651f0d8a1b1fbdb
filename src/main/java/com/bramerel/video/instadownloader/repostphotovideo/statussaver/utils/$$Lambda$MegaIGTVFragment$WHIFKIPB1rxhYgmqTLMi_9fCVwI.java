package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$MegaIGTVFragment$WHIFKIPB1rxhYgmqTLMi_9fCVwI implements Func {
    public static final $$Lambda$MegaIGTVFragment$WHIFKIPB1rxhYgmqTLMi_9fCVwI INSTANCE = new $$Lambda$MegaIGTVFragment$WHIFKIPB1rxhYgmqTLMi_9fCVwI();

    private $$Lambda$MegaIGTVFragment$WHIFKIPB1rxhYgmqTLMi_9fCVwI() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
