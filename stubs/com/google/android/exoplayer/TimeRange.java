// Stand-in for ExoPlayer 1, not served by any registry: plain, only the types the Conviva interface names.
package com.google.android.exoplayer;

public interface TimeRange {
}
