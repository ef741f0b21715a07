// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps sessions and state managers only in memory and sends nothing to Conviva's service, which
 * the real Client reports session updates, errors and state changes to; session keys here simply
 * count up from 0, and ended sessions stay in the list.
 */
public class Client {
    public static final int NO_SESSION_KEY = -2;

    public enum ErrorSeverity { FATAL }

    public static class Session {
        private ContentMetadata metadata;
        private PlayerStateManager player;
        private final List<String> errors = new ArrayList<String>();
        private boolean ended;

        Session(ContentMetadata metadata) {
            this.metadata = metadata;
        }

        public ContentMetadata getMetadata() { return metadata; }
        public PlayerStateManager getPlayer() { return player; }
        public List<String> getErrors() { return Collections.unmodifiableList(errors); }
        public boolean isEnded() { return ended; }
    }

    private final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
    private final List<PlayerStateManager> stateManagers = new ArrayList<PlayerStateManager>();
    private int nextKey = 0;
    private boolean released;

    /**
     * Both arguments are ignored in this stub, whereas Conviva's Client builds its configuration
     * and platform services from them.
     */
    public Client(ClientSettings settings, SystemFactory systemFactory) throws ConvivaException {
    }

    public int createSession(ContentMetadata metadata) throws ConvivaException {
        checkNotReleased();
        int key = nextKey++;
        sessions.put(key, new Session(metadata));
        return key;
    }

    public void updateContentMetadata(int key, ContentMetadata metadata) throws ConvivaException {
        liveSession(key).metadata = metadata;
    }

    public void attachPlayer(int key, PlayerStateManager player) throws ConvivaException {
        liveSession(key).player = player;
    }

    public void reportError(int key, String message, ErrorSeverity severity) throws ConvivaException {
        liveSession(key).errors.add(message);
    }

    public void cleanupSession(int key) throws ConvivaException {
        Session session = liveSession(key);
        session.player = null;
        session.ended = true;
    }

    public PlayerStateManager getPlayerStateManager() throws ConvivaException {
        checkNotReleased();
        PlayerStateManager manager = new PlayerStateManager();
        stateManagers.add(manager);
        return manager;
    }

    public void releasePlayerStateManager(PlayerStateManager manager) throws ConvivaException {
        checkNotReleased();
        if (!stateManagers.remove(manager)) {
            throw new ConvivaException("PlayerStateManager not made by this client");
        }
        for (Session session : sessions.values()) {
            if (session.player == manager) {
                session.player = null;
            }
        }
    }

    // Ends every open session; the client cannot be used afterwards.
    public void release() throws ConvivaException {
        checkNotReleased();
        for (Session session : sessions.values()) {
            session.player = null;
            session.ended = true;
        }
        stateManagers.clear();
        released = true;
    }

    public List<Session> getSessions() { return new ArrayList<Session>(sessions.values()); }
    public boolean isReleased() { return released; }

    private void checkNotReleased() throws ConvivaException {
        if (released) {
            throw new ConvivaException("client released");
        }
    }

    private Session liveSession(int key) throws ConvivaException {
        checkNotReleased();
        Session session = sessions.get(key);
        if (session == null || session.ended) {
            throw new ConvivaException("unknown session key " + key);
        }
        return session;
    }
}
