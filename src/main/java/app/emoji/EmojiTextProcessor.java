/*
 * Runs EmojiCompat over an EditText's editable text in place, then puts back the selection it had
 * before.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Adds emoji spans to an EditText's text once emoji support is ready, keeping its selection.
 */
public final class EmojiTextProcessor {
    private EmojiTextProcessor() {
    }

    /**
     * Processes the text only when loadState is EmojiCompat.LOAD_STATE_SUCCEEDED (1) and the view
     * is attached.
     */
    public static void process(EditText editText, int loadState) {
        // Nothing is done for any other load state, for a null view, or for a view not yet
        // attached.
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        Editable text = editText.getEditableText();
        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);
        EmojiCompat.get().process(text);
        // A negative bound means it is unset; with start 3 and end -1, for example, only the
        // cursor at 3 is restored.
        if (start >= 0 && end >= 0) {
            Selection.setSelection(text, start, end);
        } else if (start >= 0) {
            Selection.setSelection(text, start);
        } else if (end >= 0) {
            Selection.setSelection(text, end);
        }
    }
}
