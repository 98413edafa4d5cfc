package app.emoji;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Forwards to EmojiTextHelper only while EmojiCompat is configured. Otherwise inputs are returned
 * unchanged.
 */
public final class EmojiTextHelperDelegate {
    public final EmojiTextHelper helper;

    public EmojiTextHelperDelegate(TextView textView) {
        this.helper = new EmojiTextHelper(textView);
    }

    public final boolean isEnabled() {
        return this.helper.enabled;
    }

    public final void setAllCaps(boolean allCaps) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setAllCaps(allCaps);
        }
    }

    public final void setEnabled(boolean enabled) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setEnabled(enabled);
        } else {
            // Without EmojiCompat only the flag is stored, so a later call made once it is set starts
            // from the chosen state.
            this.helper.enabled = enabled;
        }
    }

    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return EmojiCompat.isConfigured() ? this.helper.wrapTransformationMethod(transformationMethod) : transformationMethod;
    }

    public final InputFilter[] getFilters(InputFilter[] filters) {
        return EmojiCompat.isConfigured() ? this.helper.getFilters(filters) : filters;
    }
}
