package app.emoji;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import app.zenrerel.WebAppHelper;

/**
 * Forwards to EmojiTextHelper only while j_2.k is non-null. Otherwise inputs are returned
 * unchanged.
 */
public final class EmojiTextHelperDelegate extends WebAppHelper {
    public final EmojiTextHelper helper;

    public EmojiTextHelperDelegate(TextView textView) {
        this.helper = new EmojiTextHelper(textView);
    }

    @Override // app.zenrerel.WebAppHelper
    public final boolean isReady() {
        return this.helper.enabled;
    }

    @Override // app.zenrerel.WebAppHelper
    public final void setFullscreen(boolean fullscreen) {
        if (androidx.emoji2.text.j_2.k != null) {
            this.helper.setFullscreen(fullscreen);
        }
    }

    @Override // app.zenrerel.WebAppHelper
    public final void setInteractive(boolean enabled) {
        if (androidx.emoji2.text.j_2.k != null) {
            this.helper.setInteractive(enabled);
        } else {
            // Without j_2.k only the flag is stored, so a later call made once it is set starts
            // from the chosen state.
            this.helper.enabled = enabled;
        }
    }

    @Override // app.zenrerel.WebAppHelper
    public final TransformationMethod setTransformationMethod(TransformationMethod transformationMethod) {
        return androidx.emoji2.text.j_2.k != null ? this.helper.setTransformationMethod(transformationMethod) : transformationMethod;
    }

    @Override // app.zenrerel.WebAppHelper
    public final InputFilter[] applyFilters(InputFilter[] filters) {
        return androidx.emoji2.text.j_2.k != null ? this.helper.applyFilters(filters) : filters;
    }
}
