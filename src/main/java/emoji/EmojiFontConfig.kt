/*
 * Exposes the configured metadata loader so the metadata can be loaded outside of EmojiCompat's
 * own startup.
 */
package emoji

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig

/**
 * Emoji configuration that loads the font from a font provider, and lets its loader be started
 * directly.
 */
class EmojiFontConfig(context: Context, request: FontRequest) : FontRequestEmojiCompatConfig(context, request) {
    fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        // The callback receives either the metadata or the failure.
        metadataRepoLoader.load(callback)
    }
}
