// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.edge;

import android.content.Context;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.DownloadStatus;
import com.brightcove.player.offline.MediaDownloadable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The DRM license server and download service are device services: a license is granted at once and a
 * download reports its lifecycle without fetching bytes. Offline videos and their statuses live in one
 * process-wide store, so every OfflineCatalog of the app sees them.
 */
public class OfflineCatalog extends Catalog {
    /**
     * Offline videos and their statuses are kept only in memory, so they are gone when the process
     * ends, unlike the SDK, whose downloaded videos stay on the device across restarts.
     */
    private static final Map<String, Video> VIDEOS = new LinkedHashMap<>();
    private static final Map<String, DownloadStatus> STATUSES = new HashMap<>();

    private final List<MediaDownloadable.DownloadEventListener> downloadListeners = new ArrayList<>();

    public OfflineCatalog(Context context, EventEmitter eventEmitter, String accountId, String policyKey) {
        super(eventEmitter, accountId, policyKey);
    }

    /**
     * This and the two setters below ignore their argument, so a download here never depends on
     * the network type; in the SDK they decide whether downloads may use mobile, metered or
     * roaming connections.
     */
    public void setMobileDownloadAllowed(boolean allowed) {
    }

    public void setMeteredDownloadAllowed(boolean allowed) {
    }

    public void setRoamingDownloadAllowed(boolean allowed) {
    }

    public void addDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDownloadEventListener(MediaDownloadable.DownloadEventListener listener) {
        downloadListeners.remove(listener);
    }

    /** Grants the license with the asked expiry, stores the video as pending and reports odrmLicenseAcquired. */
    public void requestRentalLicense(Video video, Date licenseExpiryDate, long playDuration, EventListener listener) {
        video.getProperties().put(Video.Fields.LICENSE_EXPIRY_DATE, licenseExpiryDate);
        VIDEOS.put(video.getId(), video);
        STATUSES.put(video.getId(), new DownloadStatus(DownloadStatus.STATUS_PENDING, 0, 0));
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        listener.processEvent(new Event("odrmLicenseAcquired", properties));
    }

    /** Reports requested, started, progress at 50% and completed, updating the stored status at each step. */
    public void downloadVideo(Video video) {
        VIDEOS.put(video.getId(), video);
        setStatus(video, DownloadStatus.STATUS_PENDING, 0);
        notifyListeners(l -> l.onDownloadRequested(video));
        setStatus(video, DownloadStatus.STATUS_RUNNING, 0);
        notifyListeners(l -> l.onDownloadStarted(video, 0L, new HashMap<String, Serializable>()));
        DownloadStatus progress = setStatus(video, DownloadStatus.STATUS_RUNNING, 50);
        notifyListeners(l -> l.onDownloadProgress(video, progress));
        DownloadStatus done = setStatus(video, DownloadStatus.STATUS_SUCCESSFUL, 100);
        notifyListeners(l -> l.onDownloadCompleted(video, done));
    }

    private void notifyListeners(Consumer<MediaDownloadable.DownloadEventListener> call) {
        for (MediaDownloadable.DownloadEventListener l : new ArrayList<>(downloadListeners)) {
            call.accept(l);
        }
    }

    private static DownloadStatus setStatus(Video video, int code, double progress) {
        DownloadStatus status = new DownloadStatus(code, 0, progress);
        STATUSES.put(video.getId(), status);
        return status;
    }

    public Video findOfflineVideoById(String id) {
        return VIDEOS.get(id);
    }

    public List<Video> findAllQueuedVideoDownload() {
        return new ArrayList<>(VIDEOS.values());
    }

    public DownloadStatus getVideoDownloadStatus(Video video) {
        return STATUSES.get(video.getId());
    }

    public DownloadStatus getVideoDownloadStatus(String id) {
        return STATUSES.get(id);
    }

    public void deleteVideo(String id) {
        Video video = VIDEOS.remove(id);
        STATUSES.remove(id);
        if (video != null) {
            notifyListeners(l -> l.onDownloadDeleted(video));
        }
    }
}
