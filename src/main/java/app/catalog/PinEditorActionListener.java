/*
 * Keyboard handler for a PIN setup dialog. On the Done action it calls WebAppHelper.verifyPinSetup
 * with the stored binding, activity, dialog and ValidationAction, and it reports only Done as
 * consumed.
 */
package app.catalog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.dialog.DialogBinding;
import app.zenrerel.WebAppHelper;
import androidx.appcompat.app.AlertDialog;

public final class PinEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * Passed along untouched. A ValidationAction of nonzero kind treats its argument as the PIN
     * and saves it on a SettingsActivity.
     */
    public final ValidationAction action;
    public final AlertDialog dialog;
    public final DialogBinding binding;
    public final Activity activity;

    public PinEditorActionListener(DialogBinding dialogBinding, Activity activity, AlertDialog dialog, ValidationAction action) {
        this.binding = dialogBinding;
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean done = actionId == EditorInfo.IME_ACTION_DONE;
        if (done) {
            WebAppHelper.verifyPinSetup(this.binding, this.activity, this.dialog, this.action);
        }
        return done;
    }
}
