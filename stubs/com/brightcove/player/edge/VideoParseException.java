// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.edge;

public class VideoParseException extends Exception {
    public VideoParseException(String message) {
        super(message);
    }
}
