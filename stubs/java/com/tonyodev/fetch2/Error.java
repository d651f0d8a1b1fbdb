/*
 * Stand-in for the Fetch 2 download library (not served by the registries here): only the
 * members the app calls, written from those calls. Downloads are real, over OkHttp.
 */
package com.tonyodev.fetch2;

/** Why a download failed; a failure that no exception caused, such as an HTTP error status, carries no throwable. */
public final class Error {
    private final String reason;
    private final Throwable throwable;

    Error(String reason, Throwable throwable) {
        this.reason = reason;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return reason;
    }
}
