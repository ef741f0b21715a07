// Stand-in for ExoPlayer 1, not served by any registry: plain, only the types the Conviva interface names.
package com.google.android.exoplayer.chunk;

public class Format {
    public final String id;
    public final String mimeType;
    public final int bitrate;

    public Format(String id, String mimeType, int width, int height, float frameRate, int numChannels,
            int audioSamplingRate, int bitrate) {
        this.id = id;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }
}
