// Stand-in for ExoPlayer 2.7/2.8 (served 2.14+ has another API): plain, only the members this project uses.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

/**
 * Keeps the selected tracks' formats (in the order given) and a blacklist end time per track.
 * No bandwidth adaptation is done here.
 */
public class AdaptiveTrackSelection implements TrackSelection {
    private final Format[] formats;
    private final long[] blacklistUntilTimes;
    private final long minDurationForQualityIncreaseMs;
    private final Clock clock;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter,
            int maxInitialBitrate, long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs,
            long minDurationToRetainAfterDiscardMs, float bandwidthFraction,
            float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs,
            Clock clock) {
        // ExoPlayer's BaseTrackSelection sorts these by decreasing bitrate, so an index there can
        // name another format than here.
        formats = new Format[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            formats[i] = group.getFormat(tracks[i]);
        }
        blacklistUntilTimes = new long[tracks.length];
        this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
        this.clock = clock;
    }

    @Override
    public int length() {
        return formats.length;
    }

    @Override
    public Format getFormat(int index) {
        return formats[index];
    }

    /**
     * Sets the track's blacklist end to now + duration (0 reopens it). Refused, returning false, when
     * a positive duration would leave no other track open.
     */
    public boolean blacklist(int index, long blacklistDurationMs) {
        long nowMs = clock.elapsedRealtime();
        if (blacklistDurationMs > 0) {
            boolean otherOpen = false;
            for (int i = 0; i < formats.length && !otherOpen; i++) {
                otherOpen = i != index && !isBlacklisted(i, nowMs);
            }
            if (!otherOpen) {
                return false;
            }
        }
        // Overwrites the end time; ExoPlayer keeps the later of the old and new ends, so a
        // blacklist is never shortened there.
        blacklistUntilTimes[index] = nowMs + blacklistDurationMs;
        return true;
    }

    public boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }

    public long getMinDurationForQualityIncreaseMs() {
        return minDurationForQualityIncreaseMs;
    }
}
