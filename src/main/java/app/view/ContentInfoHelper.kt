/*
 * Thin calls on ContentInfo.Builder; each setter changes the builder it is given in place, so
 * build it only after all the setters have run.
 */
package app.view

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/**
 * Calls on the platform's [ContentInfo.Builder] (API 31 and above).
 */
object ContentInfoHelper {
    /**
     * The clip and source are required up front; extras, link URI and flags are optional.
     */
    fun newBuilder(clip: ClipData, source: Int): ContentInfo.Builder = ContentInfo.Builder(clip, source)

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle) {
        builder.setExtras(extras)
    }

    fun setLinkUri(builder: ContentInfo.Builder, linkUri: Uri) {
        builder.setLinkUri(linkUri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }
}
