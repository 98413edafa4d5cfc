/*
 * Handles the settings screen's buttons by kind. Back closes the screen. Set PIN, remove PIN and
 * reset each open a dialog whose confirming step runs in ValidationAction, ConfirmClickListener,
 * PinEditorActionListener or ResetDataClickListener. Saving the URL checks it and writes the
 * preferences directly. Only a saved URL and the full reset finish the screen with RESULT_OK.
 */
package app.catalog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import app.dialog.DialogBinding;
import app.repository.AppRepository;
import databinding.ActivitySettingsBinding;
import de.garratec.zenrerel.R;
import de.garratec.zenrerel.SettingsActivity;

import kotlin.text.StringsKt;

/** Receive the click and decide what should be done based on the {@code $kind}. */
public final class SettingsClickListener implements View.OnClickListener {

  public final int kind;
  public final SettingsActivity activity;

  // $kind 0 = Back Button, 1 = Set PIN, 2 = Remove PIN, 3 = Save URL, other = Reset All Data
  public SettingsClickListener(SettingsActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        activity.finish();
        break;
      case 1:
        // The same action instance reaches both the IME listener and the positive-button listener,
        // so the two submit paths share it.
        ValidationAction action = new ValidationAction(1, activity);

        DialogBinding binding = DialogBinding.inflate(activity.getLayoutInflater());
        binding.pinLayout.setHint(activity.getString(R.string.pin_hint, 4, 8));
        binding.confirmLayout.setVisibility(View.VISIBLE);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(R.string.pin_set_title);
        builder.setView(binding.root);
        builder.setPositiveButton(R.string.action_save, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        TextInputEditText pinInput = binding.pinInput;
        // Each watcher clears its own field's error on every edit, so an error from a rejected
        // entry disappears as soon as the user types.
        pinInput.addTextChangedListener(new FieldTextWatcher(0, binding));
        TextView confirmInput = binding.confirmInput;
        confirmInput.addTextChangedListener(new FieldTextWatcher(1, binding));
        // The keyboard action on the confirmation field uses the same binding, dialog and action
        // as the positive button below.
        confirmInput.setOnEditorActionListener(new PinEditorActionListener(binding, activity, dialog, action));
        Window window = dialog.getWindow();
        if (window != null) {
          // Asks for the soft keyboard when the dialog window appears; getWindow can return null,
          // hence the check.
          window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        pinInput.requestFocus();

        // getButton returns the button only after show(), so this must come after it. Replacing
        // the button's click listener also replaces the default dismiss-on-click, so the dialog
        // stays open until the checks close it.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new ConfirmClickListener(binding, activity, dialog, action));
        break;
      case 2:
        MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(activity);
        builder2.setTitle(R.string.pin_remove_title);

        builder2.setMessage(R.string.pin_remove_message);

        builder2.setPositiveButton(
            R.string.pin_remove,
            new ResetDataClickListener(activity, 0));

        builder2.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog2 = builder2.create();
        dialog2.show();
        break;
      case 3:
        // String.valueOf turns a null Editable into the text null, which then fails the https
        // check below.
        String url = StringsKt.trim((CharSequence) String.valueOf(activity.binding.urlInput.getText())).toString();

        if (url.startsWith("https://")
                && url.length() >= 12) {
          // On success, the URL, the Wi-Fi-only switch state and a removed catalog cache are
          // written through separate apply() calls before the screen closes.
          this.activity.getSettings().preferences.edit().putString("content_url", url).apply();
          AppRepository repository = this.activity.getSettings();
          ActivitySettingsBinding settingsBinding = this.activity.binding;
          boolean wifiOnly = settingsBinding.wifiOnlySwitch.isChecked();
          repository.preferences.edit().putBoolean("wifi_only", wifiOnly).apply();
          this.activity.getSettings().preferences.edit().putString("catalog_cache", null).apply();
          Toast.makeText(this.activity, R.string.settings_saved, Toast.LENGTH_SHORT).show();
          this.activity.setResult(Activity.RESULT_OK);
          this.activity.finish();
        } else {
          Toast.makeText(this.activity, R.string.settings_url_invalid, Toast.LENGTH_LONG).show();
        }
        break;
      default:
        AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
        builder3.setTitle(R.string.reset_title);

        builder3.setMessage(R.string.reset_message);

        ResetDataClickListener listener =
                new ResetDataClickListener(activity, 1);

        builder3.setPositiveButton(R.string.action_delete, listener);

        builder3.setNegativeButton(R.string.action_cancel, null);

        AlertDialog dialog3 = builder3.create();
        dialog3.show();
        break;
    }
  }
}
