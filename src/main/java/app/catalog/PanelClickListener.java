/*
 * Maps a click on a package card to one of the adapter's actions, choosing by kind and by the
 * row's install and update state as read at click time.
 */
package app.catalog;

import android.view.View;

/** Delegates the click to the adapter's correct action based on the row's current state. */
public final class PanelClickListener implements View.OnClickListener {
    public final int kind;
    public final AppListAdapter adapter;
    public final AppRow row;
    public PanelClickListener(AppListAdapter adapter, AppRow row, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.row = row;
    }

    /**
     * Sets the same fields as the other constructor, with the first two parameters swapped.
     */
    public PanelClickListener(AppRow row, AppListAdapter adapter, int kind) {
        this.kind = kind;
        this.row = row;
        this.adapter = adapter;
    }

    @Override public void onClick(View view) {
        switch (kind) {
            case 0:
                // Only an installed row with no pending update is removed; a row that is not
                // installed, or one with an available update, goes to install.
                if (!(this.row.hasUpdate()) && this.row.isInstalled()) {
                    this.adapter.removeAction.invoke(this.row);
                } else {
                    this.adapter.installAction.invoke(this.row);
                } break;
            case 1:
                this.adapter.shortcutAction.invoke(this.row);
                break;
            case 2:
                this.adapter.openAction.invoke(this.row);
                break;
            default:
                // Remove-only button: a click on a row that is not installed does nothing.
                if (this.row.isInstalled()) {
                    this.adapter.removeAction.invoke(this.row);
                }
        }
    }
}
