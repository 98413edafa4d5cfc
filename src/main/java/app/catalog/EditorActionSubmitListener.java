/*
 * Keyboard handler for the same PIN dialog. When the editor reports the Done action, it calls
 * WebAppHelper.confirmPin with the stored binding, PIN, dialog, launcher and activity, the same
 * call ClickSubmitListener makes on click.
 */
package app.catalog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.garratec.zenrerel.MainActivity;

import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;
import androidx.appcompat.app.AlertDialog;

public final class EditorActionSubmitListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;
    public final DialogBinding binding;
    public final SettingsLauncher launcher;
    public final MainActivity activity;
    public final String pin;

    public EditorActionSubmitListener(DialogBinding dialogBinding, String pin, AlertDialog dialog, SettingsLauncher launcher, MainActivity mainActivity) {
        this.binding = dialogBinding;
        this.pin = pin;
        this.dialog = dialog;
        this.launcher = launcher;
        this.activity = mainActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean done = actionId == EditorInfo.IME_ACTION_DONE;
        if (done) {
            WebAppHelper.confirmPin(this.binding, this.pin, this.dialog, this.launcher, this.activity);
        }
        // Returns true only for Done, marking that action as consumed. Every other action id
        // returns false, leaving the framework's default handling in place and never calling
        // confirmPin.
        return done;
    }
}
