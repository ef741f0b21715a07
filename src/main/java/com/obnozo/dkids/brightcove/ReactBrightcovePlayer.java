/*
 * Hosts a Brightcove ExoPlayer video view inside a React Native native view and turns player
 * events into JS events sent through RCTEventEmitter. A request either comes from a pre-request
 * followed by requestVideo, or from requestVideo alone. Either way it opens a VideoSession,
 * resolves a Video from a bundled asset, the offline catalog or playback JSON, then clears the
 * player and adds the video. Player listeners registered in the constructor update buffering,
 * paused, progress and duration state, and route errors to NewRelic and to onVideoError. The same
 * listeners feed the TrackerSink for the active session. Fill mode, border radius, hidden and
 * fullscreen props recompute the child rect and background, which onLayout and the posted
 * measureAndLayout runnable apply.
 */
package com.obnozo.dkids.brightcove;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brightcove.player.controller.DefaultSourceSelectionController;
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.OfflineCatalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.edge.VideoParseException;
import com.brightcove.player.edge.VideoParser;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.LifecycleUtil;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.touch.OnInterceptTouchEventListener;
import com.facebook.react.touch.ReactInterceptingViewGroup;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewBackgroundDrawable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements ReactInterceptingViewGroup so pointer-events rules and tap detection run in the touch
 * handlers below. Implements LifecycleEventListener so host resume, pause and destroy reach the
 * player and the trackers.
 */
public class ReactBrightcovePlayer extends FrameLayout implements ReactInterceptingViewGroup, LifecycleEventListener {

    private static final String TAG = "RCTBCOVPlayer";
    private static final Boolean USE_FULLSCREEN_LAYOUT = false;

    private static final String ERROR_CODE_UNKNOWN = "unknown";
    private static final String ERROR_CODE_LOAD_FAILED = "loadFailed";
    private static final String ERROR_CODE_FAILED_TO_PLAY_TO_END = "failedToPlayToEnd";
    private static final String ERROR_CODE_RESPONSE_UNAUTHORIZED = "responseUnauthorized";
    private static final String ERROR_CODE_NO_PLAYABLE_SOURCES = "noPlayableSources";
    private static final String ERROR_CODE_REQUEST_ERROR = "requestError";
    private static final String ERROR_CODE_STORAGE_ERROR = "storageError";

    /**
     * Its message is the code, a space, then the text. For example, code storageError with text
     * "Storage not mounted for offline video request" gives the message "storageError Storage not
     * mounted for offline video request". requestVideo passes that whole message, prefix included,
     * as the error description sent to JS.
     */
    private class VideoException extends RuntimeException {
        String errorCode;
        public VideoException (String code, String message){
            super(code + " " + message);
            errorCode = code;
        }
    };

    /**
     * Each constant's toString gives the JS event name passed to receiveEvent, so renaming a
     * string changes the event that JS receives.
     */
    public enum Events {
        EVENT_REQUEST_FULLSCREEN_CHANGE("onRequestFullscreenChange"),
        EVENT_BUFFERING_CHANGE("onBufferingChange"),
        EVENT_DURATION_CHANGE("onDurationChange"),
        EVENT_PLAYBACK_CHANGE("onPlaybackChange"),
        EVENT_PROGRESS_CHANGE("onProgressChange"),
        EVENT_TAP("onTap"),
        EVENT_END("onEnd"),
        EVENT_VIDEO_STILL_SET("onVideoStillSet"),
        EVENT_VIDEO_SET("onVideoSet"),
        EVENT_ERROR("onVideoError");
        private final String mName;
        /**
         * The name is stored once and returned by toString.
         */
        Events(final String name) {
            mName = name;
        }
        @Override
        public String toString() { return mName; }
    }

    ///////////////////////////////////////////////////////////
    // options
    ///////////////////////////////////////////////////////////
    public static final String EVENT_PROP_CODE = "code";
    /**
     * Payload keys used in the WritableMaps built by the dispatch methods; the values are read on
     * the JS side.
     */
    public static final String EVENT_PROP_DESCRIPTION = "description";
    public static final String EVENT_PROP_BUFFERING = "buffering";
    public static final String EVENT_PROP_FULLSCREEN = "fullscreen";
    public static final String EVENT_PROP_PROGRESS = "progress";
    public static final String EVENT_PROP_PAUSED = "paused";
    public static final String EVENT_PROP_DURATION = "duration";

    ///////////////////////////////////////////////////////////
    // Geometry constants
    ///////////////////////////////////////////////////////////
    public static final String FILL_MODE_CONTAIN = "contain";
    public static final String FILL_MODE_COVER = "cover";

    public static final String POINTER_EVENTS_NONE = "none";
    public static final String POINTER_EVENTS_BOX_NONE = "box-none";
    public static final String POINTER_EVENTS_BOX_ONLY = "box-only";
    public static final String POINTER_EVENTS_AUTO = "auto";
    public static final String POINTER_EVENTS_UNSPECIFIED = "unspecified";

    ///////////////////////////////////////////////////////////
    // prop defaults
    ///////////////////////////////////////////////////////////
    private boolean autoCast = false;
    /**
     * Incremented only by nextRequestId.
     */
    private int requestId = 0;

    ///////////////////////////////////////////////////////////
    // Tracking
    ///////////////////////////////////////////////////////////
    private ConvivaTracker mConvivaTracker;
    /**
     * Collects the attached trackers; session start, stop, bitrate and source updates are
     * forwarded through it.
     */
    private TrackerSink mTrackers = new TrackerSink();

    ///////////////////////////////////////////////////////////
    // Rendering
    ///////////////////////////////////////////////////////////

    private boolean mBuffering = false;
    /**
     * Starts true, so the first didPause sends no onPlaybackChange; only a real change is
     * reported.
     */
    private boolean mPlaybackPaused = true;
    private float mAspectRatio = 16.0f / 9.0f;
    /**
     * Playback state requested by the play prop. It is kept apart from mPlaybackPaused, which
     * holds what the player last reported.
     */
    private boolean mPlay = false;
    private Video mCurrentVideo = null;
    /**
     * Copy of the player's playlist as of the last didChangeList. It is compared with the new list
     * to tell whether the active video was removed.
     */
    private List<Video> mVideoList = new ArrayList<Video>();


    private String mFillMode = FILL_MODE_CONTAIN;
    private float mBorderRadius = 0;
    private ShapeDrawable mCustomBackground;

    private PointerEvents mPointerEvents = PointerEvents.AUTO;
    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;

    private boolean mHidden = false;
    /**
     * Size last used by updateFillMode, stored even when zero. onLayout compares the measured size
     * with it to decide whether to recompute the rect.
     */
    private float mFillModeWidth = 0;
    private float mFillModeHeight = 0;
    /**
     * Rect for the video child inside this view. In cover mode its left or top can be negative, so
     * the video overflows this view's bounds and is cropped. While it is empty, onLayout fills the
     * whole view instead.
     */
    private Rect mVideoRect = new Rect(0, 0, 0, 0);

    /**
     * Radius the cached rounded shape was built with, so the shape is rebuilt only when the radius
     * prop changes.
     */
    private float mCustomBackgroundBorderRadius = 0;

    /**
     * Default is -1.
     */
    private int mLastVideoListenerRequest = -1;
    private RCTEventEmitter mEventEmitter;

    private ReactBrightcovePlayerTrackSelector mTrackSelectorFactory;

    private OfflineCatalog mOfflineCatalog;

    private String accountId;
    private String policyKey;
    private Catalog catalog;


    ///////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////
    private Map<String, List<Integer>> mEventListeners = new HashMap<String, List<Integer>>();
    private ScopedVideoListener mVideoListener;

    /**
     * Groups one playback attempt: the pre-request that may enable tracking, the actual request,
     * the resolved Video and the last known video bitrate. That bitrate is replayed to trackers
     * when tracking starts later.
     */
    private class VideoSession {
        Video video;
        VideoRequest request;
        VideoPreRequest preRequest;
        int bitRate = 0;

        /**
         * Returns false when there is no pre-request. A session opened by requestVideo alone
         * therefore never matches an id, and the next requestVideo opens a fresh session.
         */
        public boolean hasRequestId(String requestId) {
            if (preRequest == null) return false;
            return TextUtils.equals(preRequest.requestId, requestId);
        }

        /**
         * Gives an empty string when there is no pre-request, which tracker id checks are expected
         * not to match.
         */
        public String getRequestId() {
            return preRequest != null ? preRequest.requestId : "";
        }
        public void updateBitRate (int bitRate) {
            this.bitRate = bitRate;
        }
    }
    /**
     * At most one session is active; startSession stops the previous one before replacing it, and
     * stopSession clears it.
     */
    private VideoSession mActiveSession;
    private List<VideoSession> mSessions = new ArrayList<VideoSession>();

    ///////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////

    private VideoView videoView;

    /**
     * Set to this view in the constructor; updateOutlineState changes its background and outline
     * clipping.
     */
    private View mBackgroundTarget;
    /**
     * Transparent background used when not fullscreen and no rounded border applies; also set on
     * the view at construction.
     */
    private Drawable mDefaultBackground = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Black background used in fullscreen.
     */
    private Drawable mPresentationBackground = new ColorDrawable(Color.BLACK);

    /**
     * Built around the video view in the constructor; onHostDestroy forwards the activity destroy
     * through it.
     */
    private LifecycleUtil mLifecycle;

    ///////////////////////////////////////////////////////////
    // rendering hooks
    ///////////////////////////////////////////////////////////

    private void recordErrorCode(String errorCode, String description) {
        // Wrapping the code in a VideoException gives NewRelic an exception whose message starts
        // with the code.
        VideoException e = new VideoException(errorCode, description);
        NewRelic.recordHandledException(e);
    }

    /**
     * An Exception in the "error" property is recorded as is. Otherwise, a non-null "errorMessage"
     * is wrapped in an unknown-coded VideoException with the event type prefixed. Events with no
     * "error" key are ignored entirely. The error log line runs whenever "error" is not an
     * Exception, whether or not an errorMessage was found.
     */
    public void recordEventError(String eventType, Event event) {
        if (event == null) return;
        if (!event.properties.containsKey("error")) return;

        Object error = event.properties.get("error");
        if (error != null && error instanceof Exception) {
            Exception e = (Exception) error;
            NewRelic.recordHandledException(e);
        } else {
            // error is not an exception, so fall back to the description
            Object errorMessage = event.properties.get("errorMessage");
            if (errorMessage != null) {
                VideoException e = new VideoException(ERROR_CODE_UNKNOWN, eventType + " " + errorMessage.toString());
                NewRelic.recordHandledException(e);
            }
            Log.e(TAG, "Error event with no error message or error:" + eventType);
        }
    }

    /**
     * Falls back to "No message" so the JS error payload always has a non-null description.
     */
    public String defaultErrorMessage(Event event) {
        Object errorMessage = event.properties.get("errorMessage");
        if (errorMessage != null) {
            return errorMessage.toString();
        }
        return "No message";
    }

    /**
     * Casts the display to ExoPlayerVideoDisplayComponent, which matches the ExoPlayer-based view
     * built in the constructor. Does nothing before the view exists or after cleanup.
     */
    public void setPeakBitrate(int peakBitrate) {
        if (videoView != null) {
            ((ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay()).setPeakBitrate(peakBitrate);
        }
    }

    /**
     * Changes the factory that the DefaultTrackSelector was built with in the constructor, so
     * later track selections use the new value.
     */
    public void setStartupBitrateDurationMs(int timeMs) {
        mTrackSelectorFactory.setStartupBitrateDurationMs(timeMs);
    }

    public void setMaxStartupBitrate(int maxBitrate) {
        mTrackSelectorFactory.setMaxStartupBitrate(maxBitrate);
    }

    /**
     * Returns true only when the ratio changed, which also triggers a fill-mode recompute. For
     * example, videoSizeKnown with 1920 by 1080 gives 1.7778. That is the default 16:9, so nothing
     * is redone. A 1080 by 1920 portrait video gives 0.5625 and resizes the child. Zero or
     * negative sizes are ignored.
     */
    private boolean updateAspectLayout(float width, float height) {
        if (width <= 0 || height <= 0) return false;
        float newVideoAspectRatio = width / height;
        if (mAspectRatio != newVideoAspectRatio) {
            mAspectRatio = newVideoAspectRatio;
            updateFillMode(); // also sets size
            return true;
        } else {
            return false;
        }

    }

    /**
     * Each listener is added through registerEventHandler so its id is stored and
     * unregisterEventHandlers can remove it. This must run after videoView is created.
     */
    private void registerEventHandlers() {

        EventEmitter eventEmitter = videoView.getEventEmitter();

        // Runs a layout pass first, then applies the video's real aspect ratio, which may call
        // updateFillMode and post another pass.
        registerEventHandler(eventEmitter, "videoSizeKnown", new EventListener() {
            @Override
            public void processEvent(Event event) {

                post(measureAndLayout);

                float w = event.getIntegerProperty("width");
                float h = event.getIntegerProperty("height");

                updateAspectLayout(w, h);
            }
        });

        // Stops the session only when the active video was in the previous list and is missing
        // from the new one. The new list is copied into mVideoList afterwards because the check
        // needs the old contents.
        registerEventHandler(eventEmitter, "didChangeList", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (videoView == null) {
                    return;
                }

                // check if active session got removed
                List<Video> list = (List<Video>) event.getProperty("list");
                // With no active video there is nothing to compare, but the list is still copied
                // below.
                if (mActiveSession != null && mActiveSession.video != null) {
                    boolean updatedListHasCurrentVideo = false;
                    for (Video v : list) {
                        if (v.equals(mActiveSession.video)) {
                            updatedListHasCurrentVideo = true;
                            break;
                        }
                    }
                    boolean oldListHasCurrentVideo = false;
                    for (Video v : mVideoList) {
                        if (v.equals(mActiveSession.video)) {
                            oldListHasCurrentVideo = true;
                            break;
                        }
                    }
                    if (oldListHasCurrentVideo && !updatedListHasCurrentVideo) {
                        Log.d(TAG, "stop session from change list");
                        stopSession(null);
                    }
                }

                // Kept in sync on every list change, including the change caused by clear() in
                // onFindVideo.
                mVideoList.clear();
                mVideoList.addAll(list);
            }
        });

        // Playback cannot start before a video is set, so the play prop is applied again here.
        // This lets a play request made earlier take effect once the video arrives.
        registerEventHandler(eventEmitter, "didSetVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (videoView == null) return;
                updatePlayState();
                dispatchVideoSet();
            }
        });

        // The source goes to trackers only when they are tracking this session's request and the
        // event's video is the session's video. Events from a video being replaced are ignored
        // this way.
        registerEventHandler(eventEmitter, "didSelectSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (event.properties.containsKey("source") && event.properties.containsKey("video")) {
                    Source source = (Source) event.properties.get("source");
                    Video video = (Video) event.properties.get("video");
                    if (mActiveSession != null && mTrackers.isTrackingRequestId(mActiveSession.getRequestId())) {
                        if (mActiveSession.video != null && mActiveSession.video.equals(video)) {
                            mTrackers.didSelectSource(videoView, source);
                        }
                    }
                }
            }
        });

        // Tells JS a still image was set, for example the poster that requestLocalVideo sends
        // through setVideoStill.
        registerEventHandler(eventEmitter, "didSetVideoStill", new EventListener() {
            public void processEvent(Event event) { dispatchVideoStillSet(); }
        });

        // setBuffering drops repeats, so JS sees only real transitions.
        registerEventHandler(eventEmitter, "bufferingStarted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setBuffering(true);
            }
        });

        registerEventHandler(eventEmitter, "bufferingCompleted", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setBuffering(false);
            }
        });

        // Duration arrives in milliseconds and is sent in seconds; values of zero or below are not
        // sent.
        registerEventHandler(eventEmitter, "videoDurationChanged", new EventListener() {
            @Override
            public void processEvent(Event event) {
                int duration = event.getIntegerProperty("duration");
                // may be -1 for unknown duration
                if (duration > 0) dispatchDurationChange(duration);
            }
        });

        // Position in milliseconds; negative values are dropped, and zero is still sent.
        registerEventHandler(eventEmitter, "progress", new EventListener() {
            @Override
            public void processEvent(Event event) {
                int progress = event.getIntegerProperty("playheadPosition");
                if (progress > -1) dispatchProgressChange(progress);
            }
        });

        // Reported play and pause go through setPlaybackPaused, which sends onPlaybackChange only
        // on change.
        registerEventHandler(eventEmitter, "didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setPlaybackPaused(false);
            }
        });

        registerEventHandler(eventEmitter, "didPause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                setPlaybackPaused(true);
            }
        });

        // Stops the session only when the completed video is the session's video. The player is
        // then paused with the playhead at the duration, and onEnd is sent whether or not a
        // session matched.
        registerEventHandler(eventEmitter, "completed", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // The video property may be missing; a null here skips the session stop but not
                // the rest.
                Video completedVideo = (Video) event.properties.get("video");
                if (completedVideo != null && mActiveSession != null && mActiveSession.video != null && completedVideo.equals(mActiveSession.video)) {
                    Log.d(TAG, "stop session from completed");
                    stopSession(null);
                }
                videoView.pause();
                videoView.seekTo(videoView.getDuration());
                dispatchEnd();
            }
        });

        // Records the event for NewRelic, then reports noPlayableSources with the event's message
        // or the fallback text.
        registerEventHandler(eventEmitter, "sourceNotFound", new EventListener() {
            @Override
            public void processEvent(Event event) {
                recordEventError("sourceNotFound", event);
                String description = defaultErrorMessage(event);
                dispatchError(ERROR_CODE_NO_PLAYABLE_SOURCES, description);
            }
        });

        // The source is logged only when the event carries one; JS receives the same
        // noPlayableSources code as for sourceNotFound.
        registerEventHandler(eventEmitter, "sourceNotPlayable", new EventListener() {
            @Override
            public void processEvent(Event event) {
                recordEventError("sourceNotPlayable", event);
                String description = defaultErrorMessage(event);
                if (event.properties.containsKey("source")) {
                    Source source = (Source) event.properties.get("source");
                    Log.e(TAG, "source " + source.toString() + " is not playable " + description);
                }
                dispatchError(ERROR_CODE_NO_PLAYABLE_SOURCES, description);
            }
        });

        // Checks are made in order: an "onLoadError" message gives loadFailed. A 403 response, raw
        // or wrapped in an ExoPlaybackException, gives responseUnauthorized. Anything else falls
        // through to unknown. Each matched branch returns so only one onVideoError is sent.
        registerEventHandler(eventEmitter, "error", new EventListener() {
            @Override
            public void processEvent(Event event) {
                recordEventError("error", event);

                // error messages sometimes include variable content (e.g. java.net.UnknownHostException
                // on exoplayer) so we check the event properties instead.
                if (TextUtils.equals((String)event.properties.get("errorMessage"), "onLoadError")) {
                    // The comparison needs an exact message of "onLoadError"; any other text skips
                    // this branch.
                    String messages = defaultErrorMessage(event);
                    dispatchError(ERROR_CODE_LOAD_FAILED, messages);
                    return;
                }
                // Handlers return false when they did not send an error, letting execution reach
                // the unknown fallback below.
                if (event.properties.containsKey("error")) {
                    Object err = event.properties.get("error");
                    if (err instanceof ExoPlaybackException) {
                        if (handleExoPlaybackException((ExoPlaybackException)err)) return;
                    } else if (err instanceof HttpDataSource.InvalidResponseCodeException) {
                        if (handleInvalidResponseException((HttpDataSource.InvalidResponseCodeException)err)) return;
                    }
                }
                // Reached for non-403 HTTP errors, other playback exceptions and events without an
                // error object.
                String description = defaultErrorMessage(event);
                dispatchError(ERROR_CODE_UNKNOWN, description);
            }
        });

        // Only formats whose container MIME type is video count; audio or text renditions are
        // ignored.
        registerEventHandler(eventEmitter, "renditionChanged", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (event.properties.containsKey("exoplayerFormat")) {
                    Format f = (Format)event.properties.get("exoplayerFormat");
                    // The bitrate is stored on the session even when tracking is off.
                    // startTrackingIfInited can then replay it once tracking starts.
                    if (f != null && MimeTypes.isVideo(f.containerMimeType)) {
                        Log.i(TAG, String.format("Bitrate changed %d", f.bitrate));
                        if (mActiveSession != null) {
                            mActiveSession.updateBitRate(f.bitrate);
                        }
                        // Only forwarded while a tracker session is running; otherwise the stored
                        // session value is used later.
                        if (mTrackers.isTracking()) {
                            mTrackers.didUpdateBitRate(videoView, f.bitrate);
                        }
                    }
                } else {
                    Log.e(TAG, "renditionChanged, but format is null");
                }

            }
        });

    }

    /**
     * Looks only at the direct cause; a response code exception nested deeper is not unwrapped and
     * gives false.
     */
    private boolean handleExoPlaybackException(ExoPlaybackException e) {
        Throwable cause = e.getCause();
        Log.e(TAG, "exo exception", e);
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException invalid = (HttpDataSource.InvalidResponseCodeException)cause;
            return handleInvalidResponseException(invalid);
        }
        return false;
    }

    /**
     * Only HTTP 403 is turned into responseUnauthorized, with the request URI in the description.
     * Other codes return false after logging so the caller reports unknown.
     */
    private boolean handleInvalidResponseException(HttpDataSource.InvalidResponseCodeException e) {
        Log.e(TAG, "invalid response " + e.responseCode + ", " + e.dataSpec.uri, e);
        if (e.responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            dispatchError(ERROR_CODE_RESPONSE_UNAUTHORIZED, "unauthorized to view " + e.dataSpec.uri);
            return true;
        }
        return false;
    }

    /**
     * Converts milliseconds to seconds, e.g. 90500 becomes 90.5.
     */
    private void dispatchDurationChange(int duration) {
        WritableMap out = Arguments.createMap();
        out.putDouble(EVENT_PROP_DURATION, duration / 1000.0);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_DURATION_CHANGE.toString(), out);
    }

    /**
     * Sends an empty payload; JS learns only that the still changed.
     */
    private void dispatchVideoStillSet() {
        WritableMap out = Arguments.createMap();
        mEventEmitter.receiveEvent(getId(), Events.EVENT_VIDEO_STILL_SET.toString(), out);
    }

    private void dispatchVideoSet() {
        WritableMap out = Arguments.createMap();
        mEventEmitter.receiveEvent(getId(), Events.EVENT_VIDEO_SET.toString(), out);
    }

    /**
     * Same millisecond-to-second conversion as duration, e.g. 1500 becomes 1.5.
     */
    private void dispatchProgressChange(int progress) {
        WritableMap out = Arguments.createMap();
        out.putDouble(EVENT_PROP_PROGRESS, progress / 1000.0);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_PROGRESS_CHANGE.toString(), out);
    }

    /**
     * Each error path ends here with a code constant and a description, sent to this view's React
     * tag.
     */
    private void dispatchError(String code, String description) {
        WritableMap out = Arguments.createMap();
        out.putString(EVENT_PROP_CODE, code);
        out.putString(EVENT_PROP_DESCRIPTION, description);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_ERROR.toString(), out);
    }

    /**
     * Keeps the emitter's listener ids grouped by event name. Several listeners for one name all
     * get stored, so each can later be removed with off.
     */
    private void registerEventHandler(EventEmitter eventEmitter, String eventName, EventListener listener) {
        int listenerId = eventEmitter.on(eventName, listener);
        // The per-name list is created on first use.
        List<Integer> listenerIds = mEventListeners.get(eventName);
        if (listenerIds == null) {
            listenerIds = new LinkedList<Integer>();
            mEventListeners.put(eventName, listenerIds);
        }
        listenerIds.add(listenerId);
    }

    /**
     * Needs the same video view whose emitter the listeners were added to, so cleanupResources
     * calls it before nulling videoView.
     */
    private void unregisterEventHandlers() {
        if (videoView == null) {
            return;
        }
        EventEmitter eventEmitter = videoView.getEventEmitter();

        // Every stored id is removed under its event name.
        for (Map.Entry<String, List<Integer>> entry : mEventListeners.entrySet()) {
            String eventName = entry.getKey();
            for (Integer id : entry.getValue()) {
                eventEmitter.off(eventName, id);
            }
        }
        // Emptied so a later registration does not try to remove ids from a view that no longer
        // exists.
        mEventListeners.clear();
    }

    /**
     * Sent after the player is paused at the end in the completed handler.
     */
    private void dispatchEnd() {
        WritableMap out = Arguments.createMap();
        mEventEmitter.receiveEvent(getId(), Events.EVENT_END.toString(), out);
    }

    /**
     * Sent from onTouchEvent on each ACTION_DOWN this view handles.
     */
    private void dispatchTap() {
        WritableMap out = Arguments.createMap();
        mEventEmitter.receiveEvent(getId(), Events.EVENT_TAP.toString(), out);
    }

    /**
     * Repeated values are dropped; mBuffering starts false, so the first bufferingCompleted sends
     * nothing.
     */
    private void setBuffering(boolean buf) {
        if (buf == mBuffering) return;
        mBuffering = buf;
        WritableMap out = Arguments.createMap();
        out.putBoolean(EVENT_PROP_BUFFERING, mBuffering);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_BUFFERING_CHANGE.toString(), out);
    }

    /**
     * Compares against the reported state, not mPlay, so only real player transitions reach JS.
     */
    private void setPlaybackPaused(boolean paused) {
        if (paused == mPlaybackPaused) return;
        mPlaybackPaused = paused;
        WritableMap out = Arguments.createMap();
        out.putBoolean(EVENT_PROP_PAUSED, mPlaybackPaused);
        mEventEmitter.receiveEvent(getId(), Events.EVENT_PLAYBACK_CHANGE.toString(), out);
    }

    /**
     * Clears the player's content but keeps the view and listeners, unlike cleanupResources.
     */
    public void clearVideo() {
        if (videoView == null) {
            return;
        }
        videoView.clear();
    }

    /**
     * Order matters. The Conviva tracker is removed first, and the session is stopped while
     * videoView still exists so trackers get the view. Listeners are removed before the field is
     * nulled. After this, methods that check videoView do nothing.
     */
    public void cleanupResources() {
        // A null config removes and disposes the Conviva tracker if one exists.
        setConvivaConfig(null);
        if (videoView != null) {
            Log.d(TAG, "stop session from cleanup");
            // Passing null reports a normal stop, not a failed request.
            stopSession(null);
            videoView.clear();
            removeView(videoView);
            // Must run before videoView is set to null, since it reads the emitter from the view.
            unregisterEventHandlers();
            mVideoListener = null;
            videoView = null;
        }
    }

    /**
     * Takes milliseconds, unlike the seconds sent to JS in progress and duration events. Ignored
     * once the view is gone.
     */
    public void seekTo(int time) {
        if (videoView == null) {
            return;
        }

        // time is in ms
        videoView.seekTo(time);
    }

    /**
     * A null config removes and disposes the tracker. A non-null one creates and registers a
     * tracker only the first time, then always pushes the newest config, so repeated calls reuse
     * one tracker.
     */
    public void setConvivaConfig(ConvivaTracker.Config config) {
        // Without an existing tracker, null does nothing.
        if (config == null) {
            if (mConvivaTracker != null) {
                mTrackers.removeTracker(mConvivaTracker);
                mConvivaTracker.dispose();
                mConvivaTracker = null;
            }
        } else {
            // Created with the view's context and added to mTrackers once.
            if (mConvivaTracker == null) {
                mConvivaTracker = new ConvivaTracker(getContext(), config);
                mTrackers.addTracker(mConvivaTracker);
            }
            mConvivaTracker.setConfig(config);
        }
    }

    /**
     * False when no session is active or when the session has no pre-request.
     */
    private boolean isActiveRequestId(String requestId) {
        if (mActiveSession == null) {
            return false;
        }
        return mActiveSession.hasRequestId(requestId);
    }

    /**
     * Ends any previous session, reporting a normal stop to its trackers, before the new one
     * becomes active. At most one session exists at a time.
     */
    private void startSession(VideoSession session) {
        Log.d(TAG, String.format("startSession %s", session.getRequestId()));
        // Skipped for the first session.
        if (mActiveSession != null) {
            Log.d(TAG, "stop session from start session");
            stopSession(null);
        }
        mActiveSession = session;
    }

    /**
     * A non-null message reports a failed video request to trackers, while null reports a normal
     * stop. Trackers are told only when they are tracking this session's request id. A session
     * without a pre-request is cleared without notifying them.
     */
    private void stopSession(String message) {
        if (mActiveSession == null) return;
        if (mActiveSession.preRequest != null) {
            Log.d(TAG, String.format("stopSession %s", mActiveSession.getRequestId()));
            // Both checks are needed so a tracker busy with another request id is not stopped by
            // this session.
            if (mTrackers.isTracking() && mTrackers.isTrackingRequestId(mActiveSession.preRequest.requestId)) {
                // Only preRequestVideoError passes a message.
                if (message != null) {
                    mTrackers.didFailToRequestVideo(videoView, message);
                } else {
                    mTrackers.didStopSession(videoView);
                }
            }
        }
        mActiveSession = null;
    }

    /**
     * Opens a session holding only the pre-request; the matching requestVideo call later attaches
     * the request and video to it. Tracking begins here only if the play prop is already true.
     */
    public void preRequestVideo(VideoPreRequest data) {
        Log.i(TAG, String.format("preRequestVideo %s", data.requestId));
        VideoSession session = new VideoSession();
        session.preRequest = data;
        startSession(session);
        // If play is false this returns early, and setPlay or onHostResume call it again later.
        maybeInitTracking();
    }

    /**
     * Ignored unless the error belongs to the active session. Error text goes to trackers as a
     * failed request.
     */
    public void preRequestVideoError(String requestId, String error) {
        Log.i(TAG, String.format("preRequestVideoError %s %s", requestId, error));
        if (mActiveSession != null && mActiveSession.hasRequestId(requestId)) {
            Log.d(TAG, "stop session from prerequest error");
            stopSession(error);
        }
    }

    /**
     * Plays a file bundled under the app's assets. An optional poster asset is copied once into
     * the cache directory and sent to the player as a file URI through the setVideoStill event.
     * Copy failures throw a requestError VideoException.
     */
    private Video requestLocalVideo(VideoRequest request) throws VideoException {
        // The source is a path relative to the app's assets folder.
        String url = "file:///android_asset/" + request.source;
        // A missing or empty poster skips the still step; the video is still created.
        if (request.poster != null && !request.poster.isEmpty()) {
            File poster = new File(getContext().getCacheDir(), request.poster);
            try {
                // An existing cache file is reused without copying again, so each poster asset is
                // copied at most once per cache lifetime.
                if (!poster.exists()) {
                    poster.getParentFile().mkdirs();
                    poster.createNewFile();
                    InputStream is = getContext().getAssets().open(request.poster);
                    OutputStream os = new FileOutputStream(poster);
                    copyFile(is, os);
                    is.close();
                    os.flush();
                    os.close();
                }
                // Uri.encode leaves "/" unescaped, so the path's separators stay while other
                // reserved characters in names are escaped.
                URI uri = URI.create("file://" + Uri.encode(poster.getAbsolutePath(), "/"));

                Map<String, Object> props = new HashMap<String, Object>();
                props.put("video_still", uri);
                // Emitted on the player's emitter; the VideoView replaces the default still
                // display's listener for this event with the Fresco component.
                videoView.getEventEmitter().emit("setVideoStill", props);
            } catch (IOException e) {
                // An empty or partial copy left here would be reused by later requests.
                poster.delete();
                throw new VideoException(ERROR_CODE_REQUEST_ERROR, e.getMessage());
            }
        }
        return Video.createVideo(url);
    }

    /**
     * Creates the offline catalog on first use with the first request's account id and policy key,
     * then reuses it. Throws storageError when storage is not mounted and noPlayableSources when
     * the token matches no stored video.
     */
    private Video requestOfflineVideo(VideoRequest request) throws VideoException {
        // The mounted check runs only while no catalog exists yet.
        if (mOfflineCatalog == null) {
            if (!OfflineCatalogHelper.isStorageMounted(getContext())) {
                throw new VideoException(ERROR_CODE_STORAGE_ERROR, "Storage not mounted for offline video request");
            }
            mOfflineCatalog = new OfflineCatalog(getContext(), videoView.getEventEmitter(), request.accountId, request.policyKey);
        }

        // Looks the video up by the request's offline token.
        Video video = mOfflineCatalog.findOfflineVideoById(request.offlineToken);
        if (video == null) {
            throw new VideoException(ERROR_CODE_NO_PLAYABLE_SOURCES, "Offline video not found");
        }
        return video;
    }

    /**
     * Parses playback JSON into a Video with the player's emitter. Bad JSON and parser errors both
     * become noPlayableSources with the same "Failed to parse json" text, so the two are not told
     * apart in the JS error.
     */
    private Video requestJsonVideo(VideoRequest request) throws VideoException{
        try {
            return VideoParser.buildVideoFromJSON(JSONObjectInstrumentation.init(request.playbackJson), videoView.getEventEmitter());
        } catch (JSONException e) {
            throw new VideoException(ERROR_CODE_NO_PLAYABLE_SOURCES, "Failed to parse json");
        } catch (VideoParseException e) {
            throw new VideoException(ERROR_CODE_NO_PLAYABLE_SOURCES, "Failed to parse json");
        }
    }

    /**
     * Entry point for loading a video. It makes sure a session exists, attaches the request,
     * resolves the Video by source type, then hands it to onFindVideo. Failures are recorded with
     * NewRelic and sent as onVideoError instead of thrown.
     */
    public void requestVideo(VideoRequest request) {
        if (videoView == null) {
            // not rendered yet
            return;
        }
        Video video = null;

        Log.i(TAG, String.format("requestVideo %s", request.requestId));
        // A pre-request with the same id keeps its session, and with it its tracking. Otherwise a
        // new session without a pre-request replaces the active one.
        if (!isActiveRequestId(request.requestId)) {
            // supports calling requestVideo directly without
            // preRequest, so if no preRequest is pending
            // let's create one
            VideoSession session = new VideoSession();
            startSession(session);
        }
        // mActiveSession is non-null here because either the id matched or startSession just set
        // it.
        mActiveSession.request = request;

        // Only VideoException is caught; other runtime exceptions from the helpers propagate to
        // the caller.
        try {
            // Checked in priority order: a bundled asset source, then an offline token, then
            // playback JSON. The first non-empty one wins even when several are set.
            if (request.source != null && !request.source.isEmpty()) {
                video = requestLocalVideo(request);
            } else if (request.offlineToken != null && !request.offlineToken.isEmpty()) {
                video = requestOfflineVideo(request);
            } else if (request.playbackJson != null) {
                video = requestJsonVideo(request);
            }
        } catch (VideoException e) {
            NewRelic.recordHandledException(e);
            dispatchError(e.errorCode, e.getMessage());
            return;
        }

        // Reached when none of the three fields is usable; the NewRelic message and the JS
        // description differ slightly.
        if (video == null) {
            VideoException e = new VideoException(ERROR_CODE_REQUEST_ERROR, "unknown request type");
            NewRelic.recordHandledException(e);
            dispatchError(ERROR_CODE_REQUEST_ERROR, "unknown video request type");
        } else {
            onFindVideo(video);
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1. The streams are not closed here; the caller
     * closes them.
     */
    private void copyFile(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until it finds an Activity. Returns null for a
     * context with no Activity underneath. ThemedReactContext is a ContextWrapper, so this reaches
     * the host activity the player needs.
     */
    private static Activity getActivityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            ContextWrapper w = (ContextWrapper) context;
            Context baseContext = w.getBaseContext();
            if (baseContext instanceof Activity) {
                return  (Activity) baseContext;
            } else {
                return getActivityFromContext(baseContext);
            }
        } else {
            return null;
        }
    }

    private Activity getActivity() {
        return getActivityFromContext(getContext());
    }


    /**
     * Repeated values are ignored; otherwise the rounded background and clipping are recomputed.
     */
    public void setBorderRadius(float borderRadius) {
        if (borderRadius == mBorderRadius) return;
        mBorderRadius = borderRadius;
        updateOutlineState();
    }


    /**
     * Only sets the flag that VideoView.isFullScreen returns. It does not resize the view itself.
     * updateOutlineState reads the flag for the background, and updateFillMode reads it when the
     * view has no measured size yet.
     */
    public void setFullscreen(boolean fullscreen)
    {
        if (fullscreen == videoView.isFullScreen()) return;
        // Set directly because isFullScreen is overridden to return this field.
        videoView.fullScreenEnabled = fullscreen;
        updateOutlineState();
    }

    /**
     * Repeated values are ignored before updateAutoCastState runs.
     */
    public void setAutoCast(boolean autoCast)
    {
        if (autoCast == this.autoCast) return;
        this.autoCast = autoCast;
        updateAutoCastState();
    }

    private void updateAutoCastState() {
    }



    private void updateOutlineState() {
        if (mBackgroundTarget == null) return;
        // TODO enable for other API versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The rounded shape is used only with a positive radius, outside fullscreen and while
        // visible; every other case restores a plain background without clipping.
        if (mBorderRadius > 0 && !videoView.isFullScreen() && !mHidden) {
            // The ShapeDrawable is created once and its shape is replaced only when the radius
            // differs from the one it was built with.
            if (mCustomBackground == null ||
                    mCustomBackgroundBorderRadius != mBorderRadius) {
                if (mCustomBackground == null) {
                    mCustomBackground = new ShapeDrawable();
                }
                mCustomBackgroundBorderRadius = mBorderRadius;
                final float b = mBorderRadius;
                // RoundRectShape takes an x and y radius for each of the four corners, hence eight
                // equal values.
                float[] radius = new float[] { b, b, b, b, b, b, b, b };
                mCustomBackground.setShape(new RoundRectShape(radius, null, null));
            }
            mBackgroundTarget.setBackground(mCustomBackground);
            // Outline clipping uses the background's outline, so the video child is cut to the
            // rounded corners.
            mBackgroundTarget.setClipToOutline(true);
        } else {
            // TODO update background to restore previous state
            if (videoView.isFullScreen()) {
                // Black in fullscreen, transparent otherwise.
                mBackgroundTarget.setBackground(mPresentationBackground);
            } else {
                mBackgroundTarget.setBackground(mDefaultBackground);
            }

            mBackgroundTarget.setClipToOutline(false);
        }
    }

    /**
     * INVISIBLE keeps the video's layout space, so the rect and layout stay unchanged while
     * hidden.
     */
    private void updateHiddenState() {
        ((ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay()).getExoPlayer();

        // Only the video child's visibility changes; this view stays visible.
        if (mHidden) {
            videoView.setVisibility(INVISIBLE);
        } else {
            videoView.setVisibility(VISIBLE);
        }

    }


    /**
     * Visibility is applied first, then the outline, which drops the rounded clip while hidden.
     */
    public void setHidden(boolean hidden) {
        if (hidden == mHidden) return;
        mHidden = hidden;
        updateHiddenState();
        updateOutlineState();
    }


    /**
     * Values other than "contain" or "cover", including null, are ignored, as is the current mode.
     */
    public void setFillMode(String fillMode) {
        if (fillMode == null ||
                !(
                fillMode.equals(FILL_MODE_CONTAIN) ||
                        fillMode.equals(FILL_MODE_COVER)
        )) return;
        // Only a real change triggers a recompute.
        if (fillMode.equals(mFillMode)) return;
        mFillMode = fillMode;
        updateFillMode();
    }


    /**
     * Works out the video child's rect from this view's size, the video's aspect ratio and the
     * fill mode, sets it as the child's layout params, and posts a layout pass. onLayout uses the
     * same rect to place the child.
     */
    private void updateFillMode() {

        // Measured size, which is zero before the first measure.
        float vw = getMeasuredWidth();
        float vh = getMeasuredHeight();
        // Before measuring, fullscreen falls back to the display's pixel size so the rect can
        // still be computed.
        if ((vw <= 0 || vh <= 0) &&
            videoView != null && videoView.fullScreenEnabled) {
            DisplayMetrics metrics = new DisplayMetrics();

            Activity activity = getActivityFromContext(getContext());
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            vh = metrics.heightPixels;
            vw = metrics.widthPixels;
        }

        // Saved before the size check so a zero size is remembered too; onLayout then retries once
        // a real size is measured.
        mFillModeWidth = vw;
        mFillModeHeight = vh;

        // Read before the early return but used only after it.
        final boolean contain = mFillMode.equals(FILL_MODE_CONTAIN);
        // With no usable size the rect stays as it was and no params are set.
        if (vw <= 0 || vh <= 0){
            return;
        }

        // For example, a 1000 by 1000 view gives 1.0, and 1000 by 400 gives 2.5.
        final float viewAspectRatio = vw / vh;

        final int iw;
        final int ih;

        // In contain mode the child simply takes the whole view.
        if (contain) {
            iw = (int)vw;
            ih = (int)vh;
        } else if (mAspectRatio < viewAspectRatio && !contain ||
            mAspectRatio > viewAspectRatio && contain) {
            // Cover with a video narrower than the view: match width and overflow height. At 16:9
            // in a 1000 by 400 view, the height becomes round(1000 / 1.778) = 563, taller than the
            // view.
            iw = (int)vw;
            ih = Math.round(vw / mAspectRatio);
        } else {
            // Cover with a video wider than the view: match height and overflow width. At 16:9 in
            // a 1000 by 1000 view, the width becomes round(1.778 × 1000) = 1778.
            ih = (int)vh;
            iw = Math.round(mAspectRatio * vh);
        }

        // Centres the child; negative offsets mean overflow. For the 1778-wide case, left =
        // round((1000 − 1778) / 2) = −389.
        mVideoRect.left = (int)Math.round((vw - iw) / 2.0);
        mVideoRect.top = (int)Math.round((vh - ih) / 2.0);
        // Right and bottom mirror left and top, so the rect stays symmetric. For the 1000 by 1000
        // example this gives right = 1000 − (−389) = 1389 and width 1778.
        mVideoRect.right = (int)vw - mVideoRect.left;
        mVideoRect.bottom = (int)vh - mVideoRect.top;

        // TODO if video is shown as fullscreen then we have to
        // force it to fill the screen completely


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mVideoRect.width(), mVideoRect.height());
        // Margins carry the offset, which may be negative in cover mode.
        params.leftMargin = mVideoRect.left;
        params.topMargin = mVideoRect.top;

        if (videoView != null) {
            videoView.setLayoutParams(params);
        }

        // The new params are then applied by an explicit measure and layout of this view on the
        // next message loop pass.
        post(measureAndLayout);

    }

    /**
     * Stored for the touch handlers; no other state changes.
     */
    public void setPointerEvents(PointerEvents pointerEventsImpl) {
        mPointerEvents = pointerEventsImpl;
    }

    @Override
    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        mOnInterceptTouchEventListener = listener;
    }



    /**
     * The registered listener gets first say and can take the gesture. Otherwise NONE and BOX_ONLY
     * intercept so the video child never receives touches, and the remaining modes use normal
     * dispatch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the listener claims the event, the pointer-events check is skipped.
        if (mOnInterceptTouchEventListener != null &&
                mOnInterceptTouchEventListener.onInterceptTouchEvent(this, ev)) {
            return true;
        }
        // return true to disable any touch event on any views within if we are not set
        // to pass touch events
        if (mPointerEvents == PointerEvents.NONE ||
                mPointerEvents == PointerEvents.BOX_ONLY) return true;

        // AUTO and BOX_NONE let children see the event.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * NONE and BOX_NONE return false so the touch passes to views behind. Otherwise the whole
     * gesture is consumed, and onTap fires once per gesture on its down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPointerEvents == PointerEvents.NONE ||
                mPointerEvents == PointerEvents.BOX_NONE) return false;

        // The mask removes the pointer index bits, so only the first finger's down matches.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            dispatchTap();
        }
        return true;
    }


    /**
     * Repeated values are ignored. A real change may start tracking, since maybeInitTracking needs
     * play to be true. It then starts the tracker session and applies play or pause to the player.
     */
    public void setPlay(boolean play) {
        if (play == mPlay) return;
        mPlay = play;
        maybeInitTracking();
        startTrackingIfInited();
        updatePlayState();
    }
    /**
     * Does nothing when play is requested and the player is already playing. Start is attempted
     * only once a video is set; the didSetVideo listener calls this again when one is. A false
     * play prop always pauses.
     */
    private void updatePlayState() {
        if (videoView != null) {
            if (mPlay && videoView.isPlaying()) return;
            if (mPlay) {
                if (videoView.getCurrentVideo() != null) {
                    videoView.start();
                }
            } else {
                videoView.pause();
            }
        }
    }

    /**
     * Replaces the current video in two steps when needed. If one is loaded, the player is cleared
     * and this method runs again once on the next didChangeList, when the current video should be
     * null. The second pass stores the video on the session, lets tracking start, and adds it.
     */
    private void onFindVideo(final Video video) {
        // clear, then set
        Log.d(TAG, "Adding video to view.");
        // Returns if the view was cleaned up, including when the deferred call runs after cleanup.
        if (videoView == null) return;
        if (videoView.getCurrentVideo() != null) { // has to wait for clear
            videoView.clear();
            // once removes the listener after the first didChangeList, so the retry happens a
            // single time.
            videoView.getEventEmitter().once("didChangeList", new EventListener() {
                @Override
                public void processEvent(Event event) {
                    onFindVideo(video);
                }
            });
        } else {
            // The session gets its video before add so didSelectSource and tracking checks can
            // match it.
            if (mActiveSession != null) {
                mActiveSession.video = video;
                startTrackingIfInited();
            }
            // clear runs before add so the list holds only the new video.
            videoView.clear();
            videoView.add(video);
        }
    }

    /**
     * Starts a tracker request only when all of these hold: an active session with a pre-request,
     * play is true, trackers are idle, and the pre-request asks for tracking. Whichever of
     * preRequestVideo, setPlay or onHostResume comes last meets them.
     */
    private void maybeInitTracking() {
        Log.d(TAG, "maybeInitTracking");
        if (mActiveSession == null) { return; }
        if (mActiveSession.preRequest == null) { return; }
        // Tracking waits for play; setPlay retries once play becomes true.
        if (!mPlay) return;
        // Metadata is optional and converted to a HashMap for the trackers.
        if (!mTrackers.isTracking() && mActiveSession.preRequest.shouldTrack) {
            HashMap<String, Object> metadata = null;
            if (mActiveSession.preRequest.metadata != null) {
                metadata = mActiveSession.preRequest.metadata.toHashMap();
            }
            mTrackers.didRequestVideo(videoView, mActiveSession.preRequest.requestId, metadata);
        }
    }

    /**
     * Runs only when trackers are tracking this session's request. It then starts the tracker
     * session once a video is set. It also replays the bitrate that renditionChanged stored before
     * tracking began.
     */
    private void startTrackingIfInited() {
        Log.d(TAG, "startTrackingIfInited");
        // A session without a pre-request has an empty id, so it stops here.
        if (mActiveSession == null || !mTrackers.isTracking() || !mTrackers.isTrackingRequestId(mActiveSession.getRequestId())) {
            return;
        }
        // isStarted stops willStartSession from running a second time when both setPlay and
        // onFindVideo get here.
        if (mActiveSession.video != null && !mTrackers.isStarted()) {
            mTrackers.willStartSession(videoView);
        }
        // Zero means no video rendition was reported yet.
        if (mActiveSession.bitRate > 0) {
            mTrackers.didUpdateBitRate(videoView, mActiveSession.bitRate);
        }
    }

    // Layout

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Override for when the layout needs to change due to a native change, ie. rotation
        forceLayout();
        // The view is remeasured at exactly its laid-out size, so getMeasuredWidth and
        // getMeasuredHeight match the bounds before the fill-mode check.
        int width = right - left;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = bottom - top;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Measuring here sets the measured size that updateFillMode reads.
        measure(widthSpec, heightSpec);

        float mw = getMeasuredWidth();
        float mh = getMeasuredHeight();
        // Recomputes only when the size differs from the one last used, for example after
        // rotation.
        if (mw != mFillModeWidth || mh != mFillModeHeight) {
            updateFillMode();
        }

        // An empty rect, as before a real size was measured, falls back to filling the whole view.
        if (videoView != null) {
            // Uses the rect's own edges, which can lie outside this view in cover mode.
            if(mVideoRect.width() != 0 && mVideoRect.height() != 0) {
                videoView.layout(mVideoRect.left, mVideoRect.top, mVideoRect.right, mVideoRect.bottom);
            } else {
                videoView.layout(0, 0, width, height);
            }
        }
    }

    /**
     * Defers fully to FrameLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Properties
    private int nextRequestId() {
        // Pre-increment, so the first id returned is 1.
        return ++requestId;
    }



    /**
     * Looks up a resource id by name and type in the app's own package; the lookup gives 0 when
     * nothing matches.
     */
    private int getIdFromResources(String name, String type) {
        String packageName = getContext().getPackageName();
        return getResources().getIdentifier(name, type, packageName);
    }

    /**
     * A VideoListener subtype that adds a request id setter.
     */
    private abstract class ScopedVideoListener extends VideoListener {
        abstract void setRequestId(int reqId);
    };

    /**
     * Setup order matters. The video view and its Fresco still display must exist before the track
     * selector and listeners are attached. The same track selector factory is kept so the startup
     * bitrate setters can adjust it later. Registering as a lifecycle listener lets host pause and
     * resume reach the player.
     */
    public ReactBrightcovePlayer(ThemedReactContext context) {
        super(context);
        // Every dispatch method sends through this JS module, keyed by this view's id.
        mEventEmitter = context.getJSModule(RCTEventEmitter.class);
        videoView = new VideoView(context);
        videoView.finishInitialization();
        // Passing null removes the built-in media controller, so no native playback controls are
        // shown.
        videoView.setMediaController((BrightcoveMediaController)null);
        ExoPlayerVideoDisplayComponent videoDisplay = (ExoPlayerVideoDisplayComponent) videoView.getVideoDisplay();
        // The factory shares the display's bandwidth meter, so startup bitrate decisions use the
        // player's own bandwidth estimate.
        mTrackSelectorFactory = new ReactBrightcovePlayerTrackSelector(videoDisplay.getBandwidthMeter());
        videoDisplay.setTrackSelector(new DefaultTrackSelector(mTrackSelectorFactory));
        // Border radius and fullscreen backgrounds are applied to this container, not to the video
        // view.
        mBackgroundTarget = this;
        setBackground(mDefaultBackground);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(videoView);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Needs videoView to be set, since registration reads its emitter.
        registerEventHandlers();
        // Tied to the same video view; onHostDestroy uses it.
        mLifecycle = new LifecycleUtil(videoView);
        context.addLifecycleEventListener(this);
    }


    /**
     * Tracking setup and start are retried first, then the play prop is reapplied, and a layout
     * pass is posted in case the size changed while in the background.
     */
    @Override
    public void onHostResume() {
        maybeInitTracking();
        startTrackingIfInited();
        updatePlayState();
        post(measureAndLayout);
    }

    /**
     * Trackers get a stop and the player is paused. mPlay is kept, so onHostResume resumes
     * playback when play is still true.
     */
    @Override
    public void onHostPause() {
        if (mTrackers.isTracking()) {
            mTrackers.didStopSession(videoView);
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Forwards the activity's destroy through LifecycleUtil to the video view.
     */
    @Override
    public void onHostDestroy() {
        mLifecycle.activityOnDestroy();
    }

    /**
     * Brightcove ExoPlayer view that shows the still image with a Fresco SimpleDraweeView instead
     * of the default image view. It reports fullscreen from its own flag and uses a custom source
     * selection controller.
     */
    private class VideoView extends BrightcoveExoPlayerVideoView {
        /**
         * Backs isFullScreen and is written by setFullscreen and read by updateFillMode in the
         * outer class.
         */
        private boolean fullScreenEnabled = false;

        ReactViewBackgroundDrawable mReactBackgroundDrawable = null;
        int mLayoutDirection = View.LAYOUT_DIRECTION_LTR;


        SimpleDraweeView mFrescoImageView = null;
        FrescoVideoStillDisplayComponent mFrescoVideoStillDisplay = null;

        /**
         * The superclass is given the host Activity found by unwrapping the React context.
         */
        public VideoView(ThemedReactContext context) {
            super(getActivityFromContext(context));
            setBackgroundColor(Color.BLACK);

            // The Fresco view takes the place of the inherited imageView in the hierarchy and in
            // the field, so code using imageView, such as hidePoster, acts on it.
            mFrescoImageView = new SimpleDraweeView(context);
            removeView(imageView);
            imageView = mFrescoImageView;
            addView(imageView);
            imageView.setBackgroundColor(Color.BLACK);
        }

        /**
         * After the base setup, the default still display stops handling setVideoStill and a
         * Fresco-backed component is created with the same emitter. It must run after the
         * constructor has put the Fresco view in place.
         */
        @Override
        public void finishInitialization() {
            super.finishInitialization();
            // Removing this listener stops the default still display from also handling
            // setVideoStill.
            videoStillDisplay.removeListener("setVideoStill");
            mFrescoVideoStillDisplay = new FrescoVideoStillDisplayComponent(mFrescoImageView, eventEmitter);
        }

        public void hidePoster() {
            imageView.setVisibility(INVISIBLE);
        }

        /**
         * Returns the local flag instead of the base class's own fullscreen state.
         */
        @Override
        public boolean isFullScreen() {
            return fullScreenEnabled;
        }

        /**
         * The base view uses this factory when it builds its source selection controller.
         */
        @Override
        protected DefaultSourceSelectionController createSourceSelectionController(EventEmitter eventEmitter) {
            return new ReactBrightcovePlayerSourceSelector(eventEmitter);
        }
    }
    
    /**
     * Remeasures this view at its current exact size and lays it out at its current position. It
     * is posted from updateFillMode, videoSizeKnown and onHostResume so that new child layout
     * params take effect in a single explicit pass.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Exact specs keep the current size, so only children are resized.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            // Reusing the current bounds triggers onLayout, which places the video child in
            // mVideoRect.
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

}
