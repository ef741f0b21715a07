package com.obnozo.dkids.brightcove;

import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.brightcove.player.edge.OfflineCatalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.DownloadStatus;
import com.brightcove.player.offline.MediaDownloadable;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReactBrightcoveOfflineModule extends ReactContextBaseJavaModule {

    public static final String CATALOG_CONFIG_ERROR = "Catalog config error";
    public static final String STORAGE_ERROR = "Storage error";
    private static final String INVALID_PARAMETERS_ERROR = "Invalid parameters";
    private static final String VIDEO_NOT_FOUND_ERROR = "Video not found";
    private static final String VIDEO_ALREADY_QUEUED_ERROR = "Video is already queued";
    private static final String LICENSE_DOWNLOAD_ERROR = "Failed to download license";
    private static final String PERMISSION_REQUIRED_ERROR = "Permission Required";
    private static final String INVALID_CATALOG_ERROR = "Invalid catalog";
    private static final String UNKNOWN_ERROR = "Unknown Error";
    private static final String OFFLINE_NOT_ALLOWED_ERROR = "Offline playback not allowed";
    private static final String OS_DOWNLOAD_ERROR = "OS download error";
    private static final String LICENSE_ERROR = "License error";
    private static final String TAG = "BCOVOffline";

    private String mAccountId;
    private String mPolicyKey;

    private EventEmitter mEventEmitter;
    private OfflineCatalog mCatalog;
    ReactApplicationContext reactContext;

    // Setup our progress throttle
    private long mProgressNotifyTime = 0L;

    // Maintain a set of video keys that we need to update progress for
    private HashSet<String> mPendingProgress = new HashSet<>();

    public ReactBrightcoveOfflineModule(ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
    }

    private void videoStatusChanged(@NonNull OfflineCatalog catalog, @NonNull String offlineKey) {
        // Clear any pending progress for this key first, so a status sent from another download
        // event also counts as the latest progress update, and the next throttled flush does not
        // send a duplicate.
        mPendingProgress.remove(offlineKey);

        WritableMap status = getStatusForVideoKey(catalog,offlineKey);
        if (status == null) {
            return;
        }

        notifyStatus(offlineKey, status);
    }

    private void videoInfoChanged(@NonNull OfflineCatalog catalog, @NonNull String offlineKey) {
        WritableMap info = getInfoForVideoKey(catalog, offlineKey);
        if (info == null) {
            return;
        }

        notifyInfo(offlineKey, info);
    }

    private void notifyInfo(@NonNull String offlineKey, WritableMap info) {
        WritableMap event = Arguments.createMap();
        event.putMap("info", info);
        event.putString("offlineKey", offlineKey);
        // JS listens for the event names "InfoChanged" and "DownloadStatus", so renaming them
        // breaks its listeners.
        sendEvent("InfoChanged",event);
    }

    private void notifyStatus(@NonNull String offlineKey, WritableMap status) {
        WritableMap event = Arguments.createMap();
        event.putMap("status", status);
        event.putString("offlineKey", offlineKey);
        sendEvent("DownloadStatus",event);
    }

    private void notifyPreloadingComplete(@NonNull String offlineKey)
    {
        WritableMap params = Arguments.createMap();
        // A queued status with progress 0 and a null error, sent once the license is acquired and
        // before the download starts.
        params.putMap("error", null);
        params.putDouble("progress", 0f);
        params.putString("state", "queued");
        notifyStatus(offlineKey, params);
    }

    /**
     * Reports an error as a DownloadStatus event with progress 0, since the JS callback may
     * already have been used.
     */
    private void notifyError(String offlineKey, String errMsg)
    {
        WritableMap params = Arguments.createMap();
        params.putMap("error", makeCallbackError(errMsg));
        params.putDouble("progress", 0f);
        params.putString("state", "error");
        notifyStatus(offlineKey, params);
    }

    /**
     * Used to notify the user when Download Status changes
     */
    private final MediaDownloadable.DownloadEventListener downloadEventListener = new MediaDownloadable.DownloadEventListener() {
        @Override
        public void onDownloadRequested(@NonNull Video video)
        {
            Log.i(TAG, String.format("Starting to process '%s' video download request", video.getName()));
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }
            videoStatusChanged(mCatalog, offlineKey);
        }
        @Override
        public void onDownloadStarted(@NonNull Video video, long totalSizeBytes, @NonNull Map<String, Serializable> trackDetails)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }
            videoStatusChanged(mCatalog, offlineKey);
            // The info map is sent only when the download starts, because that is when the offline
            // video's name, image and license expiry are known.
            videoInfoChanged(mCatalog, offlineKey);
        }
        @Override
        public void onDownloadProgress(@NonNull Video video, @NonNull DownloadStatus status)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }            
            long currentTime = System.currentTimeMillis();
            mPendingProgress.add(offlineKey);
            // Throttle: every progress event records its key, but events go out at most about once
            // per second. Keys recorded within the window wait for the next progress event after
            // it, and all pending keys are flushed together.
            if (currentTime - mProgressNotifyTime > 1000) {
                mProgressNotifyTime = currentTime;

                // We have some pending progress updates, so lets send them to the app.
                List<String> pendingList = new ArrayList<String>();
                pendingList.addAll(mPendingProgress);
                // Iterate over a copy because videoStatusChanged removes each key from
                // mPendingProgress, and removing from the set while looping over it would throw
                // ConcurrentModificationException.
                for (String pendingKey : pendingList) {
                    videoStatusChanged(mCatalog, pendingKey);
                }
            }
        }
        @Override
        public void onDownloadPaused(@NonNull Video video, @NonNull DownloadStatus status)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }            
            videoStatusChanged(mCatalog, offlineKey);
        }
        @Override
        public void onDownloadCompleted(@NonNull Video video, @NonNull DownloadStatus status)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }            
            videoStatusChanged(mCatalog, offlineKey);
        }
        @Override
        public void onDownloadCanceled(@NonNull Video video)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }
            videoStatusChanged(mCatalog, offlineKey);
        }
        @Override
        public void onDownloadFailed(@NonNull Video video, @NonNull DownloadStatus status)
        {
            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }
            if(mCatalog == null) {
                return;
            }
            videoStatusChanged(mCatalog, offlineKey);
        }
        // Deletions send no event. The deleteVideo callback is the only signal to JS.
        @Override
        public void onDownloadDeleted(@NonNull Video video)
        {}
    };

    /**
     * Used to notify the user when ODRM events happen
     */
    private final EventListener licenseEventListener = new EventListener() {

        @Override
        public void processEvent(Event e) {
            String eventType = e.getType();
            // Events without a video, or whose video has no id, cannot be matched to a key and are
            // dropped.
            Video video = (Video) e.properties.get("video");
            if (video == null) {
                return;
            }

            String offlineKey = getVideoKey(video);
            if (offlineKey == null) {
                return;
            }

            // Event types not listed here are ignored.
            switch (eventType) {
                // The license alone does not make the video playable offline. JS first gets a
                // "queued" status, and an error status follows if the license has already expired
                // or the download request throws.
                case "odrmLicenseAcquired": {

                    // We acquired the license, but this doesn't yet mean we can play the video offline.
                    // To do this, we need to call download on the video.
                    notifyPreloadingComplete(offlineKey);

                    // Check to see if the expiry date for this license is already in the past. If so,
                    // we cannot proceed.
                    long millisecondsFromNow = video.getLicenseExpiryDate().getTime() - System.currentTimeMillis();
                    // An expiry equal to now counts as already expired.
                    if (millisecondsFromNow <= 0) {

                        notifyError(offlineKey, OS_DOWNLOAD_ERROR);

                        break;
                    }

                    if(mCatalog == null) {
                        break;
                    }
    
                    // Now ready to download. From here we ask for our renditions and download them.
                    try {
                        mCatalog.downloadVideo(video);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error downloading " + ex.getMessage());

                        notifyError(offlineKey, UNKNOWN_ERROR);
                    }

                }
                break;
                // Both events are reported to JS as the same license download error.
                case "odrmPlaybackNotAllowed":
                case "odrmSourceNotFound": {

                    notifyError(offlineKey, LICENSE_DOWNLOAD_ERROR);

                }
                break;
                case "odrmLicenseError": {

                    notifyError(offlineKey, LICENSE_ERROR);

                }
                break;
            }
        }

    };

    /**
     * Helper method for Android 6.0, we need to ensure we have external storage access
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getReactApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getReactApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Helper method, ensures our catalog is properly configured for downloading
     * @return true if successful
     */
    private boolean initCatalog(ReadableMap config, Callback cb) {
        // A null config is reported to cb as a config error.
        if(config != null) {
            return initCatalog(config.getString("accountId"), config.getString("policyKey"), cb);
        } else {
            cb.invoke(makeCallbackError(CATALOG_CONFIG_ERROR));
            return false;
        }
    }

    /**
     * Alternative initCatalog method that takes string parameters
     * @return true if successful
     */
    private boolean initCatalog(String accountId, String policyKey, Callback cb) {
        // Both values must be non-empty. Otherwise cb gets a config error and nothing is changed.
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(policyKey)) {
            // One emitter is created once and shared by every catalog this module builds.
            if (mEventEmitter == null) {
                mEventEmitter = new EventEmitterImpl();
            }

            // The catalog is reused across calls and rebuilt only when the account id or policy
            // key changes.
            if (mCatalog == null || !TextUtils.equals(accountId, mAccountId) || !TextUtils.equals(policyKey, mPolicyKey)) {
                // Detach the listener from the catalog being replaced so it stops sending events
                // under the old account.
                if (mCatalog != null) {
                    mCatalog.removeDownloadEventListener(downloadEventListener);
                }

                // Now lets pre-check our storage to ensure that it is available.
                if (!OfflineCatalogHelper.isStorageMounted(reactContext)) {
                    cb.invoke(makeCallbackError(STORAGE_ERROR));
                    return false;
                }

                mAccountId = accountId;
                mPolicyKey = policyKey;
                mCatalog = new OfflineCatalog(reactContext, mEventEmitter, mAccountId,
                        mPolicyKey);
                mCatalog.addDownloadEventListener(downloadEventListener);
                // Downloads are blocked on mobile and roaming networks but allowed on metered
                // ones.
                mCatalog.setMobileDownloadAllowed(false);
                mCatalog.setMeteredDownloadAllowed(true);
                mCatalog.setRoamingDownloadAllowed(false);
            }

            return true;
        } else {
            cb.invoke(makeCallbackError(CATALOG_CONFIG_ERROR));
            return false;
        }
    }

    /**
     * Returns offline video keys in offline storage
     * The catalog is initialized by this method before the lookup
     * @param config accountId, policyKey
     */
    @ReactMethod
    public void getOfflineKeys(ReadableMap config, Callback cb) {

      // initCatalog has already invoked cb with an error when it returns false, so this only
      // returns.
      if(!initCatalog(config, cb)) {
        return;
      }

        WritableArray keys = Arguments.createArray();

        // Get a list of all offline videos
        try {
            // Any exception from the catalog lookup is reported as an invalid catalog instead of
            // reaching the bridge.
            for(Video offlineVideo : mCatalog.findAllQueuedVideoDownload()){
                // Create a key for this video
                if(offlineVideo != null) {  
                    String key = getVideoKey(offlineVideo);
                    keys.pushString(key);
                }
            }
        } catch (Exception e) {
          Log.e(TAG, String.valueOf(e.getMessage()));
          cb.invoke(makeCallbackError(INVALID_CATALOG_ERROR));
          return;
        }

        // Callbacks follow the error-first convention: a null first argument means success.
        cb.invoke(null, keys);
    }

    /**
     * Returns video info and status for a list of videoKeys
     * @param config: offline catalog config (accountId, policyKey)
     * @param videoKeys: offline keys to get info and status for
     * @cb callback for the promise
     */
    @ReactMethod
    public void getInfoAndStatus(ReadableMap config, ReadableArray videoKeys, Callback cb) {
        if(!initCatalog(config, cb)) {
            return;
        }

        WritableArray result = Arguments.createArray();
        // Null keys are skipped. For unknown keys, "status" and "info" are null in the result.
        for (int i = 0; i < videoKeys.size(); i++) {
            WritableMap entry = Arguments.createMap();
            String offlineKey = videoKeys.getString(i);
            if (offlineKey != null) {
                entry.putString("offlineKey", offlineKey);
                entry.putMap("status", getStatusForVideoKey(mCatalog, offlineKey));
                entry.putMap("info", getInfoForVideoKey(mCatalog, offlineKey));
                result.pushMap(entry);
            }
        }

        cb.invoke(null, result);
    }

    /**
     * Deletes a video from persistence
     * @param config: offline catalog config (accountId, policyKey)
     * @param videoKey
     * @cb callback for the promise
     */
    @ReactMethod
    public void deleteVideo(ReadableMap config, String videoKey, Callback cb) {

          if(!initCatalog(config, cb)) {
            return;
          }
          // Keys are turned into catalog ids through getVideoIdFromVideoKey. A null id is reported
          // as not found.
          String id = getVideoIdFromVideoKey(videoKey);
          if (id == null) {
              cb.invoke(makeCallbackError(VIDEO_NOT_FOUND_ERROR));
              return;
          }

          mCatalog.deleteVideo(id);
          // Invoking with no arguments means success. No DownloadStatus event follows, because
          // onDownloadDeleted sends nothing.
          cb.invoke();
    }

    /**
     * Helper function, builds the error map passed to callbacks
     */
    private WritableMap makeCallbackError(String message) {
        WritableMap errorMessage = Arguments.createMap();
        errorMessage.putString("message",message);
        return errorMessage;
    }

    /**
     * Returns the offline key of a video
     * @param video - video to get the key from
     * @return key for a video object
     */
    @Nullable
    String getVideoKey(Video video) {
        // The key is the video's ID property, so key and id match only while
        // getVideoIdFromVideoKey returns its input unchanged.
        return video.getStringProperty(Video.Fields.ID);
    }

    /**
     * Fetches the download information from a known offline video
     * @Param - offline catalog
     * @param offlineKey - offline key
     * @return a download information map containing information of a known offline video
     */
    @Nullable
    WritableMap getInfoForVideoKey(@NonNull OfflineCatalog catalog, @NonNull String offlineKey) {
        final Video video = catalog.findOfflineVideoById(getVideoIdFromVideoKey(offlineKey));
        if (video == null) {
            return null;
        }

        WritableMap info = Arguments.createMap();

        URI imageUri = video.getStillImageUri();
        Date licenseExpiry = video.getLicenseExpiryDate();

        // A missing image is sent as an empty string, not null.
        info.putString("thumbnail", imageUri != null? imageUri.toASCIIString() : "");
        info.putString("name", video.getName());
        info.putString("offlineToken", video.getId());
        // The expiry is sent as epoch milliseconds in a string, or an empty string when there is
        // none.
        info.putString("licenseExpiryDate", licenseExpiry == null ? "" : Long.toString(licenseExpiry.getTime()));
        return info;
    }


    /**
     * Fetches the download status from a known offline video
     * @Param - offline catalog
     * @param offlineKey - offline key
     * @return a download status map
     */
    @Nullable
    WritableMap getStatusForVideoKey(@NonNull OfflineCatalog catalog, @NonNull String offlineKey) {
        // Calculate our progress
        String id = getVideoIdFromVideoKey(offlineKey);
        DownloadStatus status = catalog.getVideoDownloadStatus(id);
        // A null status means the catalog has no record for this key, and callers skip the event.
        if (status == null) {

            // The video key does not exist if we get here
            return null;

        }

        WritableMap statusMap = Arguments.createMap();

        // Progress is divided by 100 to scale it to 0..1 for JS, e.g. 45.0 becomes 0.45. NaN is
        // reported as 0.
        double progress = status.getProgress();
        if (Double.isNaN(progress)) {
            progress = 0;
        } else {
            progress /= 100;
        }

        String state = "";
        String reasonMessage = "";

        // Codes not listed here return null, and videoStatusChanged then sends no event. Codes -1
        // and STATUS_PENDING both map to "queued".
        switch(status.getCode()) {
            case -3:
                state="deleting";
                break;
            case -2:
                state="cancelled";
                break;
            case -4:
                state="paused";
                break;
            case DownloadStatus.STATUS_SUCCESSFUL:
                state="complete";
                break;
            case DownloadStatus.STATUS_RUNNING:
                state="downloading";
                break;
            case -1:
            case DownloadStatus.STATUS_PENDING:
                state="queued";
                break;
            case DownloadManager.STATUS_PAUSED:
                state="resuming";
                break;
            // Only the error state carries a reason, which becomes the "error" map.
            case DownloadManager.STATUS_FAILED:
                state="error";
                reasonMessage = getReasonMessage(status.getReason());
                break;
            default:
                return null;
        }

        statusMap.putString("state", state);
        statusMap.putDouble("progress", progress);

        if (reasonMessage.isEmpty()) {
            statusMap.putMap("error", null);
        } else {
            statusMap.putMap("error", makeCallbackError(reasonMessage));
        }

        return statusMap;
    }

    /**
     * Download will download and offline play back a video
     * @param params: accountId, policyKey, referenceId and jwtAuth for content protected videos
     * @param cb: the promise callback
     */
    @ReactMethod
    public void download(ReadableMap params, Callback cb) {
        if (null == params) {
            cb.invoke(makeCallbackError(INVALID_PARAMETERS_ERROR), null);
            return;
        }

        final String referenceId = params.getString("referenceId");
        final String accountId = params.getString("accountId");
        final String policyKey = params.getString("policyKey");
        final String jwtAuth = params.hasKey("jwtAuth") ? params.getString("jwtAuth") : null;
        HashMap<String, String> requestHeaders = null;
        // Add a jwt authentication header if needed
        if(jwtAuth != null && !jwtAuth.isEmpty()) {
            requestHeaders = new HashMap<>();
            requestHeaders.put("jwtauth", jwtAuth);
        }

        // We need all of these values present to proceed
        if (null == accountId || accountId.isEmpty() || null == policyKey || policyKey.isEmpty() || referenceId == null || referenceId.isEmpty()) {
            cb.invoke(makeCallbackError(INVALID_PARAMETERS_ERROR), null);
            return;
        }

        if (!initCatalog(accountId, policyKey, cb)) {
            return;
        }

        mCatalog.findVideoByReferenceID(referenceId, null, requestHeaders,
            new VideoListener() {

                @Override
                public void onVideo(Video video) {

                    // Errors from the lookup go to cb, since it has not been invoked yet on this
                    // path.
                    if (video == null) {
                        cb.invoke(makeCallbackError("Video is null"), null);
                        return;
                    }

                    if (!video.isOfflinePlaybackAllowed()) {
                        cb.invoke(makeCallbackError(OFFLINE_NOT_ALLOWED_ERROR), null);
                        return;
                    }

                    /**
                     * Here we force our rendition list to only include HTTPS
                     */
                    Map<DeliveryType, SourceCollection> sourceCollections = video.getSourceCollections();
                    HashSet<SourceCollection> finalSourceCollections = new HashSet<SourceCollection>();
                    for (Map.Entry<DeliveryType, SourceCollection> collection : sourceCollections
                            .entrySet()) {
                        SourceCollection col = collection.getValue();
                        HashSet<Source> sources = new HashSet<>();
                        for (Source source : col.getSources()) {
                            if (source.getUrl().startsWith("https://")) {
                                sources.add(source);
                            }
                        }
                        HashMap<String, Object> props = new HashMap<>();
                        props.putAll(col.getProperties());
                        SourceCollection newCol = new SourceCollection(props, sources);
                        finalSourceCollections.add(newCol);

                    }
                    // The video is rebuilt from copied property and collection maps, so the
                    // filtered video2 is what gets licensed and downloaded, not the video returned
                    // by the lookup.
                    HashMap<String, Object> videoProps = new HashMap<>();
                    videoProps.putAll(video.getProperties());
                    Video video2 = new Video(videoProps, finalSourceCollections,
                            new ArrayList<>());

                    final String key = getVideoKey(video2);

                    /**
                     * Verify that this video key is not already downloading, if its already
                     * downloading we do not want to restart the request
                     */
                    List<Video> videos = mCatalog.findAllQueuedVideoDownload();
                    for (Video checkVideo : videos) {
                        if (checkVideo == null) {
                            continue;
                        }
                        String checkKey = getVideoKey(checkVideo);
                        if (TextUtils.equals(key, checkKey)) {
                            DownloadStatus status = mCatalog.getVideoDownloadStatus(checkVideo);
                            int statusCode = status.getCode();
                            // Any status code other than 0 for a matching key is treated as
                            // already in progress and rejected. With code 0 the request goes on
                            // and starts a new license request.
                            if (statusCode != 0) {
                                Log.e(TAG,"Already downloading " + statusCode);
                                cb.invoke(makeCallbackError(VIDEO_ALREADY_QUEUED_ERROR), null);
                                return;
                            }
                        }
                    }

                    // A React Native callback can be invoked only once, so the key is returned
                    // here and any later failure during licensing or download reaches JS only
                    // through "DownloadStatus" events sent by notifyError.
                    cb.invoke(null, key);

                    // The license ends seven calendar days from now. The duration is normally 7 ×
                    // 24 × 3600 × 1000 = 604,800,000 ms, but adding DAY_OF_YEAR keeps the local
                    // wall-clock time, so it can be an hour more or less across a daylight-saving
                    // change.
                    long secondsUntilLicenseExpires = TimeUnit.DAYS.toMillis(7);
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    c.add(Calendar.DAY_OF_YEAR, 7);

                    Date licenseExpirationDate = c.getTime();

                    long millisecondsFromNow = licenseExpirationDate.getTime() - System.currentTimeMillis();

                    // Now ask the videos Digital Rights Management subsystem to request a license.
                    mCatalog.requestRentalLicense(video2, licenseExpirationDate, millisecondsFromNow,
                            licenseEventListener);
                }

                /**
                 * Error was hit making our call to get media out of the API.
                 */
                @Override
                public void onError(String error) {
                    cb.invoke(makeCallbackError(error),null);
                }
        });
    }


    @Override
    public String getName() {
        // JS reaches this module by this name, so it must match the name used on the JS side.
        return "RNBrightcoveOfflineManager";
    }

    /**
     * Returns a human readable error reason based on the given DownloadStatus reason code.
     *
     * @param reason
     * @return Human readable reason.
     */
    String getReasonMessage(int reason) {
        // Reason codes not listed here fall back to "unknown error".
        String reasonMessage = "";
        switch (reason) {
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                reasonMessage = "SD card not found";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                reasonMessage = "Requested video already exists";
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                reasonMessage = "File saving error";
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                reasonMessage = "http data error";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                reasonMessage = "Insufficient storage space";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                reasonMessage = "too many redirects";
                break;
            default:
                reasonMessage = "unknown error";
        }
        return reasonMessage;
    }

    /**
     * By default, this just returns the provided id.  Can be used to map private video ids to a
     * public video id.  However, the implementer will need to define a way to derive the video id
     * from the video key of a downloaded video
     *
     * @param videoKey
     * @return the video id
     */
    String getVideoIdFromVideoKey(String videoKey) {
        // Identity mapping. Any change here must be matched in getVideoKey, or lookups by key will
        // miss.
        return videoKey;

    }
}
