// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2;

import java.util.List;

public final class Format {
    public final String containerMimeType;
    public final int bitrate;

    private Format(String containerMimeType, int bitrate) {
        this.containerMimeType = containerMimeType;
        this.bitrate = bitrate;
    }

    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int width, int height, float frameRate, List<byte[]> initializationData,
            int selectionFlags) {
        // Keeps only the MIME type and bitrate; ExoPlayer's Format stores every argument.
        return new Format(containerMimeType, bitrate);
    }
}
