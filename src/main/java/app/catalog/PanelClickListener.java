package app.catalog;

import android.view.View;

/** Delegates the click to the adapter's correct action based on the panel's current state. */
public final class PanelClickListener implements View.OnClickListener {
    public final int kind;
    public final AppListAdapter binding;
    public final AppRow panel;
    /**
     * Both constructors set the same fields. The argument order is the only difference.
     */
    public PanelClickListener(AppListAdapter binding, AppRow panel, int kind) {
        this.kind = kind;
        this.binding = binding;
        this.panel = panel;
    }

    public PanelClickListener(AppRow panel, AppListAdapter binding, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.binding = binding;
    }

    @Override public void onClick(View view) {
        switch (kind) {
            case 0:
                // Remove only when installed with no pending update. Missing or outdated apps both
                // go to install, so the same button also updates.
                if (!(this.panel.hasUpdate()) && this.panel.isInstalled()) {
                    this.binding.removeAction.invoke(this.panel);
                } else {
                    this.binding.installAction.invoke(this.panel);
                } break;
            case 1:
                this.binding.shortcutAction.invoke(this.panel);
                break;
            case 2:
                this.binding.openAction.invoke(this.panel);
                break;
            default:
                // Does nothing when the app is not installed.
                if (this.panel.isInstalled()) {
                    this.binding.removeAction.invoke(this.panel);
                }
        }
    }
}
