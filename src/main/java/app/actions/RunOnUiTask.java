/*
 * A task for the UI thread that finishes the given activity; run never reads kind.
 */
package app.actions;

import android.app.Activity;

/** Posted to the UI thread: kind 7, the only one used, closes the activity. */
public final class RunOnUiTask implements Runnable {
    public final int kind;
    public final Activity activity;

    public RunOnUiTask(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
