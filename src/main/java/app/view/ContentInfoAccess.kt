/*
 * The getters of a built content info, plus the platform object it wraps.
 */
package app.view

import android.content.ClipData
import android.view.ContentInfo

/**
 * Read access to a wrapped platform [ContentInfo] (the content-info kind of AppRepository).
 */
interface ContentInfoAccess {
    fun getSource(): Int

    fun getClip(): ClipData?

    fun getFlags(): Int

    fun getContentInfo(): ContentInfo
}
