/*
 * Gives typed text emoji spans through EmojiCompat, once it is configured and has loaded
 * successfully.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Adds emoji spans to text typed into the TextView once emoji support has loaded; until then the
 * text passes unchanged.
 */
public final class EmojiInputFilter implements InputFilter {
    public final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null || textView.isInEditMode() || !EmojiCompat.isConfigured()
                || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Returning null tells the framework to keep the input as typed, which also happens in
            // the layout editor.
            return null;
        }
        // Only the inserted range is processed; the whole source is reused when it spans the full
        // range, which avoids a copy.
        CharSequence text = start == 0 && end == source.length() ? source : source.subSequence(start, end);
        return EmojiCompat.get().process(text, 0, text.length());
    }
}
