/*
 * Forwards install progress for one package to the main activity's UI thread.
 */
package app.catalog;

import de.garratec.zenrerel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressCallback implements Function1 {
    public final MainActivity activity;
    public final RemotePackage remotePackage;

    public ProgressCallback(MainActivity mainActivity, RemotePackage remotePackage) {
        this.activity = mainActivity;
        this.remotePackage = remotePackage;
    }

    @Override
    public final Object invoke(Object obj) {
        // Expects a boxed percent, and a null would throw here while unboxing.
        int percent = (Integer) obj;
        RemotePackage remotePackage = this.remotePackage;
        MainActivity mainActivity = this.activity;
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        mainActivity.runOnUiThread(new UiRunnable(mainActivity, remotePackage, percent));
        return Unit.INSTANCE;
    }
}
