/*
 * Optional setters, each called before build, which returns the finished wrapper.
 */
package app.view

import android.net.Uri
import android.os.Bundle

/**
 * Builder side of the content-info kinds of AppRepository: sets the optional parts, then builds.
 */
interface ContentInfoBuilder {
    fun setExtras(extras: Bundle)

    fun setLinkUri(linkUri: Uri)

    fun setFlags(flags: Int)

    fun build(): ContentInfoWrapper
}
