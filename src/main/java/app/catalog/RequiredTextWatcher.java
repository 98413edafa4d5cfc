/*
 * Watches the PIN field of a dialog. Any non-empty text clears that field's error, and once the
 * text length equals expectedText's length, the entry goes to WebAppHelper.confirmPin with the
 * dialog, launcher and activity.
 */
package app.catalog;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;
import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;
import de.garratec.zenrerel.MainActivity;

/**
 * A {@link TextWatcher} that clears the PIN error once text is entered and checks the PIN when
 * it reaches the expected length.
 */
public final class RequiredTextWatcher implements TextWatcher {

  public final DialogBinding binding;
  public final String expectedText;
  public final AlertDialog dialog;
  public final SettingsLauncher launcher;
  public final MainActivity activity;

  public RequiredTextWatcher(
      DialogBinding binding,
      String expectedText,
      AlertDialog dialog,
      SettingsLauncher launcher,
      MainActivity activity) {
    this.binding = binding;
    this.expectedText = expectedText;
    this.dialog = dialog;
    this.launcher = launcher;
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // unused
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // unused
  }

  @Override
  public void afterTextChanged(Editable editable) {
    if (editable != null && editable.length() != 0) {
      TextInputLayout enterPinLayout = binding.pinLayout;
      enterPinLayout.setError(null);
    }

    // Triggers on length alone: with a four-character expectedText, typing the fourth character
    // calls confirmPin, and deleting one and retyping it calls it again. Input of any other length
    // never triggers it.
    if (editable != null && editable.length() == expectedText.length()) {
      WebAppHelper.confirmPin(binding, expectedText, dialog, launcher, activity);
    }
  }
}
