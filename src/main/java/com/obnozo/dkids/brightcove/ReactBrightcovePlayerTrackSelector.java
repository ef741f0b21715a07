/*
 * Creates an AdaptiveTrackSelection for each track group and then sets per-track blacklist
 * durations from two settings. setStartupBitrateDurationMs and setMaxStartupBitrate only affect
 * selections created after they are called. The wrapped bandwidth meter reports NO_ESTIMATE while
 * the selection is being constructed and forwards real estimates afterwards.
 */
package com.obnozo.dkids.brightcove;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

public class ReactBrightcovePlayerTrackSelector implements TrackSelection.Factory {
  private final DummyBandwidthMeter bandwidthMeter;
  private long mBlackListDurationMs = 0;
  private int mMaxStartupBitrate = 0;

  public ReactBrightcovePlayerTrackSelector(BandwidthMeter bandwidthMeter) {
    this.bandwidthMeter = new DummyBandwidthMeter(bandwidthMeter);
  }

  public void setStartupBitrateDurationMs(long ms) {
    this.mBlackListDurationMs = ms;
  }

  public void setMaxStartupBitrate(int bitrate) {
    this.mMaxStartupBitrate = bitrate;
  }

  @Override
  public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
    // While disabled, the meter reports NO_ESTIMATE, so the selection is constructed without a
    // bandwidth estimate. The meter is re-enabled right after.
    this.bandwidthMeter.enable(false);
    // A positive duration is used, capped at 10000, and 0 falls back to 10000. For example, 3000
    // stays 3000, 20000 becomes 10000, and 0 becomes 10000.
    long maximumInitialBufferDurationMs = this.mBlackListDurationMs > 0 ? this.mBlackListDurationMs : 10000;
    maximumInitialBufferDurationMs = Math.min(maximumInitialBufferDurationMs, 10000);

    AdaptiveTrackSelection selection = new AdaptiveTrackSelection(
      group,
      tracks,
      this.bandwidthMeter,
      /* maxInitialBitrate= */ 0,
      /* minDurationForQualityIncreaseMs= */ maximumInitialBufferDurationMs,
      /* maxDurationForQualityDecreaseMs= */ 25000,
      /* minDurationToRetainAfterDiscardMs= */ 25000,
      /* bandwidthFraction= */ 0.75f,
      /* bufferedFractionToLiveEdgeForQualityIncrease= */ 0.75f,
      /* minTimeBetweenBufferReevaluationMs= */ 2000,
      Clock.DEFAULT
    );
    this.bandwidthMeter.enable(true);

    final int length = selection.length();
    int lowestEnabledBitrate = Integer.MAX_VALUE;
    int lowestEnabledBitrateTrackIdx = -1;
    for (int i = 0; i < length; i++) {
      Format format = selection.getFormat(i);
      if (format.bitrate < lowestEnabledBitrate) {
        lowestEnabledBitrate = format.bitrate;
        lowestEnabledBitrateTrackIdx = i;
      }
      // Tracks at or below the startup cap get duration 0, and higher tracks get
      // mBlackListDurationMs. With a cap of 500000 and a duration of 5000, tracks of 300000,
      // 800000 and 2000000 bps get 0, 5000 and 5000.
      if (format.bitrate <= this.mMaxStartupBitrate) {
        selection.blacklist(i, 0);
        continue;
      }
      selection.blacklist(i, this.mBlackListDurationMs);
    }
    // The lowest-bitrate track is given a second blacklist call with duration 0, made after the
    // loop; the -1 check covers a selection with no tracks.
    if (lowestEnabledBitrateTrackIdx != -1) {
      selection.blacklist(lowestEnabledBitrateTrackIdx, 0);
    }
    return selection;
  }

  class DummyBandwidthMeter implements BandwidthMeter {
    private BandwidthMeter mBandwidthMeter;
    /**
     * Starts disabled, so estimates are NO_ESTIMATE until the first createTrackSelection returns.
     */
    private boolean mDisabled = true;

    DummyBandwidthMeter(BandwidthMeter bandwidthMeter) {
      this.mBandwidthMeter = bandwidthMeter;
    }

    public void enable(boolean enable) {
      this.mDisabled = !enable;
    }

    @Override
    public long getBitrateEstimate() {
      return this.mDisabled ? NO_ESTIMATE : this.mBandwidthMeter.getBitrateEstimate();
    }
  }
}
