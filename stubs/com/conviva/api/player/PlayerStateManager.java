// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Made by Client.getPlayerStateManager(). The methods that declare ConvivaException do so because
// callers catch it; this stand-in only records the values read back and never throws.
public class PlayerStateManager {
    public enum PlayerState { STOPPED, PLAYING, BUFFERING, PAUSED, UNKNOWN }

    private PlayerState playerState = PlayerState.UNKNOWN;
    private int bitrateKbps = -1;
    private int duration = -1;
    private int videoWidth = -1;
    private boolean seeking;
    private final List<String> errors = new ArrayList<String>();

    public void setPlayerState(PlayerState state) throws ConvivaException {
        playerState = state;
    }

    public void setBitrateKbps(int kbps) throws ConvivaException {
        bitrateKbps = kbps;
    }

    public void setDuration(int seconds) {
        duration = seconds;
    }

    /**
     * The height is dropped in this stub, unlike Conviva, which reports it with the other stream
     * values.
     */
    public void setVideoHeight(int height) throws ConvivaException {
    }

    public void setVideoWidth(int width) throws ConvivaException {
        videoWidth = width;
    }

    public void setPlayerSeekStart(long positionMs) throws ConvivaException {
        seeking = true;
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        seeking = false;
    }

    public void sendError(String message, Client.ErrorSeverity severity) throws ConvivaException {
        errors.add(message);
    }

    public void setPlayerType(String type) {
    }

    public void setPlayerVersion(String version) {
    }

    /**
     * The measure interface is neither kept nor polled here, whereas Conviva's manager reads
     * values such as playhead time and buffer length through it.
     */
    public void setClientMeasureInterface(IClientMeasureInterface measureInterface) {
    }

    public void setModuleNameAndVersion(String name, String version) {
    }

    public PlayerState getPlayerState() { return playerState; }
    public int getBitrateKbps() { return bitrateKbps; }
    public int getDuration() { return duration; }
    public int getVideoWidth() { return videoWidth; }
    public boolean isSeeking() { return seeking; }
    public List<String> getErrors() { return Collections.unmodifiableList(errors); }
}
