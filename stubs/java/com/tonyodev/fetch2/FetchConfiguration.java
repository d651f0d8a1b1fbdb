/*
 * Stand-in for the Fetch 2 download library (not served by the registries here): only the
 * members the app calls, written from those calls. Downloads are real, over OkHttp.
 */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Logger;

public class FetchConfiguration {
    final int concurrentLimit;
    final PrintLogger logger = new PrintLogger();

    FetchConfiguration(int concurrentLimit) {
        this.concurrentLimit = concurrentLimit;
    }

    public Logger getLogger() {
        return logger;
    }

    static class PrintLogger implements Logger {
        boolean enabled;

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        void d(String message) {
            if (enabled) System.out.println("Fetch: " + message);
        }
    }

    public static class Builder {
        private int concurrentLimit = 1;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit);
        }
    }
}
