package app.catalog;

import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.binding.ActivitySettingsBinding;
import app.compat.DialogParams;
import app.compat.PromptDialog;
import app.dialog.DialogBinding;
import app.dialog.DialogBuilder;
import app.material.ThemedDialogBuilder;
import app.repository.AppRepository;
import app.text.StringPrefixes;
import app.text.StringTrimming;
import de.garratec.zenrerel.SettingsActivity;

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
        // The same state instance reaches both the IME listener and the positive-button listener,
        // so the two submit paths share it.
        EditorDialogState state = new EditorDialogState(1, activity);

        DialogBinding binding = DialogBinding.inflate(activity.getLayoutInflater());
        ((TextInputLayout) binding.pinLayout).setHint(activity.getString(2131755191, 4, 8));
        ((TextInputLayout) binding.confirmLayout).setVisibility(View.VISIBLE);

        ThemedDialogBuilder builder = new ThemedDialogBuilder(activity);
        builder.setTitle(2131755200);
        ((DialogParams) builder.params).view = (LinearLayout) binding.root;
        // Null listener here. ConfirmClickListener is set on the button after show(), so closing
        // the dialog is left to the PIN checks.
        builder.setPositiveButton(2131755213, null);
        builder.addCancelButton();
        PromptDialog dialog = builder.create();
        TextInputEditText enterPin = (TextInputEditText) binding.pinInput;
        enterPin.addTextChangedListener(new FieldTextWatcher(0, binding));
        TextView confirmPin = (TextInputEditText) binding.confirmInput;
        confirmPin.addTextChangedListener(new FieldTextWatcher(1, binding));
        confirmPin.setOnEditorActionListener(new ImeActionListener(binding, activity, dialog, state));
        // The window can be null, so the input mode is only set when one exists.
        Window window = dialog.getWindow();
        if (window != null) {
          window.setSoftInputMode(4);
        }
        dialog.show();
        // Focus goes to the first field after show(), once the dialog is on screen.
        enterPin.requestFocus();

        // The button is read from the controller only after show().
        Button button = dialog.controller.positiveButton;
        button.setOnClickListener(new ConfirmClickListener(binding, activity, dialog, state));
        break;
      case 2:
        ThemedDialogBuilder builder2 = new ThemedDialogBuilder(activity);
        builder2.setTitle(2131755194);

        DialogParams params2 = (DialogParams) builder2.params;
        params2.message = params2.context.getText(2131755193);

        builder2.setPositiveButton(
            2131755192,
            new ResetDataClickListener(activity, 0));

        builder2.addCancelButton();

        PromptDialog dialog2 = builder2.create();
        dialog2.show();
        break;
      case 3:
        // Trimmed first, so surrounding spaces neither fail the prefix check nor get stored.
        String namedUrl = StringTrimming.trim(String.valueOf(((TextInputEditText) activity.binding.urlInput).getText())).toString();

        if (StringPrefixes.startsWith(namedUrl, "https://")
                && namedUrl.length() >= 12) {
          ((SharedPreferences) this.activity.getSettings().target).edit().putString("content_url", namedUrl).apply();
          // The Wi-Fi switch is saved only together with a valid URL. The else branch saves
          // neither.
          AppRepository repository = this.activity.getSettings();
          ActivitySettingsBinding binding2 = this.activity.binding;
          boolean wifiOnly = ((MaterialSwitch) binding2.wifiSwitch).isChecked();
          (((SharedPreferences) repository.target).edit().putBoolean("wifi_only", wifiOnly)).apply();
          (((SharedPreferences) this.activity.getSettings().target).edit().putString("catalog_cache", null)).apply();
          Toast.makeText(this.activity, 2131755214, 0).show();
          // The result is set before finish() so the caller sees it.
          this.activity.setResult(-1);
          this.activity.finish();
        } else {
          Toast.makeText(this.activity, 2131755216, 1).show();
        }
        break;
      default:
        DialogBuilder builder3 = new DialogBuilder(activity);
        DialogParams params3 = (DialogParams) builder3.params;
        params3.title = params3.context.getText(2131755211);

        params3.message = params3.context.getText(2131755212);

        // Kind 1 selects the full reset, while the PIN-removal dialog uses kind 0.
        ResetDataClickListener listener =
                new ResetDataClickListener(activity, 1);

        params3.positiveText = params3.context.getText(2131755066);
        params3.positiveListener = listener;

        params3.negativeText = params3.context.getText(2131755063);

        PromptDialog dialog3 = builder3.create();
        dialog3.show();
        break;
    }
  }
}
