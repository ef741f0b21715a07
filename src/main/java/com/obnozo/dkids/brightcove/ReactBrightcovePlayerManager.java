/*
 * Connects the React Native component named by REACT_CLASS to ReactBrightcovePlayer: React calls
 * each @ReactProp setter when that prop changes, and the setter turns JS values into player calls.
 * Video props are read from a ReadableMap into a VideoRequest or VideoPreRequest before being
 * passed to the view. Each ReactBrightcovePlayer.Events value is exported as a direct event. React
 * children are placed after the player's own NUM_VIEWS native children, so every child call shifts
 * the index by that offset. When React drops the view, cleanupResources runs after the base class
 * has released it.
 */
package com.obnozo.dkids.brightcove;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.yoga.YogaConstants;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactBrightcovePlayerManager extends ViewGroupManager<ReactBrightcovePlayer> {
  public static final String REACT_CLASS = "RNBrightcovePlayer";
  // The player's own views come before the React children
  public static final int NUM_VIEWS = 1;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public ReactBrightcovePlayer createViewInstance(ThemedReactContext reactContext) {
    return new ReactBrightcovePlayer(reactContext);
  }

  @Override
  public void onDropViewInstance(ReactBrightcovePlayer view) {
    super.onDropViewInstance(view);
    // Runs after the base class drop so the player releases its own resources last.
    view.cleanupResources();
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
    for (ReactBrightcovePlayer.Events event : ReactBrightcovePlayer.Events.values()) {
      // The enum's toString serves both as the native event name and as the JS registrationName,
      // so the two cannot differ.
      builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
    }
    return builder.build();
  }

  @ReactProp(name = "conviva")
  public void setConviva(ReactBrightcovePlayer view, @Nullable ReadableMap conviva) {
    // A null prop clears the Conviva config, and the early return skips building one.
    if (conviva == null) {
      view.setConvivaConfig(null);
      return;
    }
    // Only viewerId is copied from the JS map into the config.
    ConvivaTracker.Config config = new ConvivaTracker.Config();
    config.viewerId = conviva.getString("viewerId");
    view.setConvivaConfig(config);
  }


  @ReactProp(name = "videoRequest")
  public void setVideoRequest(ReactBrightcovePlayer view, @Nullable ReadableMap request) {
    // Both keys must be present; otherwise the prop change is ignored and any earlier pre-request
    // stays in place.
    if (request != null && request.hasKey("requestId") && request.hasKey("shouldTrack")) {
      VideoPreRequest preRequest = new VideoPreRequest(request.getString("requestId"), request.getBoolean("shouldTrack"), request.getMap("metadata"));
      view.preRequestVideo(preRequest);
    }
  }

  @ReactProp(name = "videoRequestError")
  public void setVideoRequestError(ReactBrightcovePlayer view, @Nullable ReadableMap error) {
    // As with videoRequest, a map missing either key is ignored.
    if (error != null && error.hasKey("requestId") && error.hasKey("error")) {
      view.preRequestVideoError(error.getString("requestId"), error.getString("error"));
    }
  }

  @ReactProp(name = "video")
  public void setVideo(ReactBrightcovePlayer view, @Nullable ReadableMap source) {
    // A null prop clears the video, but a map that yields no request leaves the current video
    // unchanged.
    if (source == null) {
      view.clearVideo();
      return;
    }
    VideoRequest request = null;
    // Keys are checked in the order source, playbackAuth, playbackJson, and only the first one
    // present is used.
    if (source.hasKey("source")) {
      String url = source.getString("source");
      String poster = source.hasKey("poster") ? source.getString("poster") : null;
      // An empty or null URL leaves request null, so the view is not called.
      if (url != null && url.length() > 0) {
        request = new VideoRequest(url, poster);
      }
    } else if (source.hasKey("playbackAuth")) {
      ReadableMap playbackAuth = source.getMap("playbackAuth");
      String accountId = playbackAuth.getString("accountId");
      String policyKey = playbackAuth.getString("policyKey");
      // With offlineToken present, referenceId and jwtAuth are ignored.
      if (playbackAuth.hasKey("offlineToken")) {
        request = VideoRequest.createOfflineRequest(playbackAuth.getString("offlineToken"), accountId, policyKey);
      } else {
        String referenceId = playbackAuth.getString("referenceId");
        String jwtAuth = playbackAuth.hasKey("jwtAuth") ? playbackAuth.getString("jwtAuth") : null;
        request = new VideoRequest(referenceId, accountId, policyKey, jwtAuth);
      }
    } else if (source.hasKey("playbackJson")) {
      request = VideoRequest.createPlaybackApiRequest(source.getString("playbackJson"));
    }
    // requestId and metadata are attached only after a request has been built from one of the
    // three key forms.
    if (request != null) {
      if (source.hasKey("metadata")) {
        request.setMetadata(source.getMap("metadata").toHashMap());
      }
      if (source.hasKey("requestId")) {
        request.setRequestId(source.getString("requestId"));
      }
      view.requestVideo(request);
    }
  }

  @ReactProp(name = "peakBitrate", defaultInt = 0)
  public void setPeakBitrate(ReactBrightcovePlayer view, int peakBitRate) {
    view.setPeakBitrate(peakBitRate);
  }

  @ReactProp(name = "startupBitrateDurationMs", defaultInt = 0)
  public void setStartupBitrateDurationMs(ReactBrightcovePlayer view, int startupDurationMs) {
    view.setStartupBitrateDurationMs(startupDurationMs);
  }

  @ReactProp(name = "maxStartupBitrate", defaultInt = 0)
  public void setMaxStartupBitrate(ReactBrightcovePlayer view, int maxStartupBitrate) {
    view.setMaxStartupBitrate(maxStartupBitrate);
  }

  @ReactProp(name = "play", defaultBoolean = false)
  public void setPlay(ReactBrightcovePlayer view, boolean play) {
    view.setPlay(play);
  }

  @ReactProp(name = "hidden", defaultBoolean = false)
  public void setHidden(ReactBrightcovePlayer view, boolean hidden) {
    view.setHidden(hidden);
  }

  @ReactProp(name = "pointerEvents")
  public void setPointerEvents(ReactBrightcovePlayer view, @Nullable String pointerEvents) {
    if (pointerEvents == null) {
      view.setPointerEvents(PointerEvents.AUTO);
    } else {
      // Turns CSS-style names into enum names, for example "box-none" becomes BOX_NONE; Locale.US
      // keeps uppercasing independent of the device locale.
      view.setPointerEvents(PointerEvents.valueOf(pointerEvents.toUpperCase(Locale.US).replace("-", "_")));
    }
  }

  @ReactProp(name = "fullscreen", defaultBoolean = false)
  public void setFullscreen(ReactBrightcovePlayer view, boolean fullscreen) {
    view.setFullscreen(fullscreen);
  }

  @ReactProp(name = "fillMode")
  public void setFillMode(ReactBrightcovePlayer view, String fillMode) {
    view.setFillMode(fillMode);
  }

  @ReactProp(name = "seek")
  public void setSeek(ReactBrightcovePlayer view, float seek) {
    // The prop is in seconds and the player takes milliseconds, so 1.5 becomes 1500.
    view.seekTo(Math.round(seek * 1000f));
  }

  @ReactProp(name = "borderRadius", defaultFloat = 0f)
  public void setBorderRadius(ReactBrightcovePlayer view, float borderRadius) {
    // An undefined (NaN) radius is passed through unconverted; any other value is converted from
    // dp to pixels.
    if (!YogaConstants.isUndefined(borderRadius)) {
      borderRadius = PixelUtil.toPixelFromDIP(borderRadius);
    }
    view.setBorderRadius(borderRadius);
  }

  @Override
  public void addView(ReactBrightcovePlayer parent, View child, int index) {
    // React index 0 becomes native index 1, behind the player view.
    parent.addView(child, index + NUM_VIEWS);
  }

  @Override
  public int getChildCount(ReactBrightcovePlayer view) {
    // Hides the player's own view from React, so a native count of 3 reports 2.
    return view.getChildCount() - NUM_VIEWS;
  }

  @Override
  public View getChildAt(ReactBrightcovePlayer view, int index) {
    return view.getChildAt(index + NUM_VIEWS);
  }

  @Override
  public void removeViewAt(ReactBrightcovePlayer parent, int index) {
    parent.removeViewAt(index + NUM_VIEWS);
  }

}
