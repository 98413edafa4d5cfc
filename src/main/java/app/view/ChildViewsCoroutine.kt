package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/**
 * Coroutine to yield a view followed by all views of its subtree
 */
internal class ChildViewsCoroutine(private val mView: View?) {
    /**
     * Yields the view itself first, even when null, then its whole subtree.
     */
    fun childViews() = sequence {
        yield(mView)
        if (mView is ViewGroup) {
            yieldAll(mView.descendants)
        }
    }
}
