/*
 * Builds the settings screen. onCreate inflates the layout, looks up each required view, wraps
 * them in a binding, fills the inputs from stored preferences, and wires the toolbar and buttons
 * to SettingsClickListener instances told apart by an integer code. refreshPinState sets the PIN
 * status text and the button state from the stored PIN, so it needs the binding to exist first.
 * Preferences are read through getSettings, which takes the repository from the application
 * object.
 */
package de.garratec.zenrerel;

import app.catalog.SettingsClickListener;
import compat.ViewLookup;
import databinding.ActivitySettingsBinding;
import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

/**
 * The settings screen: content URL, Wi-Fi-only switch, version text and the settings PIN.
 */
public final class SettingsActivity extends AppCompatActivity
{
    /**
     * Assigned only after every required view is found. refreshPinState dereferences it, so that
     * method must not run before this is set.
     */
    public ActivitySettingsBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_settings, null, false);
        // missingId is advanced just before each lookup, so it always names the view being
        // searched for. When a lookup fails, the exception below reports that view.
        int missingId = R.id.clear_pin_button;
        MaterialButton clearPinButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.clear_pin_button);
        if (clearPinButton != null)
        {
            missingId = R.id.pin_button;
            MaterialButton pinButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.pin_button);
            if (pinButton != null)
            {
                missingId = R.id.reset_button;
                MaterialButton resetButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.reset_button);
                if (resetButton != null)
                {
                    missingId = R.id.save_button;
                    MaterialButton saveButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.save_button);
                    if (saveButton != null)
                    {
                        missingId = R.id.content_url_input;
                        TextInputEditText urlInput = (TextInputEditText) ViewLookup.findChildViewById(view, R.id.content_url_input);
                        if (urlInput != null)
                        {
                            missingId = R.id.pin_status_text;
                            TextView pinStatusText = (TextView) ViewLookup.findChildViewById(view, R.id.pin_status_text);
                            if (pinStatusText != null)
                            {
                                missingId = R.id.toolbar;
                                MaterialToolbar toolbar = (MaterialToolbar) ViewLookup.findChildViewById(view, R.id.toolbar);
                                if (toolbar != null)
                                {
                                    missingId = R.id.version_text;
                                    TextView versionText = (TextView) ViewLookup.findChildViewById(view, R.id.version_text);
                                    if (versionText != null)
                                    {
                                        missingId = R.id.wifi_only_switch;
                                        MaterialSwitch wifiOnlySwitch = (MaterialSwitch) ViewLookup.findChildViewById(view, R.id.wifi_only_switch);
                                        if (wifiOnlySwitch != null)
                                        {
                                            // The root is cast to LinearLayout, so the layout's
                                            // root element must be one.
                                            LinearLayout layout = (LinearLayout) view;
                                            binding = new ActivitySettingsBinding(layout, clearPinButton, pinButton, resetButton,
                                                    saveButton, urlInput, pinStatusText, toolbar, versionText, wifiOnlySwitch);
                                            setContentView(layout);

                                            // Each listener gets this activity and a distinct
                                            // code. Code 0 is toolbar navigation, and codes 1 to 4
                                            // are the PIN, clear-PIN, save and reset buttons
                                            // below.
                                            binding.toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));

                                            // Falls back to a built-in catalog address when no
                                            // content_url is stored.
                                            binding.urlInput.setText(getSettings().preferences.getString("content_url", "https://apps.example/catalog.json"));

                                            // wifi_only defaults to off when never stored.
                                            binding.wifiOnlySwitch.setChecked(getSettings().preferences.getBoolean("wifi_only", false));

                                            // Fills the version string resource with its two
                                            // format arguments, a version name and an integer.
                                            binding.versionText.setText(getString(R.string.settings_version, "0.2.0", Integer.valueOf(2)));

                                            // Sets the PIN texts and the clear button's visibility
                                            // from the stored value before any button can be
                                            // pressed.
                                            refreshPinState();
                                            binding.pinButton.setOnClickListener(new SettingsClickListener(this, 1));
                                            binding.clearPinButton.setOnClickListener(new SettingsClickListener(this, 2));
                                            binding.saveButton.setOnClickListener(new SettingsClickListener(this, 3));
                                            binding.resetButton.setOnClickListener(new SettingsClickListener(this, 4));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the id into a readable
        // name for the message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /** The settings repository. */
    public final AppRepository getSettings()

    {
        // Reads the field directly, so it is null until ZenrerelApp.onCreate has run.
        return WebAppHelper.getZenrerelApp(this).settings;
    }

    /** Updates the PIN status text and the PIN buttons from the stored PIN. */

    public final void refreshPinState()
    {
        // A missing settings_pin key yields null.
        String pin = getSettings().preferences.getString("settings_pin", null);
        // A stored value that fails WebAppHelper.isValidPin is treated as no PIN, so a malformed
        // entry shows the same state as an absent one.
        if (pin != null && !WebAppHelper.isValidPin(pin)) pin = null;
        boolean hasPin = (pin != null) ;

        binding.pinStatusText.setText(hasPin ? R.string.pin_status_set : R.string.pin_status_none);
        binding.pinButton.setText(hasPin ? R.string.pin_change : R.string.pin_set);
        // GONE, rather than INVISIBLE, also frees the button's space when there is no PIN to
        // clear.
        binding.clearPinButton.setVisibility(hasPin ? View.VISIBLE : View.GONE);
    }
}
