/*
 * One object serves the main activity in three roles: swipe-to-refresh listener, the swipe
 * layout's scroll check, and result callback for a launched activity.
 */
package app.catalog;

import android.app.Activity;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.garratec.zenrerel.MainActivity;

import java.util.Collections;
import java.util.List;

public final class MainActivityCallback implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback, ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Any result other than RESULT_OK, such as a cancel, leaves the cache and the lists
        // untouched.
        if (result.getResultCode() == Activity.RESULT_OK) {
            List empty = Collections.emptyList();
            MainActivity mainActivity = this.activity;
            // The cache is emptied before both refresh calls, so refreshLists runs while
            // catalogCache is empty.
            mainActivity.catalogCache = empty;
            mainActivity.refreshLists();
            mainActivity.refreshCatalog();
        }
    }

    /** A swipe down reloads the catalog. */
    @Override
    public void onRefresh() {
        this.activity.refreshCatalog();
    }

    /** The visible list decides whether a swipe down scrolls it or refreshes. */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // -1 asks about scrolling up: it is true while the list is away from its top, and then the
        // layout scrolls the list instead of starting a refresh.
        return this.activity.activeRecyclerView().canScrollVertically(-1);
    }
}
