/*
 * Has a single callback, which is called on cancellation.
 */
package app.signal

/**
 * Told when the operation it listens to is cancelled.
 */
interface CancelListener {
    fun notifyComplete()
}
