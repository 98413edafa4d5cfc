/*
 * An array-backed LIFO pool with no synchronization: `acquire` pops the last stored object or
 * returns null, and `release` pushes until `maxPoolSize` is reached and then drops the instance.
 */
package app.util.pool

/**
 * Simple (non-synchronized) object pool.
 */
public open class SimplePool<T : Any>(maxPoolSize: Int) {

    /**
     * Creates a non-synchronized pool with a default maximum size.
     */
    public constructor() : this(256)

    /**
     * Maximum pool size
     */
    private val maxPoolSize: Int

    /**
     * Slots `[0, size)` hold pooled objects, and the rest are null.
     */
    private var size: Int = 0
    private val items: Array<T?>

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        this.maxPoolSize = maxPoolSize
        items = arrayOfNulls<Any>(maxPoolSize) as Array<T?>
    }

    public fun acquire(): T? {
        return if (size > 0) {
            val lastIndex = size - 1
            @Suppress("UNCHECKED_CAST")
            val instance = items[lastIndex] as T
            // Clears the slot so the pool no longer references the handed-out object.
            items[lastIndex] = null
            size--
            instance
        } else null
    }

    public fun release(instance: T) {
        if (size < maxPoolSize) {
            items[size] = instance
            size++
        }
    }

    public fun tryRelease(instance: T): Boolean {
        var found = false
        for (i in 0 until size) {
            if (items[i] === instance) {
                found = true
                break
            }
        }
        // The duplicate check by identity comes before the capacity check, so a repeat throws even
        // when full; a full pool of 2 returns false for a new object.
        check(!found) { "Already in the pool!" }
        return if (size < maxPoolSize) {
            items[size] = instance
            size++
            true
        } else false
    }

}
