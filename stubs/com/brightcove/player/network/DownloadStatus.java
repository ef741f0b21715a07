// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.network;

/** A download's state: codes follow Android's DownloadManager, plus the SDK's own negative codes. */
public class DownloadStatus {
    public static final int STATUS_PAUSED_BY_USER = -4;
    public static final int STATUS_DELETING = -3;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_QUEUEING = -1;
    public static final int STATUS_NOT_QUEUED = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    /** Paused by the system, waiting to resume. */
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;

    private final int code;
    private final int reason;
    private final double progress;

    public DownloadStatus(int code, int reason, double progress) {
        this.code = code;
        this.reason = reason;
        this.progress = progress;
    }

    public int getCode() {
        return code;
    }

    public int getReason() {
        return reason;
    }

    /** 0..100. */
    public double getProgress() {
        return progress;
    }
}
