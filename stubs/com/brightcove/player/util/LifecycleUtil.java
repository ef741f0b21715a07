// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.util;

import com.brightcove.player.view.BaseVideoView;

public class LifecycleUtil {
    private final BaseVideoView videoView;

    public LifecycleUtil(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    /** Stops playback and clears the view's video list. */
    public void activityOnDestroy() {
        videoView.pause();
        videoView.clear();
    }
}
