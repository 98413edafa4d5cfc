/*
 * Loads emoji metadata in the background: it finds the emoji font provider for the context, makes
 * the given executor run the load, and passes the outcome to the callback. Whether the load
 * succeeds, fails or cannot start, the executor is shut down afterwards.
 */
package emoji

import android.content.Context
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import app.repository.AppRepository
import app.zenrerel.WebAppHelper
import java.util.concurrent.ThreadPoolExecutor

/**
 * Loads the emoji metadata from the system font provider on [executor] and hands it to
 * [callback]; the executor is shut down once the load has ended either way.
 */
class BackgroundLoadTask(
    private val loader: AppRepository,
    private val callback: EmojiCompat.MetadataRepoLoaderCallback,
    private val executor: ThreadPoolExecutor,
) : Runnable {
    override fun run() {
        try {
            // The context is taken from the repository's target, which must be a Context or the
            // cast throws and the catch reports it.
            val config = WebAppHelper.findEmojiFontProvider(loader.target as Context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            config.setLoadingExecutor(executor)
            config.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
                override fun onLoaded(metadataRepo: MetadataRepo) {
                    // finally shuts the executor down even if the callback throws.
                    try {
                        callback.onLoaded(metadataRepo)
                    } finally {
                        executor.shutdown()
                    }
                }

                override fun onFailed(throwable: Throwable?) {
                    try {
                        callback.onFailed(throwable)
                    } finally {
                        executor.shutdown()
                    }
                }
            })
        } catch (t: Throwable) {
            callback.onFailed(t)
            executor.shutdown()
        }
    }
}
