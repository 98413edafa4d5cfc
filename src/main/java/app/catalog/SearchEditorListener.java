/*
 * Handles the keyboard's action key in the search field.
 */
package app.catalog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.garratec.zenrerel.MainActivity;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
        if (isSearch) {
            this.activity.hideKeyboard();
        }
        // Only the search action hides the keyboard and returns true to consume the event; any
        // other action returns false and keeps its default handling.
        return isSearch;
    }
}
