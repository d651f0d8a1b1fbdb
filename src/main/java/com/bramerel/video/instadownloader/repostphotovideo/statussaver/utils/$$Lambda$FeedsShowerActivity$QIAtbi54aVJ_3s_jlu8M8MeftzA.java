package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$FeedsShowerActivity$QIAtbi54aVJ_3s_jlu8M8MeftzA implements Func {
    public static final $$Lambda$FeedsShowerActivity$QIAtbi54aVJ_3s_jlu8M8MeftzA INSTANCE = new $$Lambda$FeedsShowerActivity$QIAtbi54aVJ_3s_jlu8M8MeftzA();

    private $$Lambda$FeedsShowerActivity$QIAtbi54aVJ_3s_jlu8M8MeftzA() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("request was successfully enqueued");
    }
}
