/*
 * Session lifecycle callbacks for a BrightcoveVideoView: request, request failure, session start,
 * source choice, bitrate change and stop. TrackerSink fans these callbacks out to every registered
 * Tracker.
 */
package com.obnozo.dkids.brightcove;

import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveVideoView;

import java.util.Map;

import javax.annotation.Nullable;

public interface Tracker {
  void didRequestVideo(BrightcoveVideoView view, String requestId, @Nullable Map<String, Object> metadata);
  void didFailToRequestVideo(BrightcoveVideoView view, String error);
  void willStartSession(BrightcoveVideoView view);
  void didSelectSource(BrightcoveVideoView view, Source source);
  void didUpdateBitRate(BrightcoveVideoView view, int bitrate);
  void didStopSession(BrightcoveVideoView view);
}
