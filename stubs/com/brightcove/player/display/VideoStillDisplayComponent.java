// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.display;

import android.widget.ImageView;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

/** Listens for "setVideoStill" and does nothing with it; the project's player removes that listener at once. */
public class VideoStillDisplayComponent extends AbstractComponent {
    public VideoStillDisplayComponent(ImageView imageView, EventEmitter eventEmitter) {
        super(eventEmitter);
        addListener("setVideoStill", event -> {
        });
    }
}
