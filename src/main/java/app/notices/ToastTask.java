/*
 * Shows a toast when run, so it can be posted from any thread to one that has a looper.
 */
package app.notices;

import android.content.Context;
import android.widget.Toast;

/** Posted to the UI thread: shows text as a toast of the given duration. */
public final class ToastTask implements Runnable {
    public final Context context;
    /**
     * Passed straight to Toast.makeText, so it is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public final int duration;
    public final String text;

    public ToastTask(Context context, int duration, String text) {
        this.context = context;
        this.duration = duration;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, duration).show();
    }
}
