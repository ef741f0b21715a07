// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** Registers listeners on the emitter and can remove them again by event type. */
public abstract class AbstractComponent {
    protected final EventEmitter eventEmitter;
    private final Map<String, Integer> tokens = new HashMap<>();

    protected AbstractComponent(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    protected void addListener(String eventType, EventListener listener) {
        removeListener(eventType);
        tokens.put(eventType, eventEmitter.on(eventType, listener));
    }

    public void removeListener(String eventType) {
        Integer token = tokens.remove(eventType);
        if (token != null) {
            eventEmitter.off(eventType, token);
        }
    }
}
