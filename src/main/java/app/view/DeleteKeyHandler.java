/*
 * Lets EmojiCompat handle a delete or forward-delete key press so that a whole emoji is removed.
 */
package app.view;

import android.text.Editable;
import android.view.KeyEvent;

import androidx.emoji2.text.EmojiCompat;

/**
 * Deletes a whole emoji on a delete (or forward delete) key press.
 */
public final class DeleteKeyHandler {
    private DeleteKeyHandler() {
    }

    /**
     * Returns true when an emoji was deleted.
     */
    public static boolean handleDelete(Editable editable, KeyEvent event, boolean forwardDelete) {
        // The flag chooses the key code sent, KEYCODE_FORWARD_DEL or KEYCODE_DEL, whatever the
        // event's own key.
        return EmojiCompat.handleOnKeyDown(editable,
                forwardDelete ? KeyEvent.KEYCODE_FORWARD_DEL : KeyEvent.KEYCODE_DEL, event);
    }
}
