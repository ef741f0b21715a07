// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brightcove.player.controller.DefaultSourceSelectionController;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.display.VideoStillDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Player view stand-in. Calls change its state at once; the events a player would send are posted, in
 * order, to the main Looper (as a player delivers them from its loop), so a caller can register for an
 * event right after the call that causes it. Position, duration and size are the last values carried
 * by "progress", "videoDurationChanged" and "videoSizeKnown" (a renderer would emit them).
 */
public class BaseVideoView extends FrameLayout {
    protected final EventEmitter eventEmitter = new EventEmitterImpl();
    protected ImageView imageView;
    protected VideoStillDisplayComponent videoStillDisplay;
    protected VideoDisplayComponent videoDisplay;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Video> videos = new ArrayList<>();
    private DefaultSourceSelectionController sourceSelectionController;
    private Video currentVideo;
    private boolean playing;
    private int position;
    private int duration = -1;
    private int videoWidth;
    private int videoHeight;

    public BaseVideoView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView);
        eventEmitter.on("progress", e -> position = e.getIntegerProperty("playheadPosition"));
        eventEmitter.on("videoDurationChanged", e -> duration = e.getIntegerProperty("duration"));
        eventEmitter.on("videoSizeKnown", e -> {
            videoWidth = e.getIntegerProperty("width");
            videoHeight = e.getIntegerProperty("height");
        });
    }

    public void finishInitialization() {
        sourceSelectionController = createSourceSelectionController(eventEmitter);
        videoStillDisplay = new VideoStillDisplayComponent(imageView, eventEmitter);
    }

    protected DefaultSourceSelectionController createSourceSelectionController(EventEmitter eventEmitter) {
        return new DefaultSourceSelectionController(eventEmitter);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    /**
     * videoDisplay is never assigned in this stub, so this always returns null, whereas the SDK
     * view creates its display component during initialization.
     */
    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    /** No controls are drawn by this stand-in. */
    public void setMediaController(BrightcoveMediaController mediaController) {
    }

    /**
     * Always false here, since this stub never enters full screen; the SDK view reports its actual
     * full-screen state.
     */
    public boolean isFullScreen() {
        return false;
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    /** Adds to the list; with no current video, selects its source and sets it as the current video. */
    public void add(Video video) {
        videos.add(video);
        post("didChangeList", props("list", new ArrayList<>(videos)));
        if (currentVideo != null) {
            return;
        }
        Source source;
        try {
            source = sourceSelectionController.selectSource(video);
        } catch (NoSourceFoundException e) {
            Map<String, Object> properties = props("video", video);
            properties.put("errorMessage", ErrorUtil.getMessage("sourceNotFound"));
            post("sourceNotFound", properties);
            return;
        }
        currentVideo = video;
        Map<String, Object> properties = props("video", video);
        properties.put("source", source);
        post("didSelectSource", properties);
        post("setSource", properties);
        post("didSetSource", properties);
        if (video.getStillImageUri() != null) {
            post("setVideoStill", props("video_still", video.getStillImageUri()));
        }
        post("didSetVideo", props("video", video));
    }

    public void clear() {
        videos.clear();
        currentVideo = null;
        playing = false;
        post("didChangeList", props("list", new ArrayList<Video>()));
    }

    public void start() {
        if (currentVideo == null) {
            return;
        }
        playing = true;
        post("didPlay", props("playheadPosition", position));
    }

    public void pause() {
        playing = false;
        post("didPause", null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(final int msec) {
        final Map<String, Object> properties = props("seekPosition", msec);
        handler.post(() -> {
            eventEmitter.emit("seekTo", properties);
            position = msec;
            eventEmitter.emit("didSeekTo", properties);
        });
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private void post(final String eventType, final Map<String, Object> properties) {
        handler.post(() -> eventEmitter.emit(eventType, properties));
    }

    private static Map<String, Object> props(String key, Object value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(key, value);
        return properties;
    }
}
