/*
 * Click handler for a PIN dialog's submit control. Every click passes the stored binding, PIN
 * string, dialog, launcher and activity to WebAppHelper.confirmPin.
 */
package app.catalog;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

import de.garratec.zenrerel.MainActivity;

import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;

public final class ClickSubmitListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogBinding binding;
    public final SettingsLauncher launcher;
    public final MainActivity activity;
    public final String pin;

    public ClickSubmitListener(DialogBinding dialogBinding, String pin, AlertDialog dialog, SettingsLauncher launcher, MainActivity mainActivity) {
        this.binding = dialogBinding;
        this.pin = pin;
        this.dialog = dialog;
        this.launcher = launcher;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Nothing here filters clicks, so each click calls confirmPin again.
        // EditorActionSubmitListener makes the same call from the keyboard Done action.
        WebAppHelper.confirmPin(this.binding, this.pin, this.dialog, this.launcher, this.activity);
    }
}
