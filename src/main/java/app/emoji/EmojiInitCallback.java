/*
 * Listens for EmojiCompat initialization on behalf of one widget, held through a WeakReference so
 * the callback does not keep it alive. The constructor used sets kind. An EditText gives kind 0,
 * which hands the widget to EmojiTextProcessor on success. An EmojiAwareView gives kind 1, which
 * is told onEmojiInitialized.
 */
package app.emoji;

import android.widget.EditText;

import java.lang.ref.WeakReference;

import androidx.emoji2.text.EmojiCompat;

import app.widget.EmojiAwareView;

public final class EmojiInitCallback extends EmojiCompat.InitCallback {
    public final int kind;
    public final WeakReference reference;

    public EmojiInitCallback(EditText editText) {
        super();
        this.kind = 0;
        this.reference = new WeakReference<>(editText);
    }

    public EmojiInitCallback(EmojiAwareView view) {
        super();
        this.kind = 1;
        this.reference = new WeakReference<>(view);
    }

    @Override // androidx.emoji2.text.EmojiCompat.InitCallback
    public void onFailed(Throwable throwable) {
        // Only kind 1 reacts to onFailed(). kind 0 ignores it.
        switch (this.kind) {
            case 1: {
                EmojiAwareView view = (EmojiAwareView) this.reference.get();
                if (view != null) {
                    // Kind 1 calls onEmojiInitialized on failure as well as on success, so the
                    // view is notified however loading ends. A view that has been collected is
                    // skipped.
                    view.onEmojiInitialized();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override // androidx.emoji2.text.EmojiCompat.InitCallback
    public final void onInitialized() {
        switch (this.kind) {
            case 0:
                // onInitialized() acts for both kinds. kind 0 hands the EditText to EmojiTextProcessor with
                // argument 1.
                EmojiTextProcessor.process((EditText) this.reference.get(), 1);
                return;
            default: {
                EmojiAwareView view = (EmojiAwareView) this.reference.get();
                if (view != null) {
                    view.onEmojiInitialized();
                }
                return;
            }
        }
    }
}
