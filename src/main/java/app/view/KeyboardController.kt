/*
 * Holds the kind and target fixed; view starts null until assigned.
 */
package app.view

import android.view.View

/**
 * Soft keyboard control for API 30 and above; it keeps the kind and target it was made with and
 * the view whose window it acts on.
 */
class KeyboardController(val kind: Int, val target: Any?) {
    var view: View? = null
}
