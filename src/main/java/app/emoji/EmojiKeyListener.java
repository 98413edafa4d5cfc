/*
 * Decorates a KeyListener so that Delete and Forward-Delete presses go through DeleteKeyHandler
 * first. All other callbacks, and any key the handler declines, are forwarded unchanged to the
 * wrapped listener.
 */
package app.emoji;

import app.text.EditingHelper;
import app.view.DeleteKeyHandler;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener keyListener;
    public final EditingHelper helper;

    public EmojiKeyListener(KeyListener keyListener) {
        EditingHelper helper = new EditingHelper(8);
        this.keyListener = keyListener;
        this.helper = helper;
    }

    @Override // android.text.method.KeyListener
    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.keyListener.clearMetaKeyState(view, editable, states);
    }

    @Override // android.text.method.KeyListener
    public final int getInputType() {
        return this.keyListener.getInputType();
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {
        this.helper.getClass();
        // Only KEYCODE_DEL (flag false) and KEYCODE_FORWARD_DEL (flag true) reach handleDelete.
        // Any other key code gives false without calling it.
        boolean handled = keyCode != KeyEvent.KEYCODE_DEL ? keyCode != KeyEvent.KEYCODE_FORWARD_DEL ? false : DeleteKeyHandler.handleDelete(editable, event, true) : DeleteKeyHandler.handleDelete(editable, event, false);
        if (handled) {
            // A handled press never reaches the wrapped listener, so the meta-key state is reset
            // or primed for release here, as the framework expects after a handled keypress.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }
        // The wrapped onKeyDown runs only for unhandled keys, which keeps a handled delete from
        // being applied twice.
        return handled || this.keyListener.onKeyDown(view, editable, keyCode, event);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyOther(View view, Editable editable, KeyEvent event) {
        return this.keyListener.onKeyOther(view, editable, event);
    }

    @Override // android.text.method.KeyListener
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
        return this.keyListener.onKeyUp(view, editable, keyCode, event);
    }
}
