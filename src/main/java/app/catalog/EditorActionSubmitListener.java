package app.catalog;

import android.view.KeyEvent;
import android.widget.TextView;

import de.garratec.zenrerel.MainActivity;

import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;
import androidx.appcompat.app.AlertDialog;

/**
 * The keyboard "done" action submits the PIN exactly as ClickSubmitListener does.
 */
public final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    public final AlertDialog callback;
    public final DialogBinding catalog;
    public final SettingsLauncher options;
    public final MainActivity activity;
    public final String packageName;

    public EditorActionSubmitListener(DialogBinding dialogBinding, String packageName, AlertDialog dialogHandle, SettingsLauncher settingsLauncher, MainActivity mainActivity) {
        this.catalog = dialogBinding;
        this.packageName = packageName;
        this.callback = dialogHandle;
        this.options = settingsLauncher;
        this.activity = mainActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is the "done" IME action
        boolean done = actionId == 6;
        if (done) {
            WebAppHelper.confirmPin(this.catalog, this.packageName, this.callback, this.options, this.activity);
        }
        // true marks the action as consumed. Any other action returns false and is left to default
        // handling.
        return done;
    }
}
