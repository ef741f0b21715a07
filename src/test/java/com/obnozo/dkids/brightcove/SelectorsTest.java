/*
 * Checks the player's source selector and its adaptive track selector on their own. Videos are
 * built from minimal JSON, and track selections from formats that differ only in bitrate, so each
 * case isolates one selection rule.
 */
package com.obnozo.dkids.brightcove;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.edge.VideoParser;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Video;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {
  private final ReactBrightcovePlayerSourceSelector sourceSelector = new ReactBrightcovePlayerSourceSelector(new EventEmitterImpl());
  private final ReactBrightcovePlayerTrackSelector trackSelector = new ReactBrightcovePlayerTrackSelector(new DefaultBandwidthMeter());

  /**
   * Takes URL and type in pairs; with no arguments the video has no sources.
   */
  private static Video video(String... sources) throws Exception {
    StringBuilder json = new StringBuilder("{\"id\":\"1\",\"sources\":[");
    for (int i = 0; i < sources.length; i += 2) {
      json.append(i > 0 ? "," : "").append("{\"src\":\"").append(sources[i]).append("\",\"type\":\"").append(sources[i + 1]).append("\"}");
    }
    return VideoParser.buildVideoFromJSON(new JSONObject(json.append("]}").toString()), new EventEmitterImpl());
  }

  @Test
  public void sourceSelectorTakesDashWithoutHttpsAndElseTheDefault() throws Exception {
    String dash = "application/dash+xml";
    String hls = "application/x-mpegURL";
    // DASH wins even over http, though an https HLS source is offered.
    assertEquals("http://a/v.mpd", sourceSelector.selectSource(video("http://a/v.mpd", dash, "https://a/v.m3u8", hls)).getUrl());
    // Without DASH the default selection decides.
    assertEquals("https://a/v.m3u8", sourceSelector.selectSource(video("https://a/v.m3u8", hls)).getUrl());
  }

  @Test(expected = NoSourceFoundException.class)
  public void sourceSelectorThrowsWithoutSources() throws Exception {
    sourceSelector.selectSource(video());
  }

  private AdaptiveTrackSelection select(int... bitrates) {
    Format[] formats = new Format[bitrates.length];
    // Every track in the group is offered, in the order the bitrates are given.
    int[] tracks = new int[bitrates.length];
    for (int i = 0; i < bitrates.length; i++) {
      formats[i] = Format.createVideoContainerFormat("f" + i, MimeTypes.VIDEO_MP4, null, null, bitrates[i], 0, 0, 25f, null, 0);
      tracks[i] = i;
    }
    return (AdaptiveTrackSelection) trackSelector.createTrackSelection(new TrackGroup(formats), tracks);
  }

  @Test
  public void startupDurationDefaultsTo10sAndIsCapped() {
    // Without a setting, the hold before quality may rise is 10000 ms.
    assertEquals(10000, select(1000).getMinDurationForQualityIncreaseMs());
    trackSelector.setStartupBitrateDurationMs(30000);
    // A request for 30000 ms still gives 10000 ms.
    assertEquals(10000, select(1000).getMinDurationForQualityIncreaseMs());
  }

  @Test
  public void tracksAboveTheStartupCapAreHeldBackButTheLowestStaysOpen() {
    trackSelector.setStartupBitrateDurationMs(4000);
    trackSelector.setMaxStartupBitrate(800000);
    AdaptiveTrackSelection selection = select(3000000, 800000, 400000);
    long now = android.os.SystemClock.elapsedRealtime();
    // 3,000,000 is above the 800,000 cap, so it is held back at start.
    assertTrue(selection.isBlacklisted(0, now));
    // A track equal to the cap stays open.
    assertFalse(selection.isBlacklisted(1, now));
    assertFalse(selection.isBlacklisted(2, now));
    // After the 4000 ms startup period the hold lifts.
    assertFalse(selection.isBlacklisted(0, now + 4001));

    trackSelector.setMaxStartupBitrate(0);
    selection = select(3000000, 800000);
    // A cap of 0 puts every track above it, but the lowest, 800,000 at index 1, stays open.
    assertTrue(selection.isBlacklisted(0, now));
    assertFalse(selection.isBlacklisted(1, now));
  }
}
