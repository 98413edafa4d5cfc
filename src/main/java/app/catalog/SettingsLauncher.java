package app.catalog;

import android.content.Intent;

import de.garratec.zenrerel.MainActivity;
import de.garratec.zenrerel.SettingsActivity;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 opens SettingsActivity through pinLauncher. Any other kind reports the activity as fully
 * drawn.
 */
public final class SettingsLauncher implements Function0 {
    public final e.j_2 activity;
    public final int kind;

    public SettingsLauncher(e.j_2 activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        androidx.activity.k_2 componentActivity = this.activity;
        switch (this.kind) {
            case 0: {
                n1.i_2 companion = MainActivity.Companion;
                MainActivity mainActivity = (MainActivity) componentActivity;
                mainActivity.getClass();
                Intent intent = new Intent(mainActivity, SettingsActivity.class);
                androidx.activity.result.c_2 launcher = mainActivity.pinLauncher;
                androidx.activity.result.g registry = launcher.c;
                HashMap keyToRequestCode = registry.b_2;
                String key = launcher.a;
                Integer requestCode = (Integer) keyToRequestCode.get(key);
                androidx.fragment.app.B_2 contract = launcher.b;
                // Launching before the launcher is registered fails here, before any state
                // changes.
                if (requestCode == null) {
                    throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                            + contract + " and input " + intent
                            + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
                }
                // The key is recorded before dispatch and withdrawn if dispatch throws, so a
                // failed launch leaves no pending entry.
                registry.d.add(key);
                try {
                    registry.b(requestCode, contract, intent);
                } catch (Exception exception) {
                    registry.d.remove(key);
                    throw exception;
                }
                return Unit.INSTANCE;
            }
            default:
                componentActivity.reportFullyDrawn();
                return null;
        }
    }
}
