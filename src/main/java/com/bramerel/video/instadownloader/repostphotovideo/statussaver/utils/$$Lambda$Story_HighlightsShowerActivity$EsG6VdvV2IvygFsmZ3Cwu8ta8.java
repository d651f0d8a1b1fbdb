package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$Story_HighlightsShowerActivity$EsG6VdvV2IvygFsmZ3Cwu8ta8 implements Func {
    public static final $$Lambda$Story_HighlightsShowerActivity$EsG6VdvV2IvygFsmZ3Cwu8ta8 INSTANCE = new $$Lambda$Story_HighlightsShowerActivity$EsG6VdvV2IvygFsmZ3Cwu8ta8();

    private $$Lambda$Story_HighlightsShowerActivity$EsG6VdvV2IvygFsmZ3Cwu8ta8() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
