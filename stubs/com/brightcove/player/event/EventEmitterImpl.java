// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Delivers synchronously, in registration order, to the listeners registered when emit began
 * (skipping any removed meanwhile). A once listener is removed before its first delivery.
 */
public class EventEmitterImpl implements EventEmitter {
    private final Map<String, Map<Integer, EventListener>> listeners = new HashMap<>();
    private final Set<Integer> onceTokens = new HashSet<>();
    private int nextToken = 1;

    @Override
    public int on(String eventType, EventListener listener) {
        int token = nextToken++;
        Map<Integer, EventListener> forType = listeners.get(eventType);
        if (forType == null) {
            forType = new LinkedHashMap<>();
            listeners.put(eventType, forType);
        }
        forType.put(token, listener);
        return token;
    }

    @Override
    public int once(String eventType, EventListener listener) {
        int token = on(eventType, listener);
        onceTokens.add(token);
        return token;
    }

    @Override
    public void off(String eventType, int token) {
        Map<Integer, EventListener> forType = listeners.get(eventType);
        if (forType != null) {
            forType.remove(token);
        }
        onceTokens.remove(token);
    }

    @Override
    public void emit(String eventType) {
        emit(eventType, null);
    }

    @Override
    public void emit(String eventType, Map<String, Object> properties) {
        Map<Integer, EventListener> forType = listeners.get(eventType);
        if (forType == null) {
            return;
        }
        Event event = new Event(eventType, properties);
        for (Map.Entry<Integer, EventListener> entry : new ArrayList<>(forType.entrySet())) {
            if (forType.get(entry.getKey()) != entry.getValue()) {
                continue;
            }
            if (onceTokens.remove(entry.getKey())) {
                forType.remove(entry.getKey());
            }
            entry.getValue().processEvent(event);
        }
    }
}
