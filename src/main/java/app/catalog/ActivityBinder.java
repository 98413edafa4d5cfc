package app.catalog;

import de.garratec.zenrerel.MainActivity;

/**
 * Holds a strong reference to the activity, so keeping this object keeps the activity reachable.
 */
public final class ActivityBinder implements U0.d_2 {
    public final MainActivity activity;

    public ActivityBinder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
