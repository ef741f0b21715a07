// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2.upstream;

/** Reports NO_ESTIMATE. */
public class DefaultBandwidthMeter implements BandwidthMeter {
    @Override
    public long getBitrateEstimate() {
        // ExoPlayer's estimates from measured transfers once it has samples.
        return NO_ESTIMATE;
    }
}
