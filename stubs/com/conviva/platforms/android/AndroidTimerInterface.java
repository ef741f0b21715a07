// Stand-in for the Conviva 2.x Android SDK (the service serves 4.x, another API): only what this project calls.
package com.conviva.platforms.android;

import android.os.Handler;
import android.os.Looper;

import com.conviva.api.system.ICancelTimer;

public class AndroidTimerInterface {
    // Runs the task on the main Looper every intervalMs, first run one interval from now.
    public ICancelTimer createTimer(Runnable task, int intervalMs, String actionName) {
        Repeating timer = new Repeating(task, intervalMs);
        timer.handler.postDelayed(timer, intervalMs);
        return timer;
    }

    private static final class Repeating implements Runnable, ICancelTimer {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable task;
        final int intervalMs;
        volatile boolean cancelled;

        Repeating(Runnable task, int intervalMs) {
            this.task = task;
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            task.run();
            if (!cancelled) {
                handler.postDelayed(this, intervalMs);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }
    }
}
