/*
 * Drives every module and view manager that DKidsPackage builds through one ReactHost, as a
 * numbered run of jobs, and prints each answer so that a run reads as a transcript. Module methods
 * are called by name with a promise or callback appended, view props go through the view manager,
 * and player events are emitted directly on the video view's EventEmitter, where only a renderer
 * would send them. All state lives in the single host, so the jobs must run in order and each
 * later job sees what earlier ones left behind. Job 22 uses the id of the video downloaded in job
 * 16 as its offline token, so offline() runs before player().
 */
package com.obnozo.dkids.example;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.PlaybackApiServer;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveVideoView;
import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.player.PlayerStateManager;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewGroupManager;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static com.obnozo.dkids.example.ReactHost.array;
import static com.obnozo.dkids.example.ReactHost.map;
import static com.obnozo.dkids.example.ReactHost.props;

/**
 * The example: React Native's part for each job, printing what comes back. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DKidsExample {
  /** The example's video, as the Playback API gives it: "intro" may be downloaded. */
  public static final String VIDEO_ID = "6001";
  /**
   * Two DASH sources with the same path, one over http and one over https, plus one HLS source, so
   * job 21's selected-source print shows which one the player picks; offline_enabled is true and
   * duration is 90500.
   */
  public static final String VIDEO_JSON = "{\"id\":\"" + VIDEO_ID + "\",\"name\":\"Intro\","
      + "\"reference_id\":\"intro\",\"offline_enabled\":true,\"duration\":90500,"
      + "\"poster\":\"https://cdn.example/intro.jpg\",\"sources\":["
      + "{\"src\":\"http://cdn.example/intro.mpd\",\"type\":\"application/dash+xml\"},"
      + "{\"src\":\"https://cdn.example/intro.mpd\",\"type\":\"application/dash+xml\"},"
      + "{\"src\":\"https://cdn.example/intro.m3u8\",\"type\":\"application/x-mpegURL\"}]}";
  /**
   * One host for the whole run: modules and managers are built once, and recorded JavaScript calls
   * keep accumulating across jobs.
   */
  private final ReactHost host = new ReactHost();

  private static void print(String job, Object result) {
    // Maps are copied into a TreeMap so their keys print sorted and in the same order on every
    // run.
    if (result instanceof Map) {
      Map<String, Object> shown = new TreeMap<>((Map<String, Object>) result);
      // Object[] values become lists so their elements print, rather than an array identity.
      shown.replaceAll((key, value) -> value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
      result = shown;
    }
    System.out.println(job + ": " + result);
  }

  @Test
  public void run() throws Exception {
    // Job 0 prints the module count, then the module names and view manager names in the order
    // DKidsPackage adds them.
    print("0 modules", host.modules.size() + " " + names());
    // Resuming before any job hands the activity to the React context, so modules that need a
    // current activity find one.
    host.resume();

    print("1 DKidsConfig constants", host.constants("DKidsConfig"));
    print("2 RNDeviceInfo constants", host.constants("RNDeviceInfo"));
    print("3 fetchTrackerIds", host.promise("RNDeviceInfo", "fetchTrackerIds"));
    print("4 getIPAddress", host.promise("RNDeviceInfo", "getIPAddress"));
    // 4.99f is a Float and is passed as it stands, so it must match the method's parameter type
    // through reflection; the second call passes the unknown code XYZ to show the answer for a bad
    // code.
    print("5 getCurrency(4.99, EUR)", host.promise("RNDeviceInfo", "getCurrency", 4.99f, "EUR"));
    print("5 getCurrency(4.99, XYZ)", host.promise("RNDeviceInfo", "getCurrency", 4.99f, "XYZ"));
    print("6 getDate(0)", host.promise("RNDeviceInfo", "getDate", 0f));

    print("7 sendEvent", host.promise("RNNewRelic", "sendEvent", "Playback", "start", map("videoId", "v1")));
    // A null reaches the method as the attributes argument, which shows how it copes with no map.
    print("7 sendEvent(null attributes)", host.promise("RNNewRelic", "sendEvent", "Playback", "start", null));
    Object interaction = host.promise("RNNewRelic", "startInteraction", "browse");
    print("8 startInteraction", interaction);
    // The promise answer prints as "resolve: <id>"; stripping the prefix gives endInteraction the
    // bare id. If no answer came, await returned null and the string "null" is passed.
    host.call("RNNewRelic", "endInteraction", String.valueOf(interaction).replace("resolve: ", ""));
    host.call("RNNewRelic", "setAttribute", "profile", "kid");
    host.call("RNNewRelic", "removeAttribute", "profile");
    print("9 setAttribute/removeAttribute", "done");

    // The colours are ARGB ints for opaque red and blue; 0xFFFF0000 is a negative int, so array()
    // sends it as -65536.0.
    View linear = host.createView("BVLinearGradient", map(
        "colors", array(0xFFFF0000, 0xFF0000FF), "locations", array(0, 1),
        "startPoint", map("x", 0, "y", 0), "endPoint", map("x", 1, "y", 0), "borderRadius", 8));
    // Samples the drawing at 200x100 at (100,50) and (199,50).
    print("10 BVLinearGradient pixels (left, right)", pixels(linear));
    View radial = host.createView("BVRadialGradient", map(
        "colors", array(0xFFFFFFFF, 0xFF000000), "locations", array(0, 1),
        "startPoint", map("x", 0.5, "y", 0.5), "cssSize", "closest-side"));
    print("11 BVRadialGradient pixels (centre, edge)", pixels(radial));

    // connect runs first, so the billing calls below come after it.
    host.call("RNPurchases", "connect");
    print("12 canMakePayments", host.callback("RNPurchases", "canMakePayments"));
    print("13 loadProducts", host.callback("RNPurchases", "loadProducts", array("aa_monthly_subscription_01")));
    print("14 purchaseProduct", host.promise("RNPurchases", "purchaseProduct", "aa_monthly_subscription_01"));
    host.call("RNPurchases", "restorePurchases");
    // Prints every call handed to JavaScript so far, including those made by purchaseProduct and
    // restorePurchases.
    print("14-15 events", host.jsCalls());

    offline();
    player();
  }

  /** Jobs 16-19, against a Playback API server on this machine that serves the example's video. */
  private void offline() throws Exception {
    // The device's shared storage, where offline videos are kept, is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The local server holds VIDEO_JSON under account 1001 and policy key pk-1.
    PlaybackApiServer server = new PlaybackApiServer();
    server.addVideo("1001", "pk-1", VIDEO_JSON);
    // The server's base URL is set as a system property before the download asks for the video.
    System.setProperty("brightcove.playback.url", server.getBaseUrl());
    // Counting the recorded calls first lets the next print show only this download's events.
    int seen = host.jsCalls().size();
    print("16 download", host.callback("RNBrightcoveOfflineManager", "download",
        map("accountId", "1001", "policyKey", "pk-1", "referenceId", "intro", "jwtAuth", "")));
    // The server is stopped as soon as the download has answered, so no later job gets an answer
    // from it.
    server.stop();
    print("16 download events", host.jsCalls().subList(seen, host.jsCalls().size()));
    // No referenceId is given, which shows the callback's answer when that field is missing.
    print("16 download(no referenceId)", host.callback("RNBrightcoveOfflineManager", "download",
        map("accountId", "1001", "policyKey", "pk-1")));
    WritableMap config = map("accountId", "1001", "policyKey", "pk-1");
    print("17 getOfflineKeys", host.callback("RNBrightcoveOfflineManager", "getOfflineKeys", config));
    print("18 getInfoAndStatus", host.callback("RNBrightcoveOfflineManager", "getInfoAndStatus", config,
        array(VIDEO_ID)));
    // With a null id nothing can be deleted; the real deletion, job 19, runs in player() after job
    // 22 has played the video.
    print("19 deleteVideo(no key)", host.callback("RNBrightcoveOfflineManager", "deleteVideo", config, null));
  }

  /** Jobs 20-26: the player view, with this example as its renderer where only a renderer would act. */
  private void player() throws Exception {
    // The manager is kept so later props can be applied to the same view, as a re-render would.
    ViewManager manager = host.manager("RNBrightcovePlayer");
    ViewGroup player = (ViewGroup) host.createView("RNBrightcovePlayer", map(
        "conviva", map("viewerId", "viewer-7"), "peakBitrate", 3000000,
        "startupBitrateDurationMs", 4000, "maxStartupBitrate", 800000));
    // React Native uses a view's id as its tag, so view events from this player carry 42 as their
    // target.
    player.setId(42);
    // Assumes the manager puts the BrightcoveVideoView as the player's first child; otherwise the
    // cast fails.
    BrightcoveVideoView videoView = (BrightcoveVideoView) player.getChildAt(0);
    // Events emitted on this emitter reach the manager's listeners just as the player's own
    // renderer events would.
    EventEmitter renderer = videoView.getEventEmitter();
    renderer.on("didSelectSource", event -> print("21/22 selected source", event.getProperty("source")));

    int seen = host.jsCalls().size();
    manager.updateProperties(player, map("video", map("source", "intro.mp4", "poster", "poster.png")));
    // Each idle runs the work the prop update posted to the main looper, so its events are
    // recorded before they are read.
    idle();
    print("20 video {source, poster}", host.viewEvents(seen));

    seen = host.jsCalls().size();
    manager.updateProperties(player, map("video", map("playbackJson", VIDEO_JSON)));
    idle();
    // An unparseable playbackJson follows the valid one, so the printed events cover both
    // outcomes.
    manager.updateProperties(player, map("video", map("playbackJson", "{")));
    idle();
    print("21 video {playbackJson} events", host.viewEvents(seen));

    seen = host.jsCalls().size();
    manager.updateProperties(player, map("video", map("playbackAuth",
        map("accountId", "1001", "policyKey", "pk-1", "offlineToken", VIDEO_ID))));
    idle();
    // "unknown" names no downloaded video, unlike the offline token just before it.
    manager.updateProperties(player, map("video", map("playbackAuth",
        map("accountId", "1001", "policyKey", "pk-1", "offlineToken", "unknown"))));
    idle();
    print("22 video {playbackAuth} events", host.viewEvents(seen));
    print("19 deleteVideo", host.callback("RNBrightcoveOfflineManager", "deleteVideo",
        map("accountId", "1001", "policyKey", "pk-1"), VIDEO_ID));

    // 26: a tracked request, played; the renderer then reports playback.
    manager.updateProperties(player, map("videoRequest", map("requestId", "r1", "shouldTrack", true,
        "metadata", map("assetName", "Intro"))));
    seen = host.jsCalls().size();
    manager.updateProperties(player, map("play", true, "video", map("source", "intro.mp4", "requestId", "r1")));
    idle();
    // The client is read reflectively now and kept, so it can still be asked whether it is
    // released after the tracker lets go of it.
    Client conviva = convivaClient(player);
    renderer.emit("videoDurationChanged", props("duration", 90500));
    renderer.emit("bufferingStarted");
    renderer.emit("bufferingCompleted");
    // Emits three progress events, at playhead 1500, 2250 and 3000; between them 650 ms of
    // wall-clock time pass and the main looper's clock moves 200 ms, so work timed on either clock
    // can run.
    for (int position = 1500; position <= 3000; position += 750) {
      renderer.emit("progress", props("playheadPosition", position));
      Thread.sleep(650);
      ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
    manager.updateProperties(player, map("seek", 2.5));
    idle();
    Map<String, Object> error = props("errorMessage", "playback failed");
    // The error carries an HTTP 403 response exception for the DASH manifest as its cause.
    error.put("error", new HttpDataSource.InvalidResponseCodeException(403, null,
        new DataSpec(Uri.parse("https://cdn.example/intro.mpd"))));
    renderer.emit("error", error);
    // A second error that has only a message.
    renderer.emit("error", props("errorMessage", "onLoadError"));
    // A rendition of 1,200,000 bps at 1280x720 and 25 fps.
    renderer.emit("renditionChanged", props("exoplayerFormat", Format.createVideoContainerFormat(
        "v1", MimeTypes.VIDEO_MP4, null, null, 1200000, 1280, 720, 25f, null, 0)));
    print("23 play, seek and the renderer's events", host.viewEvents(seen));
    print("26 Conviva sessions", convivaSessions(conviva));

    seen = host.jsCalls().size();
    renderer.emit("completed", props("video", videoView.getCurrentVideo()));
    print("23 completed", host.viewEvents(seen));
    print("26 Conviva sessions after the end", convivaSessions(conviva));

    seen = host.jsCalls().size();
    // A plain child shows where the manager's addView puts React children relative to the video
    // view.
    View child = new View(host.activity);
    manager.updateProperties(player, map("fillMode", "cover", "borderRadius", 12, "pointerEvents", "box-only"));
    ((ViewGroupManager) manager).addView(player, child, 0);
    // The player is laid out at 1600x800 (2:1) and then told the video is 1920x1080 (16:9), so the
    // printed frame shows how cover fits one aspect ratio into the other.
    ReactHost.layout(player, 1600, 800);
    renderer.emit("videoSizeKnown", props("width", 1920, "height", 1080));
    idle();
    // A touch down at (10,10) shows which events pointerEvents "box-only" lets through.
    player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    print("24 cover video frame", videoView.getLeft() + "," + videoView.getTop() + " " + videoView.getWidth() + "x"
        + videoView.getHeight() + ", clipped " + player.getClipToOutline() + ", React child at "
        + player.indexOfChild(child) + ", " + host.viewEvents(seen));
    manager.updateProperties(player, map("hidden", true, "fullscreen", true));
    // Visibility prints as Android's View constant: 0 visible, 4 invisible, 8 gone.
    print("24 hidden, fullscreen", "video visibility " + videoView.getVisibility() + ", clipped " + player.getClipToOutline());

    // The cast assumes the video display is ExoPlayer's; the factory is whatever the manager
    // installed on its track selector.
    TrackSelection.Factory factory = ((ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay())
        .getTrackSelector().getTrackSelectionFactory();
    TrackSelection selection = factory.createTrackSelection(new TrackGroup(
        Format.createVideoContainerFormat("low", MimeTypes.VIDEO_MP4, null, null, 400000, 640, 360, 25f, null, 0),
        Format.createVideoContainerFormat("mid", MimeTypes.VIDEO_MP4, null, null, 800000, 960, 540, 25f, null, 0),
        Format.createVideoContainerFormat("high", MimeTypes.VIDEO_MP4, null, null, 3000000, 1920, 1080, 25f, null, 0)), 0, 1, 2);
    // elapsedRealtime is the clock that isBlacklisted compares against.
    long now = SystemClock.elapsedRealtime();
    StringBuilder open = new StringBuilder();
    // Prints each format's bitrate and whether it is held back now; only 3,000,000 is above the
    // maxStartupBitrate prop of 800,000.
    for (int i = 0; i < selection.length(); i++) {
      open.append(selection.getFormat(i).bitrate).append(((AdaptiveTrackSelection) selection).isBlacklisted(i, now)
          ? " held back, " : " open, ");
    }
    print("25 startup track selection", open + "peak bitrate "
        + ((ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay()).getPeakBitrate());

    // 27: the host pauses and resumes while a tracked video plays.
    manager.updateProperties(player, map("hidden", false, "videoRequest", map("requestId", "r2", "shouldTrack", true,
        "metadata", map("assetName", "Intro again"))));
    manager.updateProperties(player, map("video", map("source", "intro.mp4", "requestId", "r2")));
    idle();
    seen = host.jsCalls().size();
    host.context.onHostPause();
    idle();
    print("27 host paused", host.viewEvents(seen) + " " + convivaSessions(conviva));
    seen = host.jsCalls().size();
    host.resume();
    idle();
    print("27 host resumed", host.viewEvents(seen) + " " + convivaSessions(conviva));

    seen = host.jsCalls().size();
    host.context.onHostDestroy();
    idle();
    print("27 host destroyed", host.viewEvents(seen) + ", current video " + videoView.getCurrentVideo());

    // The client is checked through the reference read earlier, because the tracker's own field
    // may no longer lead to it.
    manager.onDropViewInstance(player);
    print("26 Conviva client released when the view is dropped", conviva.isReleased());

    // 27: the activity is made again on the same React context; billing connects anew.
    host.resume();
    print("27 after destroy and resume: loadProducts", host.callback("RNPurchases", "loadProducts",
        array("aa_monthly_subscription_01")));
    seen = host.jsCalls().size();
    host.call("RNPurchases", "restorePurchases");
    print("27 after destroy and resume: restorePurchases", host.jsCalls().subList(seen, host.jsCalls().size()));
  }

  private static void idle() {
    // Runs every task that is due on the main looper at its current time.
    ShadowLooper.idleMainLooper();
  }

  /** The Conviva client of the player's tracker. */
  public static Client convivaClient(ViewGroup player) throws Exception {
    // getDeclaredField looks only at the exact runtime class, not its superclasses, so both fields
    // must be declared on the player and tracker classes themselves; otherwise
    // NoSuchFieldException is thrown.
    Field tracker = player.getClass().getDeclaredField("mConvivaTracker");
    tracker.setAccessible(true);
    Object convivaTracker = tracker.get(player);
    Field client = convivaTracker.getClass().getDeclaredField("mClient");
    client.setAccessible(true);
    return (Client) client.get(convivaTracker);
  }

  /** What the Conviva client holds: the sessions and their player state. */
  private static String convivaSessions(Client client) {
    StringBuilder out = new StringBuilder();
    // One brace group per session; the player state appears only once a player is attached. With
    // no sessions the result is an empty string.
    for (Client.Session session : client.getSessions()) {
      ContentMetadata metadata = session.getMetadata();
      out.append("{asset ").append(metadata.assetName).append(", viewer ").append(metadata.viewerId)
          .append(", stream ").append(metadata.streamUrl).append(", ended ").append(session.isEnded());
      PlayerStateManager state = session.getPlayer();
      if (state != null) {
        out.append(", state ").append(state.getPlayerState()).append(", bitrate ").append(state.getBitrateKbps())
            .append(" kbps, duration ").append(state.getDuration());
      }
      out.append("} ");
    }
    return out.toString().trim();
  }

  private String names() {
    // Module names first, then view manager names, each in list order.
    StringBuilder names = new StringBuilder();
    for (NativeModule module : host.modules) {
      names.append(module.getName()).append(' ');
    }
    for (ViewManager manager : host.managers) {
      names.append(manager.getName()).append(' ');
    }
    return names.toString().trim();
  }

  /** The colours of two pixels of the view drawn at 200x100. */
  static String pixels(View view) {
    Bitmap bitmap = ReactHost.draw(view);
    // Pixels print as eight hex digits, ARGB; (100,50) is the centre of the 200x100 drawing and
    // (199,50) is its right edge.
    return String.format("#%08X #%08X", bitmap.getPixel(100, 50), bitmap.getPixel(199, 50));
  }
}
