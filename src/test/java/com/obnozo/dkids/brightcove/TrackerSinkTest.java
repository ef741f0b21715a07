/*
 * Checks how TrackerSink forwards a video's session events to its trackers, using a Recorder that
 * logs each call as text. Events count only while a request is open. A tracker added late is
 * replayed the current session's state.
 */
package com.obnozo.dkids.brightcove;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackerSinkTest {
  private final BrightcoveVideoView view = new BrightcoveVideoView(RuntimeEnvironment.getApplication());
  private final TrackerSink sink = new TrackerSink();

  /** Writes down each call it gets. */
  static class Recorder implements Tracker {
    final List<String> calls = new ArrayList<>();

    public void didRequestVideo(BrightcoveVideoView view, String requestId, Map<String, Object> metadata) {
      calls.add("request " + requestId + " " + metadata);
    }

    public void didFailToRequestVideo(BrightcoveVideoView view, String error) {
      calls.add("fail " + error);
    }

    public void willStartSession(BrightcoveVideoView view) {
      calls.add("start");
    }

    public void didSelectSource(BrightcoveVideoView view, Source source) {
      calls.add("source " + source.getUrl());
    }

    public void didUpdateBitRate(BrightcoveVideoView view, int bitrate) {
      calls.add("bitrate " + bitrate);
    }

    public void didStopSession(BrightcoveVideoView view) {
      calls.add("stop");
    }
  }

  @Test
  public void aLateTrackerCatchesUpWithoutBitrates() {
    // Builds a session with a request, a start, a source and a bitrate before any tracker exists.
    sink.didRequestVideo(view, "r1", null);
    sink.willStartSession(view);
    sink.didSelectSource(view, new Source("https://a/v.mpd", DeliveryType.DASH));
    sink.didUpdateBitRate(view, 800000);
    Recorder late = new Recorder();
    sink.addTracker(late);
    // Adding the same tracker twice replays the session only once.
    sink.addTracker(late);
    // The replay skips the bitrate.
    assertEquals("[request r1 null, start, source https://a/v.mpd]", late.calls.toString());
    sink.removeTracker(late);
    // Removal sends stop to the removed tracker as its fourth call.
    assertEquals("stop", late.calls.get(3));
  }

  @Test
  public void eventsWithoutARequestAreDropped() {
    Recorder tracker = new Recorder();
    sink.addTracker(tracker);
    sink.willStartSession(view);
    sink.didSelectSource(view, new Source("https://a/v.mpd", DeliveryType.DASH));
    sink.didUpdateBitRate(view, 800000);
    sink.didFailToRequestVideo(view, "gone");
    // With no request open, every event is dropped, the failure included.
    assertEquals("[]", tracker.calls.toString());

    sink.didRequestVideo(view, "r1", null);
    sink.didRequestVideo(view, "r2", null);
    sink.didFailToRequestVideo(view, "offline");
    sink.willStartSession(view);
    // A second request stops the first before it starts; the failure then ends r2, so the later
    // start is dropped.
    assertEquals("[request r1 null, stop, request r2 null, fail offline]", tracker.calls.toString());
  }
}
