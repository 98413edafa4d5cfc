/*
 * A long-press handler that runs the main activity's settings-or-pin action.
 */
package app.catalog;

import android.view.View;

import de.garratec.zenrerel.MainActivity;

public final class LongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public LongClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.activity.showSettingsOrPin();
        // Returning true consumes the long press, so no normal click fires after it.
        return true;
    }
}
