/*
 * Has a single callback, called once emoji loading has finished.
 */
package app.widget;

/**
 * A view that redraws its text once emoji support has finished loading.
 */
public interface EmojiAwareView {
    void onEmojiInitialized();
}
