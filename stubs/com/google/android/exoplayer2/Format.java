// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2;

import java.util.List;

public final class Format {
    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;

    private Format(String id, String containerMimeType, String sampleMimeType, int bitrate, int width, int height) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int width, int height, float frameRate, List<byte[]> initializationData,
            int selectionFlags) {
        return new Format(id, containerMimeType, sampleMimeType, bitrate, width, height);
    }
}
