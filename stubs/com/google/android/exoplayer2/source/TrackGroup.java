// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // No check for an empty array, unlike ExoPlayer's.
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
