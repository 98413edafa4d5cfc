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
        // Returning true consumes the long click, so no regular click follows it.
        n1.i_2 companion = MainActivity.Companion;
        this.activity.checkPinAndOpenSettings();
        return true;
    }
}
