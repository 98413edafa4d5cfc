package app.emoji;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import java.nio.ByteBuffer;

import app.metadata.MetadataTable;
import app.text.EditingHelper;
import app.view.FlatTable;

/**
 * Routes both surrounding-text delete calls through EditingHelper first. The wrapped connection
 * only sees a delete that the helper did not handle.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;
    public final EditingHelper state;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // The false flag marks the wrapper as not mutable, so the target passed here cannot be
        // swapped later.
        super(inputConnection, false);
        EditingHelper helper = new EditingHelper(7);
        this.editText = editText;
        this.state = helper;
        // Extras are written only when j_2.k is non-null, b() returns 1 and editorInfo is given. A
        // missing extras bundle is created first so both puts have a target.
        if (androidx.emoji2.text.j_2.k != null) {
            androidx.emoji2.text.j_2 emoji = androidx.emoji2.text.j_2.a();
            if (emoji.b() == 1 && editorInfo != null) {
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                androidx.emoji2.text.f config = emoji.e;
                // The getClass() calls only force a NullPointerException on a null reference.
                // Their result is unused.
                config.getClass();
                BaseBundle extras = editorInfo.extras;
                FlatTable table = (MetadataTable) config.c.a;
                // Metadata version from the flatbuffer table, 0 when the field is absent
                int offset = table.offset(4);
                extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                        offset != 0 ? ((ByteBuffer) table.buffer).getInt(offset + table.position) : 0);
                BaseBundle replaceExtras = editorInfo.extras;
                config.a.getClass();
                // replaceAll is always written as false here.
                replaceExtras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = this.editText.getEditableText();
        this.state.getClass();
        // The last argument is false here and true in the code-point variant. A true result
        // short-circuits, so super is not called.
        return EditingHelper.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = this.editText.getEditableText();
        this.state.getClass();
        return EditingHelper.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
