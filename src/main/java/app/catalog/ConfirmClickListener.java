package app.catalog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;

/** Runs the PIN setup checks when the dialog's positive button is clicked. */
public final class ConfirmClickListener implements View.OnClickListener {
  /**
   * Kept together so one click can hand the whole dialog context to the PIN checks.
   */
  public final DialogBinding binding;
  public final Activity activity;
  public final AlertDialog dialog;
  public final ValidationAction action;

  public ConfirmClickListener(
      DialogBinding binding, Activity activity, AlertDialog dialog, ValidationAction action) {
    this.binding = binding;
    this.activity = activity;
    this.dialog = dialog;
    this.action = action;
  }

  @Override
  public void onClick(View view) {
    // The real handler for the positive button, attached after show(). It shares the same action
    // with the IME action listener, so both paths run the same checks.
    WebAppHelper.verifyPinSetup(binding, activity, dialog, action);
  }
}
