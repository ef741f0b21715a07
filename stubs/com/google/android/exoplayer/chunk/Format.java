// Stand-in for ExoPlayer 1, not served by any registry: plain, only the types the Conviva interface names.
package com.google.android.exoplayer.chunk;

public class Format {
    public final int bitrate;

    public Format(int bitrate) {
        this.bitrate = bitrate;
    }
}
