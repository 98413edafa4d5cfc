/*
 * Holds the settings screen's views as final fields: the URL field, the Wi-Fi-only switch, the PIN
 * status and version texts, the toolbar, and the save, reset, set-PIN and clear-PIN buttons.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

/** The views of the settings screen, in the order SettingsActivity looks them up. */
public final class ActivitySettingsBinding {
    public final LinearLayout root;
    public final MaterialButton clearPinButton;
    public final MaterialButton pinButton;
    public final MaterialButton resetButton;
    public final MaterialButton saveButton;
    public final TextInputEditText urlInput;
    public final TextView pinStatusText;
    public final MaterialToolbar toolbar;
    public final TextView versionText;
    public final MaterialSwitch wifiOnlySwitch;

    /**
     * Takes every view ready-made and looks nothing up or checks it for null; four arguments are
     * buttons and two are TextViews, so swapped arguments compile but bind the wrong views.
     */
    public ActivitySettingsBinding(LinearLayout root, MaterialButton clearPinButton, MaterialButton pinButton,
            MaterialButton resetButton, MaterialButton saveButton, TextInputEditText urlInput, TextView pinStatusText,
            MaterialToolbar toolbar, TextView versionText, MaterialSwitch wifiOnlySwitch) {
        this.root = root;
        this.clearPinButton = clearPinButton;
        this.pinButton = pinButton;
        this.resetButton = resetButton;
        this.saveButton = saveButton;
        this.urlInput = urlInput;
        this.pinStatusText = pinStatusText;
        this.toolbar = toolbar;
        this.versionText = versionText;
        this.wifiOnlySwitch = wifiOnlySwitch;
    }
}
