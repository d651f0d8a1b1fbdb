package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$ImageShowerActivity$cQSt1TZtHLUR4PbNf6s__mREwA implements Func {
    public static final $$Lambda$ImageShowerActivity$cQSt1TZtHLUR4PbNf6s__mREwA INSTANCE = new $$Lambda$ImageShowerActivity$cQSt1TZtHLUR4PbNf6s__mREwA();

    private $$Lambda$ImageShowerActivity$cQSt1TZtHLUR4PbNf6s__mREwA() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
