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

    public final boolean isReady() {
        return this.helper.enabled;
    }

    public final void setFullscreen(boolean fullscreen) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setFullscreen(fullscreen);
        }
    }

    public final void setInteractive(boolean enabled) {
        if (EmojiCompat.isConfigured()) {
            this.helper.setInteractive(enabled);
        } else {
            // Without EmojiCompat only the flag is stored, so a later call made once it is set starts
            // from the chosen state.
            this.helper.enabled = enabled;
        }
    }

    public final TransformationMethod setTransformationMethod(TransformationMethod transformationMethod) {
        return EmojiCompat.isConfigured() ? this.helper.setTransformationMethod(transformationMethod) : transformationMethod;
    }

    public final InputFilter[] applyFilters(InputFilter[] filters) {
        return EmojiCompat.isConfigured() ? this.helper.applyFilters(filters) : filters;
    }
}
