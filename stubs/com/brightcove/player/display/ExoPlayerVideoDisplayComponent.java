// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.display;

import com.brightcove.player.event.EventEmitter;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** ExoPlayer renderer stand-in: keeps its settings, has no ExoPlayer instance. */
public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(TimeRange availableRange);
    }

    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private DefaultTrackSelector trackSelector;
    private int peakBitrate;
    private InfoListener debugListener;

    public ExoPlayerVideoDisplayComponent(EventEmitter eventEmitter) {
        super(eventEmitter);
    }

    public DefaultBandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    public void setTrackSelector(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public void setPeakBitrate(int peakBitrate) {
        this.peakBitrate = peakBitrate;
    }

    public int getPeakBitrate() {
        return peakBitrate;
    }

    public ExoPlayer getExoPlayer() {
        return null;
    }

    /**
     * The listener is only stored here and never called; the SDK reports format, load, bandwidth
     * and decoder events to it.
     */
    public void setDebugListener(InfoListener debugListener) {
        this.debugListener = debugListener;
    }
}
