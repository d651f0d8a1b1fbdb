/*
 * Stand-in for the Fetch 2 download library (not served by the registries here): only the
 * members the app calls, written from those calls. Downloads are real, over OkHttp.
 */
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    String getFile();

    /** Percent done, 0 to 100; -1 while the size is unknown. */
    int getProgress();
}
