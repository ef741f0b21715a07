package com.obnozo.dkids.brightcove;

import android.app.Activity;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.conviva.api.Client;
import com.conviva.api.player.PlayerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConvivaTrackerTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final BrightcoveExoPlayerVideoView view = new BrightcoveExoPlayerVideoView(activity);
  private final ConvivaTracker tracker;

  public ConvivaTrackerTest() {
    view.finishInitialization();
    ConvivaTracker.Config config = new ConvivaTracker.Config();
    config.viewerId = "viewer-7";
    tracker = new ConvivaTracker(activity, config);
  }

  @Test
  public void aSessionOpensStartsReportsAndEnds() {
    Map<String, Object> metadata = new HashMap<>();
    metadata.put("assetName", "Intro");
    metadata.put("season", 2.0);
    tracker.didRequestVideo(view, "r1", metadata);
    Client.Session session = tracker.mClient.getSessions().get(0);
    assertEquals("Intro", session.getMetadata().assetName);
    assertEquals("viewer-7", session.getMetadata().viewerId);
    assertEquals("2.0", session.getMetadata().custom.get("season"));
    assertNull(session.getPlayer());

    tracker.willStartSession(view);
    PlayerStateManager state = session.getPlayer();
    assertNotNull(state);
    tracker.didSelectSource(view, new Source("https://a/v.mpd", DeliveryType.DASH));
    assertEquals("https://a/v.mpd", session.getMetadata().streamUrl);
    tracker.didUpdateBitRate(view, 1200000);
    assertEquals(1200, state.getBitrateKbps());

    tracker.didStopSession(view);
    assertTrue(session.isEnded());
    tracker.dispose();
    assertTrue(tracker.mClient == null);
  }

  @Test
  public void aFailedRequestReportsItsErrorAndEnds() {
    tracker.didRequestVideo(view, "r1", null);
    Client client = tracker.mClient;
    assertEquals("r1", client.getSessions().get(0).getMetadata().assetName);
    tracker.didFailToRequestVideo(view, "offline");
    assertEquals("[offline]", client.getSessions().get(0).getErrors().toString());
    assertTrue(client.getSessions().get(0).isEnded());
    // A new request opens a new session; dispose ends it and releases the client.
    tracker.didRequestVideo(view, "r2", null);
    tracker.dispose();
    assertTrue(client.getSessions().get(1).isEnded());
    assertTrue(client.isReleased());
  }
}
