/*
 * Stand-in for ExoPlayer 2, a video renderer that is not served by the registries here and is not
 * rebuilt: only the members the app calls, so that its player screen runs.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
