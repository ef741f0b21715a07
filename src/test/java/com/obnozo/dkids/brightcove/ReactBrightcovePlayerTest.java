/*
 * Drives ReactBrightcovePlayer through its view manager on a React host. Props are set with
 * updateProperties, and emitting on the wrapped BrightcoveVideoView's emitter imitates the
 * renderer. Each test checks the events the view sends to JavaScript and the sources it selects.
 * The tests cover each kind of video request, playback events, layout and touch props, bitrate
 * limits, Conviva sessions and the host's lifecycle.
 */
package com.obnozo.dkids.brightcove;

import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.OfflineCatalog;
import com.brightcove.player.edge.VideoParser;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.view.BrightcoveVideoView;
import com.conviva.api.Client;
import com.facebook.react.bridge.WritableMap;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.obnozo.dkids.example.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.obnozo.dkids.example.DKidsExample.VIDEO_JSON;
import static com.obnozo.dkids.example.DKidsExample.convivaClient;
import static com.obnozo.dkids.example.ReactHost.array;
import static com.obnozo.dkids.example.ReactHost.map;
import static com.obnozo.dkids.example.ReactHost.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReactBrightcovePlayerTest {
  private final ReactHost host = new ReactHost();
  private final ReactBrightcovePlayerManager manager = (ReactBrightcovePlayerManager) host.manager("RNBrightcovePlayer");
  private final ReactBrightcovePlayer player = (ReactBrightcovePlayer) host.createView("RNBrightcovePlayer", map());
  /**
   * The player's first child is its video view; views added through the manager come after it.
   */
  private final BrightcoveVideoView videoView = (BrightcoveVideoView) player.getChildAt(0);
  private final EventEmitter renderer = videoView.getEventEmitter();
  private final List<String> selected = new ArrayList<>();

  @Before
  public void listen() {
    // Records each source the player chooses, in order.
    renderer.on("didSelectSource", event -> selected.add(event.getProperty("source").toString()));
  }

  private void set(WritableMap props) {
    manager.updateProperties(player, props);
    // Runs the work the player posts to the main thread, so its events are in place before the
    // checks.
    ShadowLooper.idleMainLooper();
  }

  private List<String> events() {
    // Events sent by the first view the host created.
    return host.viewEvents(0);
  }

  private static Format format(int bitrate) {
    // Only the bitrate varies; the other fields are fixed.
    return Format.createVideoContainerFormat("v", "video/mp4", null, null, bitrate, 1280, 720, 25f, null, 0);
  }

  @Test
  public void aBundledVideoPlaysWithItsPosterFromTheCache() throws Exception {
    set(map("video", map("source", "intro.mp4", "poster", "poster.png")));
    // The still is set before the video, and each is reported once.
    assertEquals("[onVideoStillSet {}, onVideoSet {}]", events().toString());
    assertEquals("[file:///android_asset/intro.mp4]", selected.toString());
    // The poster is copied into the cache directory with its data.
    assertTrue(new File(host.activity.getCacheDir(), "poster.png").length() > 0);
    // A poster named with a space, already in the cache, is shown from its file URI.
    Files.copy(new File(host.activity.getCacheDir(), "poster.png").toPath(),
        new File(host.activity.getCacheDir(), "my poster.png").toPath());
    set(map("video", map("source", "intro.mp4", "poster", "my poster.png")));
    assertEquals("[onVideoStillSet {}, onVideoSet {}, onVideoStillSet {}, onVideoSet {}]", events().toString());
  }

  @Test
  public void playbackJsonPlaysItsHttpsDashSourceAndBadJsonFails() {
    set(map("video", map("playbackJson", VIDEO_JSON)));
    // The DASH source over https is chosen from the playback JSON.
    assertEquals("[https://cdn.example/intro.mpd]", selected.toString());
    set(map("video", map("playbackJson", "{")));
    // Unparsable JSON is reported as noPlayableSources, with the code repeated at the start of the
    // description.
    assertEquals("onVideoError {code=noPlayableSources, description=noPlayableSources Failed to parse json}",
        events().get(events().size() - 1));
  }

  @Test
  public void anOfflineTokenPlaysTheDownloadedVideo() throws Exception {
    WritableMap auth = map("accountId", "1001", "policyKey", "pk-1", "offlineToken", "7001");
    set(map("video", map("playbackAuth", auth)));
    // Storage is not yet mounted here, so an offline token fails before any lookup.
    assertEquals("[onVideoError {code=storageError, description=storageError Storage not mounted for offline video request}]",
        events().toString());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    set(map("video", map("playbackAuth", auth)));
    // With storage mounted but nothing downloaded, the token finds no video.
    assertEquals("onVideoError {code=noPlayableSources, description=noPlayableSources Offline video not found}",
        events().get(1));
    OfflineCatalog store = new OfflineCatalog(host.application, new EventEmitterImpl(), "1001", "pk-1");
    // Plants a rental license for 7001, made by renaming the video's id in the JSON, that is valid
    // for one minute.
    store.requestRentalLicense(VideoParser.buildVideoFromJSON(new JSONObject(VIDEO_JSON.replace("6001", "7001")),
        new EventEmitterImpl()), new Date(System.currentTimeMillis() + 60000), 60000, event -> { });
    set(map("video", map("playbackAuth", auth)));
    // Now the stored video plays from its DASH source.
    assertEquals("[https://cdn.example/intro.mpd]", selected.toString());
    // Removed so the stored video does not carry over into other tests.
    store.deleteVideo("7001");
  }

  @Test
  public void theVideoPropsKeysWinInOrderAndAnUnknownRequestFails() {
    set(map("video", map("playbackJson", VIDEO_JSON, "source", "intro.mp4")));
    // source wins over playbackJson when both are given.
    assertEquals("[file:///android_asset/intro.mp4]", selected.toString());
    set(map("video", map("playbackJson", "{", "playbackAuth", map("accountId", "1001", "policyKey", "pk-1",
        "referenceId", "intro", "jwtAuth", ""))));
    // The answer is requestError, not the parse failure seen with playbackJson alone, so
    // playbackJson did not decide this request.
    assertEquals("onVideoError {code=requestError, description=unknown video request type}", events().get(events().size() - 1));
    // An empty url leaves the view as it is; removing the prop clears the video.
    int seen = events().size();
    set(map("video", map("source", "")));
    assertEquals(seen, events().size());
    // The earlier video is still loaded.
    assertTrue(videoView.getCurrentVideo() != null);
    set(map("video", null));
    assertEquals(null, videoView.getCurrentVideo());
  }

  @Test
  public void playSeekAndTheRenderersEventsReachJavaScript() {
    set(map("play", true, "video", map("source", "intro.mp4")));
    // play together with a source starts playback in the same update.
    assertTrue(videoView.isPlaying());
    set(map("seek", 2.5));
    // seek is in seconds, so 2.5 becomes 2500 ms.
    assertEquals(2500, videoView.getCurrentPosition());
    renderer.emit("videoDurationChanged", props("duration", 90500));
    // A negative duration is not passed on; only 90500 ms appears, as 90.5 s.
    renderer.emit("videoDurationChanged", props("duration", -1));
    renderer.emit("bufferingStarted");
    // A repeated buffering start is reported only once.
    renderer.emit("bufferingStarted");
    renderer.emit("progress", props("playheadPosition", 1500));
    // A 403 wrapped in a playback exception becomes responseUnauthorized, naming the URL.
    Map<String, Object> forbidden = props("error", ExoPlaybackException.createForSource(new HttpDataSource
        .InvalidResponseCodeException(403, null, new DataSpec(Uri.parse("https://a/v.mpd")))));
    renderer.emit("error", forbidden);
    // A 500 that is not wrapped that way maps to unknown with No message.
    renderer.emit("error", props("error", new HttpDataSource.InvalidResponseCodeException(500, null,
        new DataSpec(Uri.parse("https://a/v.mpd")))));
    // A plain errorMessage becomes loadFailed with that text.
    renderer.emit("error", props("errorMessage", "onLoadError"));
    // Completion sends onEnd and then a pause.
    renderer.emit("completed", props("video", videoView.getCurrentVideo()));
    ShadowLooper.idleMainLooper();
    assertEquals("[onVideoSet {}, onPlaybackChange {paused=false}, onDurationChange {duration=90.5}, "
        + "onBufferingChange {buffering=true}, onProgressChange {progress=1.5}, "
        + "onVideoError {code=responseUnauthorized, description=unauthorized to view https://a/v.mpd}, "
        + "onVideoError {code=unknown, description=No message}, onVideoError {code=loadFailed, description=onLoadError}, "
        + "onEnd {}, onPlaybackChange {paused=true}]", events().toString());
  }

  @Test
  public void displayProps() {
    View child = new View(host.activity);
    manager.addView(player, child, 0);
    // The child is at index 1 in the player, but at index 0 with a count of 1 through the manager,
    // which leaves out the video view.
    assertEquals(1, player.indexOfChild(child));
    assertEquals(child, manager.getChildAt(player, 0));
    assertEquals(1, manager.getChildCount(player));

    set(map("fillMode", "cover", "borderRadius", 12));
    // Laid out with no width and not fullscreen, the video gets no width either.
    ReactHost.layout(player, 0, 800);
    assertEquals(0, videoView.getWidth());
    ReactHost.layout(player, 1600, 800);
    // A size without a height is ignored.
    renderer.emit("videoSizeKnown", props("width", 1920));
    renderer.emit("videoSizeKnown", props("width", 1920, "height", 1080));
    ShadowLooper.idleMainLooper();
    // Cover scales 1920x1080 by max(1600/1920, 800/1080) = 0.833, giving 1600x900, and centers it,
    // so the top is (800 - 900) / 2 = -50.
    assertEquals("0,-50 1600x900", videoView.getLeft() + "," + videoView.getTop() + " " + videoView.getWidth() + "x" + videoView.getHeight());
    // The border radius clips the player to its outline.
    assertTrue(player.getClipToOutline());
    set(map("fillMode", "contain"));
    ReactHost.layout(player, 1600, 800);
    // With contain, the video view fills the player's box.
    assertEquals("0,0 1600x800", videoView.getLeft() + "," + videoView.getTop() + " " + videoView.getWidth() + "x" + videoView.getHeight());

    set(map("hidden", true));
    assertEquals(View.INVISIBLE, videoView.getVisibility());
    // Hiding the video also turns clipping off.
    assertFalse(player.getClipToOutline());
    set(map("hidden", false, "fullscreen", true));
    // Fullscreen keeps clipping off.
    assertFalse(player.getClipToOutline());

    MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    set(map("pointerEvents", "box-none"));
    // box-none lets the touch through instead of handling it.
    assertFalse(player.onTouchEvent(down));
    set(map("pointerEvents", "none"));
    // none takes the touch away from the children.
    assertTrue(player.onInterceptTouchEvent(down));
    set(map("pointerEvents", null));
    assertTrue(player.onTouchEvent(down));
    // With no pointerEvents, the player handles the touch and sends onTap.
    assertEquals("onTap {}", events().get(events().size() - 1));
  }

  @Test
  public void bitratePropsSteerTheRenderersTrackSelection() {
    set(map("peakBitrate", 3000000, "startupBitrateDurationMs", 4000, "maxStartupBitrate", 800000));
    ExoPlayerVideoDisplayComponent display = (ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay();
    // The peak bitrate is passed straight to the display.
    assertEquals(3000000, display.getPeakBitrate());
    AdaptiveTrackSelection selection = (AdaptiveTrackSelection) display.getTrackSelector().getTrackSelectionFactory()
        .createTrackSelection(new TrackGroup(format(400000), format(3000000)), 0, 1);
    // The startup duration reaches the track selector that the display builds.
    assertEquals(4000, selection.getMinDurationForQualityIncreaseMs());
    long now = SystemClock.elapsedRealtime();
    assertFalse(selection.isBlacklisted(0, now));
    // At start, the 3,000,000 track is above the 800,000 cap and held back; the 400,000 track is
    // not.
    assertTrue(selection.isBlacklisted(1, now));
  }

  @Test
  public void aTrackedRequestOpensAndEndsAConvivaSession() throws Exception {
    set(map("conviva", map("viewerId", "viewer-7"), "videoRequest", map("requestId", "r1", "shouldTrack", true,
        "metadata", map("assetName", "Intro", "season", 2)), "play", true, "video", map("playbackJson", VIDEO_JSON,
        "requestId", "r1")));
    // The video joins the tracked request through its requestId r1.
    Client client = convivaClient(player);
    Client.Session session = client.getSessions().get(0);
    // The stream URL is the source the player chose.
    assertEquals("Intro viewer-7 https://cdn.example/intro.mpd", session.getMetadata().assetName + " "
        + session.getMetadata().viewerId + " " + session.getMetadata().streamUrl);
    // The integer 2 comes back as the string 2.0.
    assertEquals("2.0", session.getMetadata().custom.get("season"));
    assertTrue(session.getPlayer() != null);
    renderer.emit("renditionChanged", props("exoplayerFormat", format(1200000)));
    // The new rendition's 1,200,000 bps is reported as 1200 kbps.
    assertEquals(1200, session.getPlayer().getBitrateKbps());

    set(map("videoRequest", map("requestId", "r2", "shouldTrack", true)));
    // A new tracked request ends the session before it.
    assertTrue(session.isEnded());
    set(map("videoRequestError", map("requestId", "r2", "error", "geo blocked")));
    // Without an asset name in its metadata, a session is named after its request id.
    assertEquals("r2", client.getSessions().get(1).getMetadata().assetName);
    // The request error goes to the r2 session.
    assertEquals("[geo blocked]", client.getSessions().get(1).getErrors().toString());
    manager.onDropViewInstance(player);
    // Dropping the view releases the Conviva client.
    assertTrue(client.isReleased());
  }

  @Test
  public void theHostsPauseResumeAndDestroyReachThePlayerAndBilling() throws Exception {
    set(map("conviva", map("viewerId", "viewer-7"), "videoRequest", map("requestId", "r1", "shouldTrack", true),
        "play", true, "video", map("source", "intro.mp4", "requestId", "r1")));
    Client client = convivaClient(player);
    host.context.onHostPause();
    ShadowLooper.idleMainLooper();
    // Pausing the host pauses playback, tells JavaScript and ends the session.
    assertFalse(videoView.isPlaying());
    assertEquals("onPlaybackChange {paused=true}", events().get(events().size() - 1));
    assertTrue(client.getSessions().get(0).isEnded());
    host.resume();
    ShadowLooper.idleMainLooper();
    // Resuming plays again and opens a second session.
    assertTrue(videoView.isPlaying());
    assertFalse(client.getSessions().get(1).isEnded());

    // Destroyed, then made again on the same context: billing's next request connects anew.
    host.context.onHostDestroy();
    assertEquals(null, videoView.getCurrentVideo());
    host.resume();
    // loadProducts answers with a null error and an empty list.
    assertEquals("[null, []]", host.callback("RNPurchases", "loadProducts", array("aa_monthly_subscription_01")).toString());
    host.call("RNPurchases", "restorePurchases");
    // restorePurchases reports complete as its last JavaScript event.
    assertTrue(host.jsCalls().toString(), host.jsCalls().get(host.jsCalls().size() - 1).contains("PurchasesRestored, {status=complete"));
  }
}
