/*
 * Hands the input connection's surrounding-text delete to EmojiCompat, so an emoji is removed as a
 * whole.
 */
package app.text;

import android.text.Editable;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiCompat;

/**
 * Deletes whole emoji when text around the cursor is deleted. The kind tells the users apart
 * (7: input connection, 8: key listener).
 */
public final class EditingHelper {
    public final int kind;

    public EditingHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Returns true when an emoji was deleted, so the caller skips its own delete.
     */
    public static boolean handleDeleteSurroundingText(InputConnection inputConnection, Editable editable,
            int beforeLength, int afterLength, boolean inCodePoints) {
        // Lengths count code points when inCodePoints is true, otherwise chars; kind plays no part
        // in this static call.
        return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
    }
}
