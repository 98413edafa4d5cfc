/*
 * Searches Throwable's public methods once, at initialization, for addSuppressed taking exactly
 * one Throwable, and holds null when there is none.
 */
package reflection

import java.lang.reflect.Method

/**
 * [Throwable]'s methods that older platforms reach only by reflection.
 */
object ThrowableMethods {
    @JvmField
    val addSuppressed: Method? = Throwable::class.java.methods.find {
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
    }
}
