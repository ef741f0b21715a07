// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.display;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;

/** Renderer stand-in: draws nothing. */
public class VideoDisplayComponent extends AbstractComponent {
    public VideoDisplayComponent(EventEmitter eventEmitter) {
        super(eventEmitter);
    }
}
