package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$IGTVShowerActivity$R5jl7BQ2n3a557p3clFB51dMA8 implements Func {
    public static final $$Lambda$IGTVShowerActivity$R5jl7BQ2n3a557p3clFB51dMA8 INSTANCE = new $$Lambda$IGTVShowerActivity$R5jl7BQ2n3a557p3clFB51dMA8();

    private $$Lambda$IGTVShowerActivity$R5jl7BQ2n3a557p3clFB51dMA8() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
