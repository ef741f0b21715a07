/*
 * Keeps the state of the current tracked request and forwards each Tracker callback to every
 * registered tracker. A tracker added mid-session receives a replay of the request, the session
 * start and the selected source, so it sees the same sequence as earlier trackers. Start, source
 * and bitrate events are dropped when no request is tracked. A new request stops the previous
 * session first, while didStopSession always clears state and notifies.
 */
package com.obnozo.dkids.brightcove;

import android.text.TextUtils;

import com.brightcove.player.model.Source;
import com.brightcove.player.view.BrightcoveVideoView;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

public class TrackerSink implements Tracker {
  private ArrayList<Tracker> mTrackers = new ArrayList<>();
  private BrightcoveVideoView mVideoView;
  private String mRequestId;
  private Map<String, Object> mMetadata;
  private Source mSource;
  private boolean mStarted;

  void addTracker(Tracker tracker) {
    // Duplicates are detected with equals, so the same tracker is never notified twice.
    if (mTrackers.contains(tracker)) {
      return;
    }
    mTrackers.add(tracker);
    // Replays only the events that are stored; bitrate updates are not stored and are not
    // replayed.
    if (mVideoView != null && mRequestId != null) {
      tracker.didRequestVideo(mVideoView, mRequestId, mMetadata);
      if (mStarted) {
        tracker.willStartSession(mVideoView);
        if (mSource != null) {
          tracker.didSelectSource(mVideoView, mSource);
        }
      }
    }
  }

  void removeTracker(Tracker tracker) {
    // Only a tracker that was actually registered receives didStopSession, and only if a view is
    // current.
    if (mTrackers.remove(tracker) && mVideoView != null) {
      tracker.didStopSession(mVideoView);
    }
  }

  public boolean isTracking() {
    return mRequestId != null;
  }

  public boolean isStarted() {
    return mStarted;
  }

  public boolean isTrackingRequestId(String requestId) {
    if (mRequestId == null) {
      return false;
    }
    return TextUtils.equals(requestId, mRequestId);
  }

  @Override
  public void didRequestVideo(BrightcoveVideoView view, String requestId, @Nullable Map<String, Object> metadata) {
    // Ends the previous session for every tracker before recording the new request.
    if (mVideoView != null) {
      didStopSession(mVideoView);
    }
    mVideoView = view;
    mRequestId = requestId;
    mMetadata = metadata;
    for (Tracker tracker : mTrackers) {
      tracker.didRequestVideo(view, mRequestId, mMetadata);
    }
  }

  @Override
  public void didFailToRequestVideo(BrightcoveVideoView view, String error) {
    // A failure with no tracked request is ignored. Otherwise state is cleared before the trackers
    // are notified.
    if (mVideoView == null || mRequestId == null) {
      return;
    }
    mVideoView = null;
    mStarted = false;
    mMetadata = null;
    mRequestId = null;
    mSource = null;
    for (Tracker tracker : mTrackers) {
      tracker.didFailToRequestVideo(view, error);
    }
  }

  @Override
  public void willStartSession(BrightcoveVideoView view) {
    // Events before a request, or after a stop or failure, are dropped.
    if (mRequestId == null) {
      return;
    }
    mStarted = true;
    for (Tracker tracker : mTrackers) {
      tracker.willStartSession(view);
    }
  }

  @Override
  public void didSelectSource(BrightcoveVideoView view, Source source) {
    if (mRequestId == null) {
      return;
    }
    mSource = source;
    for (Tracker tracker : mTrackers) {
      tracker.didSelectSource(view, source);
    }
  }

  @Override
  public void didStopSession(BrightcoveVideoView view) {
    mVideoView = null;
    mMetadata = null;
    mRequestId = null;
    mSource = null;
    mStarted = false;
    for (Tracker tracker : mTrackers) {
      tracker.didStopSession(view);
    }
  }

  @Override
  public void didUpdateBitRate(BrightcoveVideoView view, int bitrate) {
    if (mRequestId == null) {
      return;
    }
    for (Tracker tracker : mTrackers) {
      tracker.didUpdateBitRate(view, bitrate);
    }
  }
}
