/*
 * Connects a Brightcove video view to a Conviva PlayerStateManager so that playback state, seeks,
 * errors, video size, duration and bitrate are reported. The constructor subscribes one listener
 * to the view's event emitter and, for the ExoPlayer-based view, installs this object as the
 * display's debug listener while keeping the previous one to forward every callback to. A
 * repeating timer polls the playhead and decides between PLAYING and BUFFERING by whether the
 * position moved. updateState is the single point that pushes states and drops repeats. cleanup
 * undoes the subscriptions and must run before the object is discarded.
 */
package com.conviva.playerinterface.brightcove;

import android.util.Log;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.conviva.api.Client;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.ICancelTimer;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.conviva.platforms.android.AndroidTimerInterface;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CVBrightcoveInterface implements IPlayerInterface, ExoPlayerVideoDisplayComponent.InfoListener, IClientMeasureInterface {

    public final static String version = "2.131.0.34609";



    /**
     * Handle of the playhead polling timer, kept so cleanup can cancel it.
     */
    private ICancelTimer _mCancelTimer;
    private BaseVideoView mBaseVideoview = null;
    private PlayerStateManager _mStateManager =null;
    private boolean _mIsSendLogMethodAvailable = false;
    private Method mSendLogMethod=null;
    private ExoPlayerVideoDisplayComponent.InfoListener _DebugListenerOrig ;
    /**
     * Stream duration from the view, -1 until the first poll that sees a playhead above zero; seek
     * events are reported only once this is positive.
     */
    private int _duration =-1;
    /**
     * Playhead seen at the last timed evaluation, compared with the new one to tell playing from
     * buffering.
     */
    private long _previousPosition = -1;
    /**
     * False until the first timed evaluation, so the first moving playhead only records a baseline
     * instead of reporting PLAYING.
     */
    private boolean _phtUpdated = false;
    private boolean isEXO_PLAYER = false;
    /**
     * Wall-clock time of the last timed evaluation in the poll, used for its 600 ms throttle.
     */
    private long _previousTime=0;
    /**
     * Set after the first evaluation while playing; until then the throttle is not applied.
     */
    private boolean _phtref=false;
    /**
     * Last state sent to the manager, so updateState can skip repeats.
     */
    private PlayerStateManager.PlayerState _previousState =  PlayerStateManager.PlayerState.UNKNOWN;
    /**
     * Maps each event name to the token returned by the emitter's on(), which cleanup passes to
     * off() to unsubscribe.
     */
    private Map<String,Integer> _tokens = new HashMap<String, Integer>();
    /**
     * Sum of the last video and audio bitrates, held only while it is reported and then reset to
     * -1.
     */
    private int mBitrateKbps = -1;
    private boolean isSkip = false;
    /**
     * Event names the constructor subscribes to, each through the same listener.
     */
    private String [] _registeredEvents = {"didStop"
            ,"didPause"
            ,"error"
            ,"sourceNotPlayable"
            ,"sourceNotFound"
            ,"didSetSource"
            ,"completed"
            ,"setSource"
            ,"didPlay"
            ,"didSeekTo"
            ,"videoSizeKnown"
            ,"seekTo"


    };

    /**
     * Timer task whose only job is the playhead check; the returned position is ignored here.
     */
    private Runnable _pollStreamerTask = new Runnable() {

        @Override
        public void run() {

            GetPlayheadTimeMs();
        }
    };

    private boolean mIsPlaybackComplete = false;


    /**
     * Both start at 0, so the first format callback reports only that stream's bitrate until the
     * other arrives.
     */
    private int mAudioBitrate = 0;
    private int mVideoBitrate = 0;



    /**
     * Expects videoPlayer to be a BaseVideoView, since it is cast without a check.
     */
    public CVBrightcoveInterface(PlayerStateManager playerStateManager, Object videoPlayer, String playerVersion) {
        if (playerStateManager == null) {
            // The manager is not stored yet, so these early-return messages go straight to the
            // Android log; the object is then left with no timer or listeners.
            Log("CVBrightcoveInterface(): Null playerStateManager argument", SystemSettings.LogLevel.ERROR);
            return;
        }

        if (videoPlayer == null) {
            Log("CVBrightcoveInterface(): Null Player argument", SystemSettings.LogLevel.ERROR);
            return;
        }

        _mStateManager = playerStateManager;
        // Must follow the assignment above, since Log uses the manager only once both it and the
        // looked-up method exist.
        _mIsSendLogMethodAvailable = checkIfLogMethodExist();
        String playerType = videoPlayer.getClass().getSimpleName();
        // Compared against the runtime class's simple name, so a subclass of that view with
        // another name is not treated as ExoPlayer-based.
        isEXO_PLAYER = playerType.equals("BrightcoveExoPlayerVideoView");
        mBaseVideoview = (BaseVideoView) videoPlayer;

        _mStateManager.setPlayerType(playerType);
        _mStateManager.setPlayerVersion(playerVersion);
        _mStateManager.setClientMeasureInterface(this);
        _mStateManager.setModuleNameAndVersion(this.getClass().getSimpleName(), version);


        AndroidTimerInterface timerInterface = new AndroidTimerInterface();
        // The timer is created with 200 as its interval; each run polls the playhead, which then
        // applies its own 600 ms throttle.
        _mCancelTimer = timerInterface.createTimer(_pollStreamerTask, 200,"CVBrightcoveInterface");


        // The branches below are independent checks on the same event type, so one event can match
        // several of them; for example setSource both clears the completion flag and reports
        // BUFFERING.
        EventListener _eventListener = new EventListener() {

            @Override
            public void processEvent(Event e) {
                // A pause after "completed" is ignored so it does not overwrite the STOPPED state
                // set on completion, until a replay or a new source clears the flag.
                if (e.getType().equals("didPlay") || e.getType().equals("setSource")) {
                    // didPlay only clears the flag; the PLAYING state itself comes from the
                    // playhead poll.
                    mIsPlaybackComplete = false;
                }
                if (e.getType().equals("didPause") && !mIsPlaybackComplete && _mStateManager != null) {
                    updateState(PlayerStateManager.PlayerState.PAUSED);
                }

                // Width and height are read from the view at the moment its size becomes known.
                if (e.getType().equals("videoSizeKnown")) {

                    try {
                        if (_mStateManager != null) {
                            _mStateManager.setVideoHeight(mBaseVideoview.getVideoHeight());
                            _mStateManager.setVideoWidth(mBaseVideoview.getVideoWidth());
                        }

                    } catch (ConvivaException e1) {
                        Log("Exception occurred while reporting video size change", SystemSettings.LogLevel.DEBUG);
                    }
                }


                // Seeks are reported only after the poll has read a positive duration, and the
                // start position is read from the view when seekTo arrives.
                if (e.getType().equals("seekTo") &&  _mStateManager != null && _duration>0) {

                    try {
                        _mStateManager.setPlayerSeekStart(mBaseVideoview
                                .getCurrentPosition());

                    } catch (ConvivaException e1) {
                        Log("Exception occurred while reporting seek start",
                                SystemSettings.LogLevel.DEBUG);

                    }
                }
                if (e.getType().equals("didSeekTo") && _mStateManager != null && _duration>0) {

                    try {
                        _mStateManager.setPlayerSeekEnd();

                    } catch (ConvivaException e1) {
                        Log("Exception occurred while reporting seek end", SystemSettings.LogLevel.DEBUG);

                    }
                }
                // Every reporting branch below is guarded because cleanup sets the manager to
                // null.
                if (_mStateManager != null) {

                    if (e.getType().equals("didStop")) {
                        updateState(PlayerStateManager.PlayerState.STOPPED);
                    }
                    if (e.getType().equals("completed")) {
                        // Until the next didPlay or setSource, didPause events do not report
                        // PAUSED.
                        mIsPlaybackComplete = true;
                        updateState(PlayerStateManager.PlayerState.STOPPED);
                    }
                    if (e.getType().equals("setSource")) {
                        updateState(PlayerStateManager.PlayerState.BUFFERING);
                    }



                    // Both source errors are sent as fatal, with the event name as the message.
                    try {
                        if (e.getType().equals("sourceNotPlayable")) {
                            _mStateManager.sendError("sourceNotPlayable", Client.ErrorSeverity.FATAL);
                        }
                        if (e.getType().equals("sourceNotFound")) {
                            _mStateManager.sendError("sourceNotFound", Client.ErrorSeverity.FATAL);
                        }
                    } catch (ConvivaException e1) {
                        Log("Exception occurred while reporting Error", SystemSettings.LogLevel.DEBUG);
                    }

                }

            }
        };

        // Reset here so the first poll that sees a positive playhead fetches and reports the
        // duration.
        _duration = -1;
        if (mBaseVideoview != null) {
            // Each subscription's token is stored under its event name for later removal.
            for(String event : _registeredEvents)
                this._tokens.put(event, mBaseVideoview.getEventEmitter().on(event, _eventListener));
            if(this.isEXO_PLAYER) {
                try {
                    Field [] fields = null;
                    // Declared fields are scanned for the first one whose type is InfoListener,
                    // and its value on the current display object is read.
                    if(ExoPlayerVideoDisplayComponent.class.isInstance(this.mBaseVideoview.getVideoDisplay()))
                        fields = ExoPlayerVideoDisplayComponent.class.getDeclaredFields();
                    // Keep the player's own debug listener so callbacks can be forwarded to it
                    for(Field field : fields)
                        if(ExoPlayerVideoDisplayComponent.InfoListener.class.equals((field.getType()))) {
                            // Needed because the field is not public; any reflection failure is
                            // caught below and leaves no original listener to forward to.
                            field.setAccessible(true);
                            this._DebugListenerOrig = (ExoPlayerVideoDisplayComponent.InfoListener) field.get(this.mBaseVideoview.getVideoDisplay());
                            break;
                        }

                } catch (Exception e1) {
                    Log("Exception occurred while fetching listeners", SystemSettings.LogLevel.DEBUG);
                }

                ((ExoPlayerVideoDisplayComponent)this.mBaseVideoview.getVideoDisplay()).setDebugListener(this);

            }

        }


    }

    /**
     * getMethod throws when the method is absent instead of returning null, so the catch is the
     * path that yields false.
     */
    private boolean checkIfLogMethodExist() {
        Class<?>[] sendLogMsgAttr = new Class[3];
        sendLogMsgAttr[0] = String.class;
        sendLogMsgAttr[1] = SystemSettings.LogLevel.class;
        sendLogMsgAttr[2] = IPlayerInterface.class;
        Method tmpMethod;
        try {
            // The three parameter types must match exactly: message, level and the player
            // interface.
            tmpMethod = PlayerStateManager.class.getMethod("sendLogMessage", sendLogMsgAttr);
            if (tmpMethod != null) {
                mSendLogMethod = tmpMethod;
                return true;
            }
        } catch (NoSuchMethodException e) {
            return false;
        }

        return false;
    }

    /**
     * Sends a message through the manager's sendLogMessage when the lookup succeeded and a manager
     * is set, and otherwise writes to the Android log at the matching level.
     */
    private void Log(String message, SystemSettings.LogLevel logLevel) {
        if (_mIsSendLogMethodAvailable && mSendLogMethod != null && _mStateManager != null) {

            Object[] objlist = new Object[3];
            objlist[0] = message;
            objlist[1] = logLevel;
            objlist[2] = this;

            try {
                // If the reflective call fails, the same message falls back to the Android log, so
                // it is not lost.
                mSendLogMethod.invoke(_mStateManager, objlist);
            } catch (IllegalAccessException e) {

                switch (logLevel) {
                    case DEBUG:
                        Log.d("CVBrightcoveInterface", message);
                        break;
                    case INFO:
                        Log.i("CVBrightcoveInterface", message);
                        break;
                    case WARNING:
                        Log.w("CVBrightcoveInterface", message);
                        break;
                    case ERROR:
                        Log.e("CVBrightcoveInterface", message);
                        break;
                }

            } catch (InvocationTargetException e) {
                switch (logLevel) {
                    case DEBUG:
                        Log.d("CVBrightcoveInterface", message);
                        break;
                    case INFO:
                        Log.i("CVBrightcoveInterface", message);
                        break;
                    case WARNING:
                        Log.w("CVBrightcoveInterface", message);
                        break;
                    case ERROR:
                        Log.e("CVBrightcoveInterface", message);
                        break;
                }

            }

        } else {
            switch (logLevel) {
                case DEBUG:
                    Log.d("CVBrightcoveInterface", message);
                    break;
                case INFO:
                    Log.i("CVBrightcoveInterface", message);
                    break;
                case WARNING:
                    Log.w("CVBrightcoveInterface", message);
                    break;
                case ERROR:
                    Log.e("CVBrightcoveInterface", message);
                    break;
            }
        }

    }

    /**
     * Reads the playhead and, when playing, decides between PLAYING and BUFFERING by comparing it
     * with the previous sample. For example, with ph 1000 at t=0, then 1800 at t=800 reports
     * PLAYING, and 1800 again at t=1600 reports BUFFERING. Returns -1 if anything throws,
     * including a failed duration report.
     */
    private int GetPlayheadTimeMs() {
        long ph = -1;
        try {
            if (mBaseVideoview != null ) {

                ph = mBaseVideoview.getCurrentPosition();
                long _newTime =  System.currentTimeMillis();

                if (isSkip) {

                    _previousTime = _newTime;
                    _previousPosition = ph;
                    isSkip=false;
                }

                // State is inferred only while the view says it is playing; a paused view leaves
                // the last state in place.
                if (mBaseVideoview.isPlaying()){
                    // Evaluations within 600 ms of the last one return early, so with 200 ms
                    // polling roughly every third or fourth run is evaluated.
                    if(_phtref && (_newTime -_previousTime)<=600)
                        return (int) ph;


                    _phtref=true;
                    _previousTime = _newTime;
                    // The first evaluation always lands here, because _previousPosition starts at
                    // -1.
                    if (ph != _previousPosition) {
                        // Update play head to playing state, if we are coming in from buffering
                        if (_phtUpdated && _previousState != PlayerStateManager.PlayerState.PLAYING) {
                            updateState(PlayerStateManager.PlayerState.PLAYING);
                        }
                        // Update play head tracking
                        _previousPosition = ph;
                        _phtUpdated = true;
                    } else {
                        // An unchanged playhead while playing is read as a stall.
                        if (_previousState != PlayerStateManager.PlayerState.BUFFERING) {
                            updateState(PlayerStateManager.PlayerState.BUFFERING);
                        }
                        _phtUpdated = true;
                    }
                }

                // The duration is read once, on the first poll that sees a positive playhead.
                if (ph > 0 && _duration == -1) {
                    _duration = mBaseVideoview.getDuration();
                    // Integer division converts to whole seconds, so 125500 becomes 125.
                    _mStateManager.setDuration(_duration/1000);
                }

            }
        } catch (Exception  e) {
            return -1;
        }

        return (int) ph;
    }

    /**
     * Sends only when the state differs from the last one sent; a failed send leaves
     * _previousState unchanged, so the same state is tried again next time.
     */
    private void updateState(PlayerStateManager.PlayerState newState) {
        try {

            if (_previousState != newState) {
                Log("Conviva Updated Player State : " + newState.toString(), SystemSettings.LogLevel.DEBUG);
                _mStateManager.setPlayerState(newState);
                _previousState = newState;
            }
        } catch (ConvivaException e) {
            Log("Conviva Exception occurred while updating Player State : " + newState.toString(), SystemSettings.LogLevel.DEBUG);
        }

    }

    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        // Converts the format bitrate with integer division, so 2,500,000 becomes 2500, which is
        // then summed with the audio value, for example 2500 + 128 = 2628.
        mVideoBitrate = format.bitrate / 1000;

        mBitrateKbps = mVideoBitrate + mAudioBitrate;

        if (_mStateManager != null) {

            try {
                _mStateManager.setBitrateKbps(mBitrateKbps);
            } catch (ConvivaException e) {

            }
            // Reset after each report; only the separate video and audio values carry over between
            // callbacks.
            mBitrateKbps = -1;
        }
        // Forwards to the listener found by reflection so the player's own debug handling keeps
        // receiving callbacks.
        if(isEXO_PLAYER && this._DebugListenerOrig != null)
            this._DebugListenerOrig.onVideoFormatEnabled(format, trigger, mediaTimeMs);

    }

    /**
     * Same derivation as the video callback, updating only the audio part of the sum.
     */
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        mAudioBitrate = format.bitrate / 1000;

        mBitrateKbps = mVideoBitrate + mAudioBitrate;

        if (_mStateManager != null) {

            try {
                _mStateManager.setBitrateKbps(mBitrateKbps);
            } catch (ConvivaException e) {

            }
            mBitrateKbps = -1;
        }
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onAudioFormatEnabled(format, trigger, mediaTimeMs);

    }

    /**
     * This and the remaining InfoListener callbacks only forward to the original listener, when
     * there is one.
     */
    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onDroppedFrames(count, elapsed);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
    }

    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onLoadStarted(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);


    }

    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
    }

    public void onAvailableRangeChanged(TimeRange availableRange) {
        if(this._DebugListenerOrig != null)
            this._DebugListenerOrig.onAvailableRangeChanged(availableRange);
    }

    /**
     * Cancels the timer first so no poll runs against a cleared manager, then clears the manager
     * so any late event reports nothing.
     */
    @Override
    public void cleanup() {
        if(_mCancelTimer != null)
            _mCancelTimer.cancel();

        _mStateManager = null;

        // Unsubscribes each event using the token stored when it was registered.
        Iterator<Map.Entry<String,Integer>> it = this._tokens.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            mBaseVideoview.getEventEmitter().off(entry.getKey(), entry.getValue());
        }
        // Restores the player's original debug listener, or none when it had none, so this object
        // is no longer called, and drops the reference.
        if (isEXO_PLAYER) {
            ((ExoPlayerVideoDisplayComponent)this.mBaseVideoview.getVideoDisplay()).setDebugListener(this._DebugListenerOrig);
            this._DebugListenerOrig = null;
        }

    }

    /**
     * Reads the view's current position directly, without the poll's throttle or state logic.
     */
    @Override
    public long getPHT() {
        if (mBaseVideoview != null) {
            return mBaseVideoview.getCurrentPosition();

        }
        return -1;
    }

    /**
     * Signal strength comes from the Android network helper, not from the player.
     */
    @Override
    public double getSignalStrength() {
        return AndroidNetworkUtils.getSignalStrength();
    }

    /**
     * Both this and the frame rate return the constant -1 rather than a measured value.
     */
    @Override
    public int getBufferLength() {
        return -1;
    }

    @Override
    public int getFrameRate() {
        return -1;
    }


}
