package app.catalog;

import android.view.KeyEvent;
import android.widget.TextView;

import de.garratec.zenrerel.MainActivity;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchEditorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MainActivity.Companion companion = MainActivity.Companion;
        // 3 is EditorInfo.IME_ACTION_SEARCH
        boolean isSearch = actionId == 3;
        if (isSearch) {
            this.activity.hideKeyboard();
        }
        return isSearch;
    }
}
