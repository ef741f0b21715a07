// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2.upstream;

/** Reports NO_ESTIMATE until a bitrate sample is set. */
public class DefaultBandwidthMeter implements BandwidthMeter {
    private long bitrateEstimate = NO_ESTIMATE;

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    public void setBitrateEstimate(long bitsPerSecond) {
        bitrateEstimate = bitsPerSecond;
    }
}
