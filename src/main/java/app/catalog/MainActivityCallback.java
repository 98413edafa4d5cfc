package app.catalog;

import de.garratec.zenrerel.MainActivity;

public final class MainActivityCallback implements k0.j_2, k0.i_2, androidx.activity.result.b {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Only an OK result resets the cached catalog and reloads. Other results leave everything
     * unchanged.
     */
    @Override
    public void a(Object obj) {
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) obj;
        n1.i_2 companion = MainActivity.Companion;
        // -1 is Activity.RESULT_OK
        if (result.a == -1) {
            b1.n_2 empty = b1.n_2.a;
            MainActivity mainActivity = this.activity;
            // The cache is replaced before both refreshes, so neither reads the old catalog.
            mainActivity.catalogCache = empty;
            mainActivity.refreshLists();
            mainActivity.refreshCatalog();
        }
    }
}
