// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.display;

import android.net.Uri;
import android.widget.ImageView;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

import java.net.URI;

/** On "setVideoStill" {video_still: URI} shows the image in the ImageView, then emits "didSetVideoStill". */
public class VideoStillDisplayComponent extends AbstractComponent {
    public VideoStillDisplayComponent(ImageView imageView, EventEmitter eventEmitter) {
        super(eventEmitter);
        addListener("setVideoStill", event -> {
            URI still = (URI) event.getProperty("video_still");
            if (still != null) {
                imageView.setImageURI(Uri.parse(still.toString()));
                eventEmitter.emit("didSetVideoStill");
            }
        });
    }
}
