/*
 * Tracks one Conviva session at a time for a Brightcove video view. A requested video opens a
 * session with its metadata, the selected source updates its stream URL, session start attaches a
 * player state manager and player interface, and bitrate changes go to that manager. A stop, a
 * failed request, a new request or dispose all run endSession, which clears the session key, state
 * manager and metadata together. If the client could not be built, every step does nothing.
 */
package com.obnozo.dkids.brightcove;

import android.content.Context;
import android.util.Log;

import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveVideoView;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.platforms.android.AndroidSystemInterfaceFactory;
import com.conviva.playerinterface.brightcove.CVBrightcoveInterface;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Reports the player's sessions to Conviva: a session opens with the request's metadata and the
 * viewer id when a video is requested, the player is attached to it when it starts, and it ends
 * when it stops, or after its error when the request fails.
 */
public class ConvivaTracker implements Tracker {
  private static final String TAG = "ConvivaTracker";
  // The Conviva customer key of the app's account.
  private static final String CUSTOMER_KEY = "CONVIVA_CUSTOMER_KEY";
  private static final String PLAYER_VERSION = "brightcove-exoplayer";

  /**
   * Built from the "conviva" prop.
   */
  public static class Config {
    public String viewerId;
  }

  private Config mConfig;
  /**
   * Null when construction failed or after dispose; no session can open then, so the null-safe
   * checks below rest on mSessionKey.
   */
  Client mClient;
  /**
   * NO_SESSION_KEY means no open session, and every callback except didUpdateBitRate checks it
   * first.
   */
  private int mSessionKey = Client.NO_SESSION_KEY;
  private ContentMetadata mMetadata;
  private PlayerStateManager mStateManager;
  private CVBrightcoveInterface mPlayerInterface;

  public ConvivaTracker(Context context, Config config) {
    mConfig = config;
    try {
      SystemFactory systemFactory = new SystemFactory(AndroidSystemInterfaceFactory.buildSecure(context), new SystemSettings());
      mClient = new Client(new ClientSettings(CUSTOMER_KEY), systemFactory);
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to create the Conviva client", e);
    }
  }

  public void setConfig(Config config) {
    mConfig = config;
  }

  /**
   * Metadata values go to Conviva as custom tags; an "assetName" entry names the asset, which is
   * otherwise the request id.
   */
  @Override
  public void didRequestVideo(BrightcoveVideoView view, String requestId, @Nullable Map<String, Object> metadata) {
    // Any earlier session is closed first, so at most one session is ever open.
    endSession();
    if (mClient == null) {
      return;
    }
    mMetadata = new ContentMetadata();
    mMetadata.assetName = requestId;
    // mConfig must be non-null here, or this throws NullPointerException.
    mMetadata.viewerId = mConfig.viewerId;
    mMetadata.custom = new HashMap<>();
    if (metadata != null) {
      for (Map.Entry<String, Object> entry : metadata.entrySet()) {
        // Every value is stored as a string, so a null value becomes "null" and 3 becomes "3".
        mMetadata.custom.put(entry.getKey(), String.valueOf(entry.getValue()));
      }
      // For example, request "r1" with {"assetName": "Intro"} gets "Intro" as its asset name,
      // while "Intro" is also kept as a custom tag.
      if (metadata.get("assetName") != null) {
        mMetadata.assetName = String.valueOf(metadata.get("assetName"));
      }
    }
    try {
      // If this throws, the key stays NO_SESSION_KEY from endSession, and later callbacks ignore
      // this request.
      mSessionKey = mClient.createSession(mMetadata);
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to create a session", e);
    }
  }

  @Override
  public void didFailToRequestVideo(BrightcoveVideoView view, String error) {
    if (mSessionKey != Client.NO_SESSION_KEY) {
      try {
        mClient.reportError(mSessionKey, error, Client.ErrorSeverity.FATAL);
      } catch (ConvivaException e) {
        Log.e(TAG, "Failed to report an error", e);
      }
    }
    // The session is ended whether or not the error report succeeded.
    endSession();
  }

  /**
   * The player's state reaches the session through CVBrightcoveInterface from here on.
   */
  @Override
  public void willStartSession(BrightcoveVideoView view) {
    // The player is attached once per session: calls with no session, or with a player already
    // attached, are ignored.
    if (mSessionKey == Client.NO_SESSION_KEY || mStateManager != null) {
      return;
    }
    try {
      mStateManager = mClient.getPlayerStateManager();
      mPlayerInterface = new CVBrightcoveInterface(mStateManager, view, PLAYER_VERSION);
      mClient.attachPlayer(mSessionKey, mStateManager);
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to attach the player", e);
    }
  }

  @Override
  public void didSelectSource(BrightcoveVideoView view, Source source) {
    if (mSessionKey == Client.NO_SESSION_KEY) {
      return;
    }
    // mMetadata is always set when a session key is, because both are set in didRequestVideo and
    // cleared together.
    mMetadata.streamUrl = source.getUrl();
    try {
      mClient.updateContentMetadata(mSessionKey, mMetadata);
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to update the metadata", e);
    }
  }

  /**
   * The player reports bits per second, Conviva takes kbps.
   */
  @Override
  public void didUpdateBitRate(BrightcoveVideoView view, int bitrate) {
    if (mStateManager == null) {
      return;
    }
    try {
      // Integer division: 1,200,000 bps gives 1200 kbps, and anything below 1000 gives 0.
      mStateManager.setBitrateKbps(bitrate / 1000);
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to report the bitrate", e);
    }
  }

  @Override
  public void didStopSession(BrightcoveVideoView view) {
    endSession();
  }

  public void dispose() {
    // The session is ended while the client still exists; clearing the client afterwards makes
    // later requests return early.
    endSession();
    if (mClient != null) {
      try {
        mClient.release();
      } catch (ConvivaException e) {
        Log.e(TAG, "Failed to release the client", e);
      }
      mClient = null;
    }
  }

  private void endSession() {
    // The player interface is cleaned up before its session and state manager are released.
    if (mPlayerInterface != null) {
      mPlayerInterface.cleanup();
      mPlayerInterface = null;
    }
    try {
      // When mClient is null no session is open and no state manager is held, so neither call is
      // made on it.
      if (mSessionKey != Client.NO_SESSION_KEY) {
        mClient.cleanupSession(mSessionKey);
      }
      if (mStateManager != null) {
        mClient.releasePlayerStateManager(mStateManager);
      }
    } catch (ConvivaException e) {
      Log.e(TAG, "Failed to end the session", e);
    }
    // The fields are reset even when Conviva throws, but if cleanupSession throws, the state
    // manager is not released.
    mSessionKey = Client.NO_SESSION_KEY;
    mStateManager = null;
    mMetadata = null;
  }
}
