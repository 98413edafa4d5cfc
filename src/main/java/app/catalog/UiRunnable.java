/*
 * One Runnable class handles two kinds of deferred work, fixed by the constructor that built it.
 * Kind 0 records a package's install progress on the main activity and refreshes its lists. Kind 1
 * passes a value and a payload to InstallDiagnostics.onResult. ProgressCallback builds kind 0 and
 * posts it through runOnUiThread.
 */
package app.catalog;

import app.profile.InstallDiagnostics;
import de.garratec.zenrerel.MainActivity;

import java.io.Serializable;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;
    public final Object payload;

    // Stores the install progress of a package and refreshes the lists.
    public UiRunnable(MainActivity activity, RemotePackage remotePackage, int value) {
        this.kind = 0;
        this.target = activity;
        this.payload = remotePackage;
        this.value = value;
    }

    /**
     * kind 1 hands value and payload to the owner's onResult when run.
     */
    public UiRunnable(InstallDiagnostics owner, int value, Serializable payload) {
        this.kind = 1;
        this.target = owner;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Integer progress = this.value;
                MainActivity mainActivity = (MainActivity) this.target;
                // Keyed by package id, so each report replaces the previous percent for the same
                // package before the lists are rebuilt.
                mainActivity.installingProgress.put(((RemotePackage) this.payload).id, progress);
                mainActivity.refreshLists();
                return;
            }
            default:
                ((InstallDiagnostics) this.target).onResult(this.value, (Serializable) this.payload);
                return;
        }
    }
}
