/*
 * Finds a view by id in the subtrees of a root view's direct children.
 */
package compat;

import android.view.View;
import android.view.ViewGroup;

/** Finds a view by id among the children of a root view, as generated view bindings do. */
public final class ViewLookup {
    public static View findChildViewById(View rootView, int id) {
        // A root that is not a ViewGroup has no children, so the lookup gives null.
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        // Children are searched in index order, so the first match wins; the root itself is never
        // checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
