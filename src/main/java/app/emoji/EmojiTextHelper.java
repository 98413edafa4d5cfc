/*
 * Keeps a TextView's transformation method and input filters in line with the enabled flag. When
 * enabled, the transformation method gets one EmojiTransformationMethod wrapper and the helper's
 * own EmojiInputFilter is appended once. When disabled, the wrapper is removed and every
 * EmojiInputFilter is dropped. setEnabled applies both updates to the view, while setAllCaps
 * applies only the wrapper.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextHelper {
    public final EmojiInputFilter filter;
    public boolean enabled;
    public final TextView textView;

    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.filter = new EmojiInputFilter(textView);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only true rewraps; false leaves the current transformation method as it is.
     */
    public final void setAllCaps(boolean allCaps) {
        if (allCaps) {
            this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
        }
    }

    public final void setEnabled(boolean enabled) {
        // The flag is set before both updates because wrapTransformationMethod and getFilters
        // read it.
        this.enabled = enabled;
        TextView textView = this.textView;
        textView.setTransformationMethod(wrapTransformationMethod(textView.getTransformationMethod()));
        textView.setFilters(getFilters(textView.getFilters()));
    }

    public final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        if (!this.enabled) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // Removes exactly one wrapper level and returns the method it wrapped.
                return ((EmojiTransformationMethod) transformationMethod).wrapped;
            }
            return transformationMethod;
        }
        // Password masking is left unwrapped, and an existing wrapper is not wrapped a second
        // time.
        if ((transformationMethod instanceof EmojiTransformationMethod) || (transformationMethod instanceof PasswordTransformationMethod)) {
            return transformationMethod;
        }
        return new EmojiTransformationMethod(transformationMethod);
    }

    public final InputFilter[] getFilters(InputFilter[] filters) {
        if (this.enabled) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                // This is an identity check for the helper's own filter: [A, B] becomes [A, B,
                // filter], and a second call returns that array as it is.
                if (filters[i] == this.filter) {
                    return filters;
                }
            }
            InputFilter[] extended = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, extended, 0, length);
            extended[length] = this.filter;
            return extended;
        }
        // Disabling strips every EmojiInputFilter, not only this helper's. For example, [A, E1, B,
        // E2] records indices 1 and 3 and yields [A, B].
        SparseArray emojiFilters = new SparseArray(1);
        for (int i = 0; i < filters.length; i++) {
            InputFilter inputFilter = filters[i];
            if (inputFilter instanceof EmojiInputFilter) {
                emojiFilters.put(i, inputFilter);
            }
        }
        if (emojiFilters.size() == 0) {
            // With no emoji filter present, the same array is returned rather than a copy.
            return filters;
        }
        int length = filters.length;
        InputFilter[] remaining = new InputFilter[filters.length - emojiFilters.size()];
        int next = 0;
        for (int i = 0; i < length; i++) {
            if (emojiFilters.indexOfKey(i) < 0) {
                remaining[next] = filters[i];
                next++;
            }
        }
        return remaining;
    }
}
