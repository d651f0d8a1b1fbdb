/*
 * Stand-in for the Fetch 2 download library (not served by the registries here): only the
 * members the app calls, written from those calls. Downloads are real, over OkHttp, on a pool of
 * the configured size; the enqueue callbacks and the listeners are called on the main thread.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public interface Fetch {
    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Releases the instance: it takes no more requests, and the downloads already queued finish. */
    void close();

    class Impl implements Fetch {
        private static final OkHttpClient client = new OkHttpClient();
        private final FetchConfiguration configuration;
        private final ExecutorService executor;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

        private Impl(FetchConfiguration configuration) {
            this.configuration = configuration;
            executor = Executors.newFixedThreadPool(configuration.concurrentLimit);
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            if (request.url == null || HttpUrl.parse(request.url) == null || request.file == null) {
                Error error = new Error("REQUEST_NOT_DOWNLOADABLE",
                        new IllegalArgumentException("not a downloadable request: " + request.url));
                mainHandler.post(() -> func2.call(error));
                return this;
            }
            Item item = new Item(request);
            mainHandler.post(() -> {
                func.call(request);
                for (FetchListener listener : listeners) {
                    listener.onAdded(item);
                    // waitingOnNetwork is always false, and the request's priority and network
                    // type are never read here, while the real Fetch orders downloads by priority
                    // and holds them until the chosen network is available.
                    listener.onQueued(item, false);
                }
            });
            configuration.logger.d("added " + item.file);
            executor.execute(() -> download(item));
            return this;
        }

        @Override
        public void close() {
            executor.shutdown();
        }

        private interface Event {
            void send(FetchListener listener);
        }

        private void post(Event event) {
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) event.send(listener);
            });
        }

        private void download(Item item) {
            okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(item.url).build();
            try (Response response = client.newCall(httpRequest).execute()) {
                if (!response.isSuccessful()) {
                    configuration.logger.d("failed " + item.file + ": HTTP " + response.code());
                    Error error = new Error("HTTP " + response.code(), null);
                    post(listener -> listener.onError(item, error, null));
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                // One block and an empty block list are reported because the whole file comes from
                // a single GET, where the real Fetch can split a download into parallel ranged
                // parts.
                post(listener -> listener.onStarted(item, Collections.emptyList(), 1));
                File file = new File(item.file);
                file.getAbsoluteFile().getParentFile().mkdirs();
                long start = System.currentTimeMillis();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : -1;
                        if (progress != item.progress) {
                            item.progress = progress;
                            long bytesPerSecond = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            long eta = total > 0 && bytesPerSecond > 0 ? (total - done) * 1000 / bytesPerSecond : -1;
                            post(listener -> listener.onProgress(item, eta, bytesPerSecond));
                        }
                    }
                }
                item.progress = 100;
                configuration.logger.d("completed " + item.file);
                post(listener -> listener.onCompleted(item));
            } catch (IOException e) {
                configuration.logger.d("failed " + item.file + ": " + e.getMessage());
                Error error = new Error("CONNECTION_FAILED", e);
                post(listener -> listener.onError(item, error, e));
            }
        }
    }

    final class Item implements Download {
        final int id;
        final String url;
        final String file;
        volatile int progress;

        Item(Request request) {
            id = request.getId();
            url = request.url;
            file = request.file;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getFile() {
            return file;
        }

        @Override
        public int getProgress() {
            return progress;
        }
    }
}
