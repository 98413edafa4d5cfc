/*
 * Each thread gets the factory's fixed name and the lowest priority.
 */
package emoji

import java.util.concurrent.ThreadFactory

/**
 * Makes the named, low-priority threads that load emoji metadata in the background.
 */
class BackgroundThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, name)
        thread.priority = Thread.MIN_PRIORITY
        return thread
    }
}
