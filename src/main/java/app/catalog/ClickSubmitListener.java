package app.catalog;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

import de.garratec.zenrerel.MainActivity;

import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;

/**
 * Button counterpart of EditorActionSubmitListener. It passes the same five values to
 * WebAppHelper.confirmPin, so both paths behave alike.
 */
public final class ClickSubmitListener implements View.OnClickListener {
    public final AlertDialog callback;
    public final DialogBinding catalog;
    public final SettingsLauncher options;
    public final MainActivity activity;
    public final String packageName;

    public ClickSubmitListener(DialogBinding dialogBinding, String packageName, AlertDialog dialogHandle, SettingsLauncher settingsLauncher, MainActivity mainActivity) {
        this.catalog = dialogBinding;
        this.packageName = packageName;
        this.callback = dialogHandle;
        this.options = settingsLauncher;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WebAppHelper.confirmPin(this.catalog, this.packageName, this.callback, this.options, this.activity);
    }
}
