package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$Single_HighlightShowerActivity$iUS_BLT34R0fZvOwlygZ24NulM implements Func {
    public static final $$Lambda$Single_HighlightShowerActivity$iUS_BLT34R0fZvOwlygZ24NulM INSTANCE = new $$Lambda$Single_HighlightShowerActivity$iUS_BLT34R0fZvOwlygZ24NulM();

    private $$Lambda$Single_HighlightShowerActivity$iUS_BLT34R0fZvOwlygZ24NulM() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
