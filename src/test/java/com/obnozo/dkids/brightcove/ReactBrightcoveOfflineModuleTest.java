/*
 * Runs the RNBrightcoveOfflineManager module against a local PlaybackApiServer that holds two
 * videos, one offline-enabled and one not. It checks the module's callbacks, the events it sends
 * to JavaScript and what ends up in the OfflineCatalog. Storage is mounted and the server started
 * before each test. After each test the server stops and the downloaded video is deleted, so the
 * next download is not refused as already queued. The status test plants entries straight into the
 * catalog's status store to check how codes and reasons become states and messages.
 */
package com.obnozo.dkids.brightcove;

import android.os.Environment;

import com.brightcove.player.edge.OfflineCatalog;
import com.brightcove.player.edge.PlaybackApiServer;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.network.DownloadStatus;
import com.facebook.react.bridge.WritableMap;
import com.obnozo.dkids.example.ReactHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static com.obnozo.dkids.example.DKidsExample.VIDEO_ID;
import static com.obnozo.dkids.example.DKidsExample.VIDEO_JSON;
import static com.obnozo.dkids.example.ReactHost.array;
import static com.obnozo.dkids.example.ReactHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReactBrightcoveOfflineModuleTest {
  private final ReactHost host = new ReactHost();
  private final WritableMap config = map("accountId", "1001", "policyKey", "pk-1");
  private PlaybackApiServer server;

  @Before
  public void serveThePlaybackApi() throws Exception {
    // Every module call checks storage first; while it is unmounted the module answers Storage
    // error.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    server = new PlaybackApiServer();
    server.addVideo("1001", "pk-1", VIDEO_JSON);
    // The second video is the first with a new reference id and offline_enabled false. The replace
    // only works while VIDEO_JSON holds that exact text; otherwise the same video is added twice.
    server.addVideo("1001", "pk-1", VIDEO_JSON.replace("\"reference_id\":\"intro\",\"offline_enabled\":true",
        "\"reference_id\":\"stream-only\",\"offline_enabled\":false"));
    // Points the playback requests at the local server.
    System.setProperty("brightcove.playback.url", server.getBaseUrl());
  }

  @After
  public void stop() {
    server.stop();
    host.callback("RNBrightcoveOfflineManager", "deleteVideo", config, VIDEO_ID);
  }

  /**
   * Returns the callback's arguments: the error first, then the offline key.
   */
  private List<Object> download(String referenceId) {
    return host.callback("RNBrightcoveOfflineManager", "download",
        map("accountId", "1001", "policyKey", "pk-1", "referenceId", referenceId, "jwtAuth", "token"));
  }

  @Test
  public void downloadKeepsHttpsSourcesAndReportsItsProgress() {
    // Success passes a null error and the key 6001.
    assertEquals("[null, 6001]", download("intro").toString());
    String events = host.jsCalls().toString();
    assertTrue(events, events.contains("InfoChanged, {info={thumbnail=https://cdn.example/intro.jpg, name=Intro, offlineToken=6001"));
    assertTrue(events, events.contains("DownloadStatus, {status={state=downloading, progress=0.5, error=null}, offlineKey=6001}"));
    // The complete status must be the last event sent.
    assertTrue(events, events.endsWith("DownloadStatus, {status={state=complete, progress=1.0, error=null}, offlineKey=6001}]]"));
    // A separate catalog on the same account reads the stored video back, so the check covers what
    // was persisted.
    OfflineCatalog catalog = new OfflineCatalog(host.application, new EventEmitterImpl(), "1001", "pk-1");
    int sources = 0;
    for (SourceCollection collection : catalog.findOfflineVideoById("6001").getSourceCollections().values()) {
      for (Source source : collection.getSources()) {
        assertTrue(source.getUrl(), source.getUrl().startsWith("https://"));
        sources++;
      }
    }
    assertEquals(2, sources);
  }

  @Test
  public void downloadRefusesWhatIsQueuedOrMayNotPlayOffline() {
    download("intro");
    // A second download of a queued reference is refused and returns no key.
    assertEquals("[{message=Video is already queued}, null]", download("intro").toString());
    assertEquals("[{message=Offline playback not allowed}, null]", download("stream-only").toString());
    // An unknown reference id passes the server's 404 through in the error message.
    assertTrue(download("missing").get(0).toString().contains("404"));
  }

  @Test
  public void downloadChecksItsParametersAndTheStorage() {
    // Without a referenceId, download rejects its parameters.
    assertEquals("[{message=Invalid parameters}, null]", host.callback("RNBrightcoveOfflineManager", "download",
        map("accountId", "1001", "policyKey", "pk-1")).toString());
    // An empty accountId fails when the catalog is configured, and getOfflineKeys answers with the
    // error alone.
    assertEquals("[{message=Catalog config error}]", host.callback("RNBrightcoveOfflineManager", "getOfflineKeys",
        map("accountId", "", "policyKey", "pk-1")).toString());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    assertEquals("[{message=Storage error}]", download("intro").toString());
  }

  @Test
  public void keysInfoStatusAndDelete() {
    download("intro");
    assertEquals("[null, [6001]]", host.callback("RNBrightcoveOfflineManager", "getOfflineKeys", config).toString());
    // Keys are looked up one by one; an unknown key gets a null status and null info rather than
    // failing the call.
    String info = host.callback("RNBrightcoveOfflineManager", "getInfoAndStatus", config, array("6001", "none")).toString();
    assertTrue(info, info.contains("{offlineKey=6001, status={state=complete, progress=1.0, error=null}, info={thumbnail="));
    assertTrue(info, info.contains("{offlineKey=none, status=null, info=null}"));
    // Deleting succeeds with an empty argument list, and a null key fails with Video not found.
    assertEquals("[]", host.callback("RNBrightcoveOfflineManager", "deleteVideo", config, "6001").toString());
    assertEquals("[null, []]", host.callback("RNBrightcoveOfflineManager", "getOfflineKeys", config).toString());
    assertEquals("[{message=Video not found}]",
        host.callback("RNBrightcoveOfflineManager", "deleteVideo", config, null).toString());
  }

  /**
   * Strips the wrapper around one result so only its status remains; it works only for keys that
   * have no info.
   */
  private String statusOf(String key) {
    return host.callback("RNBrightcoveOfflineManager", "getInfoAndStatus", config, array(key)).toString()
        .replace("[null, [{offlineKey=" + key + ", status=", "").replace(", info=null}]]", "");
  }

  @Test
  public void statusCodesAndReasonsMapToStates() throws Exception {
    // The statuses in the offline store, as the download service leaves them.
    Field store = OfflineCatalog.class.getDeclaredField("STATUSES");
    store.setAccessible(true);
    Map<String, DownloadStatus> statuses = (Map<String, DownloadStatus>) store.get(null);
    int[] codes = { -4, -3, -2, -1, 1, 2, 4, 8 };
    // Codes -1 and 1 both read as queued.
    String[] states = { "paused", "deleting", "cancelled", "queued", "queued", "downloading", "resuming", "complete" };
    for (int i = 0; i < codes.length; i++) {
      // The third argument, 45, comes back as progress 0.45.
      statuses.put("k", new DownloadStatus(codes[i], 0, 45));
      assertEquals("{state=" + states[i] + ", progress=0.45, error=null}", statusOf("k"));
    }
    statuses.put("k", new DownloadStatus(0, 0, 0));
    // Code 0 has no state, so the status itself is null.
    assertEquals("null", statusOf("k"));
    statuses.put("k", new DownloadStatus(16, 1006, Double.NaN));
    // An error status reports progress 0.0 even when the stored progress is NaN, and it takes its
    // message from the reason.
    assertEquals("{state=error, progress=0.0, error={message=Insufficient storage space}}", statusOf("k"));
    statuses.remove("k");
    ReactBrightcoveOfflineModule module = (ReactBrightcoveOfflineModule) host.module("RNBrightcoveOfflineManager");
    // 42 is not a listed reason, so it falls back to unknown error.
    int[] reasons = { 1007, 1009, 1001, 1004, 1005, 42 };
    String[] messages = { "SD card not found", "Requested video already exists", "File saving error", "http data error",
        "too many redirects", "unknown error" };
    for (int i = 0; i < reasons.length; i++) {
      assertEquals(messages[i], module.getReasonMessage(reasons[i]));
    }
  }
}
