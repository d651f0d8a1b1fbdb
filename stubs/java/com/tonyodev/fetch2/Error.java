/*
 * Stand-in for the Fetch 2 download library (not served by the registries here): only the
 * members the app calls, written from those calls. Downloads are real, over OkHttp.
 */
package com.tonyodev.fetch2;

/** Why a download failed, with the throwable that caused it. */
public final class Error {
    private final Throwable throwable;

    Error(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
