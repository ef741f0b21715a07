// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.network;

/** A download's state: codes follow Android's DownloadManager, plus the SDK's own negative codes. */
public class DownloadStatus {
    /**
     * Only these three codes exist here; Android's DownloadManager also defines STATUS_PAUSED (4)
     * and STATUS_FAILED (16).
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;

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
