// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.view;

import android.content.Context;

import com.brightcove.player.display.VideoDisplayComponent;

public class BrightcoveVideoView extends BaseVideoView {
    public BrightcoveVideoView(Context context) {
        super(context);
        videoDisplay = new VideoDisplayComponent(eventEmitter);
    }
}
