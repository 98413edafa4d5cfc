package app.catalog;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import de.garratec.zenrerel.MainActivity;
import de.garratec.zenrerel.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 opens SettingsActivity through settingsLauncher. Any other kind reports the activity as fully
 * drawn.
 */
public final class SettingsLauncher implements Function0 {
    public final ComponentActivity activity;
    public final int kind;

    public SettingsLauncher(ComponentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        ComponentActivity componentActivity = this.activity;
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) componentActivity;
                Intent intent = new Intent(mainActivity, SettingsActivity.class);
                // Launching before the launcher is registered fails, before any state changes.
                mainActivity.settingsLauncher.launch(intent);
                return Unit.INSTANCE;
            }
            default:
                componentActivity.reportFullyDrawn();
                return null;
        }
    }
}
