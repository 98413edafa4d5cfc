/*
 * Wraps an EditText's InputConnection so that deletions requested by the input method go through
 * EditingHelper first. When EmojiCompat has loaded, the constructor also writes EmojiCompat
 * information into the EditorInfo extras. Both delete methods fall back to the wrapped connection
 * only when the helper reports nothing handled. Every other call passes through
 * InputConnectionWrapper unchanged.
 */
package app.emoji;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import app.text.EditingHelper;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;
    public final EditingHelper helper;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // With mutable set to false, the wrapped connection is fixed and cannot be swapped later
        // through setTarget.
        super(inputConnection, false);
        EditingHelper helper = new EditingHelper(7);
        this.editText = editText;
        this.helper = helper;
        // Extras are written only when EmojiCompat is configured and loaded and editorInfo is given. A
        // missing extras bundle is created first so both puts have a target.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat emoji = EmojiCompat.get();
            if (emoji.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED && editorInfo != null) {
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                // Metadata version from the font's metadata table, 0 when the field is absent
                emoji.updateEditorInfo(editorInfo);
                BaseBundle replaceExtras = editorInfo.extras;
                // Written after updateEditorInfo, so this false value is the one left under the
                // replace-all key.
                replaceExtras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = this.editText.getEditableText();
        this.helper.getClass();
        // Short-circuit: when the helper returns true, the wrapped connection is not called, so
        // the text is not deleted twice.
        return EditingHelper.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = this.editText.getEditableText();
        this.helper.getClass();
        // The flag true marks the lengths as counted in code points, matching this method; the
        // char-based variant above passes false.
        return EditingHelper.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
