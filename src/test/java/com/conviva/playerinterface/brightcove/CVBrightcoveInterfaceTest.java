/*
 * Feeds Brightcove player events into a CVBrightcoveInterface bound to a real
 * ReactBrightcovePlayer view, and checks the Conviva PlayerStateManager it updates. States tied to
 * events come straight from the emitted events. PLAYING and BUFFERING come from a timed playhead
 * poll, which needs real time to pass and the main looper to run between emits.
 */
package com.conviva.playerinterface.brightcove;

import android.view.ViewGroup;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveVideoView;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.player.PlayerStateManager.PlayerState;
import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.obnozo.dkids.example.ReactHost.map;
import static com.obnozo.dkids.example.ReactHost.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CVBrightcoveInterfaceTest {
  // The player that ReactBrightcovePlayer makes, and hands to Conviva when it tracks.
  private final BrightcoveVideoView view = (BrightcoveVideoView) ((ViewGroup) new ReactHost()
      .createView("RNBrightcovePlayer", map())).getChildAt(0);
  private final EventEmitter emitter = view.getEventEmitter();
  private final PlayerStateManager state = new PlayerStateManager();
  /**
   * Built after the view and emitter, so its listeners are in place before any test emits.
   */
  private final CVBrightcoveInterface playerInterface = new CVBrightcoveInterface(state, view, "1.0");

  @Test
  public void playerEventsBecomeConvivaStates() {
    // Loading a source reports BUFFERING before the playhead has moved at all.
    emitter.emit("setSource");
    assertEquals(PlayerState.BUFFERING, state.getPlayerState());
    emitter.emit("didPause");
    assertEquals(PlayerState.PAUSED, state.getPlayerState());
    emitter.emit("completed");
    assertEquals(PlayerState.STOPPED, state.getPlayerState());
    // A pause after the end keeps it stopped.
    emitter.emit("didPause");
    assertEquals(PlayerState.STOPPED, state.getPlayerState());
    // A replay ends that, so its pause is reported.
    emitter.emit("didPlay");
    emitter.emit("didPause");
    assertEquals(PlayerState.PAUSED, state.getPlayerState());
    emitter.emit("sourceNotFound");
    // Errors are recorded under the event's name.
    assertEquals("[sourceNotFound]", state.getErrors().toString());
    emitter.emit("videoSizeKnown", props("width", 1280));
    assertEquals(1280, state.getVideoWidth());
  }

  @Test
  public void thePlayheadPollReportsPlayingBufferingDurationAndSeeks() throws Exception {
    emitter.emit("seekTo");
    // A seekTo before playback has started does not mark the state as seeking; compare the seekTo
    // at the end.
    assertFalse(state.isSeeking());
    emitter.emit("videoDurationChanged", props("duration", 125000));
    view.add(com.brightcove.player.model.Video.createVideo("file:///android_asset/intro.mp4"));
    ShadowLooper.idleMainLooper();
    view.start();
    // Positions 1000, 1500 and 2000 ms, each followed by 650 ms of real time and 200 ms of looper
    // time, so every poll finds the playhead moved and reports PLAYING.
    for (int position = 1000; position <= 2000; position += 500) {
      emitter.emit("progress", props("playheadPosition", position));
      Thread.sleep(650);
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
    assertEquals(PlayerState.PLAYING, state.getPlayerState());
    // The duration event gives milliseconds; 125000 is reported as 125 seconds.
    assertEquals(125, state.getDuration());
    // With no further progress event, the next poll finds the playhead unchanged and reports
    // BUFFERING.
    Thread.sleep(650);
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    assertEquals(PlayerState.BUFFERING, state.getPlayerState());

    emitter.emit("seekTo");
    assertTrue(state.isSeeking());
    emitter.emit("didSeekTo");
    assertFalse(state.isSeeking());
  }
}
