/*
 * Reads SDK_INT by reflection once, when the object is initialized; any failure or a value that is
 * not an Int yields null.
 */
package platform

/**
 * The Android API level of the running platform, or null when it is not Android.
 */
object PlatformVersion {
    @JvmField
    val apiLevel: Int? = try {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
    } catch (e: Throwable) {
        null
    }
}
