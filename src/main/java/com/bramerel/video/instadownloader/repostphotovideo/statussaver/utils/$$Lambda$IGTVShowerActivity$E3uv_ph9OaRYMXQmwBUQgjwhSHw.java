package com.bramerel.video.instadownloader.repostphotovideo.statussaver.utils;

import com.tonyodev.fetch2core.Func;

public final class $$Lambda$IGTVShowerActivity$E3uv_ph9OaRYMXQmwBUQgjwhSHw implements Func {
    public static final $$Lambda$IGTVShowerActivity$E3uv_ph9OaRYMXQmwBUQgjwhSHw INSTANCE = new $$Lambda$IGTVShowerActivity$E3uv_ph9OaRYMXQmwBUQgjwhSHw();

    private $$Lambda$IGTVShowerActivity$E3uv_ph9OaRYMXQmwBUQgjwhSHw() {
    }

    @Override
    public final void call(Object obj) {
        System.out.println("There was an error enqueuing the request ");
    }
}
