/*
 * Inflates the PIN dialog layout and finds its PIN and confirm fields and their layouts by id.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.garratec.zenrerel.R;

/** The views of the PIN dialog: the PIN field and the confirm field, which is gone until shown. */
public final class DialogBinding {
    public final LinearLayout root;
    public final TextInputLayout pinLayout;
    public final TextInputEditText pinInput;
    public final TextInputLayout confirmLayout;
    public final TextInputEditText confirmInput;

    /**
     * Each lookup yields null if the layout lacks that id.
     */
    public DialogBinding(LinearLayout root) {
        this.root = root;
        this.pinLayout = root.findViewById(R.id.pin_layout);
        this.pinInput = root.findViewById(R.id.pin_input);
        this.confirmLayout = root.findViewById(R.id.confirm_layout);
        this.confirmInput = root.findViewById(R.id.confirm_input);
    }

    public static DialogBinding inflate(LayoutInflater inflater) {
        // The view is inflated with no parent and not attached, so the dialog that shows it adds
        // it itself; the layout root must be a LinearLayout or the cast fails.
        return new DialogBinding((LinearLayout) inflater.inflate(R.layout.dialog_pin, null, false));
    }
}
