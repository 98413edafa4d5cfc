/*
 * Applies the wrapped transformation first, for example a password mask, and then adds emoji spans
 * to its result; focus changes are passed to the wrapped method unchanged.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a TransformationMethod (possibly null) and adds emoji spans to its result once emoji
 * support has loaded.
 */
public final class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod wrapped;

    public EmojiTransformationMethod(TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (view.isInEditMode()) {
            // In the layout editor the text is returned untouched and the wrapped method is not
            // called either.
            return source;
        }
        if (wrapped != null) {
            source = wrapped.getTransformation(source, view);
        }
        // A null result from the wrapped method, or emoji support that is not ready, leaves the
        // text without emoji spans.
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (wrapped != null) {
            wrapped.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }
}
