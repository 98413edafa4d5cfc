/*
 * Inflates the main screen and finds its toolbar, tabs, search field, empty text, refresh layout
 * and its two lists, installed and catalog.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.garratec.zenrerel.R;

/** The views of the main screen. */
public final class MainBinding {
    public final LinearLayout root;
    public final MaterialToolbar toolbar;
    public final TabLayout tabLayout;
    public final TextInputLayout searchLayout;
    public final TextInputEditText searchField;
    public final TextView emptyText;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView listInstalled;
    public final RecyclerView listCatalog;

    /**
     * Finds each view by id in the given root; an id missing from the layout leaves that field
     * null.
     */
    public MainBinding(LinearLayout root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.tabLayout = root.findViewById(R.id.tab_layout);
        this.searchLayout = root.findViewById(R.id.search_layout);
        this.searchField = root.findViewById(R.id.search_field);
        this.emptyText = root.findViewById(R.id.empty_text);
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh);
        this.listInstalled = root.findViewById(R.id.list_installed);
        this.listCatalog = root.findViewById(R.id.list_catalog);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the activity sets it as its content; the
        // layout root must be a LinearLayout or the cast fails.
        return new MainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
