/*
 * Renders AppRow items as cards in a RecyclerView. Lists enter through submitList into an
 * AsyncListDiffer, which diffs them off the main thread and reports the changes to this adapter
 * through AdapterListUpdateCallback. onBindViewHolder then reads the differ's current list and
 * fills one card from one row: its text, icon, status line, progress bar and buttons. The four
 * action handlers and two flags given at construction stay on the adapter, and each
 * PanelClickListener receives the adapter itself. The flags hide the launch and link buttons for
 * lists that should not offer them.
 */
package app.catalog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zenrerel.WebAppHelper;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.AppCardBinding;

import compat.ViewLookup;

import de.garratec.zenrerel.R;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owns the shown list; getItemCount and onBindViewHolder both read its current list rather
     * than a separate copy.
     */
    public final AsyncListDiffer<AppRow> differ;
    public final AppActionHandler installAction;
    public final AppActionHandler openAction;
    public final AppActionHandler removeAction;
    /**
     * When false the link button never shows; when true it still needs the launch button to be
     * visible.
     */
    public final boolean showOpenButton;
    /**
     * When false the launch button, and with it the link button, stays hidden on every card.
     */
    public final boolean showShortcutButton;
    public final AppActionHandler shortcutAction;

    public AppListAdapter(AppActionHandler removeAction, AppActionHandler installAction, AppActionHandler shortcutAction, AppActionHandler openAction, boolean showOpenButton, boolean showShortcutButton) {
        // Forwards the differ's insert, remove, move and change reports straight to this adapter's
        // notify methods.
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
        // The diff executor is shared and created lazily.
        // The pool lives in a static field shared by every adapter. The check runs under the
        // lock, so two adapters built at once still create only one two-thread pool.
        // Rows are the same item when their ids match, and unchanged when they are equal.
        AsyncDifferConfig<AppRow> config = new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AppRow>() {
            @Override
            public boolean areItemsTheSame(@NonNull AppRow oldItem, @NonNull AppRow newItem) {
                // Identity is the row id alone, so a row whose progress or version changes is
                // treated as the same item changing in place, not as a removal and an insertion.
                return oldItem.id.equals(newItem.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AppRow oldItem, @NonNull AppRow newItem) {
                // AppRow.equals compares all seven fields, so a new progress value or error alone
                // is enough to rebind the card.
                return oldItem.equals(newItem);
            }
        }).build();
        this.differ = new AsyncListDiffer<>(updateCallback, config);
        this.removeAction = removeAction;
        this.installAction = installAction;
        this.shortcutAction = shortcutAction;
        this.openAction = openAction;
        this.showOpenButton = showOpenButton;
        this.showShortcutButton = showShortcutButton;
    }

    @Override
    public final int getItemCount() {
        // Counts the differ's current list, the same list onBindViewHolder indexes, so positions and count
        // always agree.
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only ever returns an
        // AppCardViewHolder, so this cast holds.
        AppCardViewHolder appCardViewHolder = (AppCardViewHolder) holder;
        int label;
        String status;
        AppRow appRow = (AppRow) this.differ.getCurrentList().get(position);
        AppCardBinding binding = appCardViewHolder.binding;
        Context context = binding.rootView.getContext();
        binding.serviceTitle.setText(appRow.title);
        TextView descriptionView = binding.serviceDescription;
        descriptionView.setText(appRow.description);
        // A description that is empty or only whitespace hides the view entirely instead of
        // leaving a blank line.
        descriptionView.setVisibility(StringsKt.isBlank(appRow.description) ? View.GONE : View.VISIBLE);
        Intrinsics.checkNotNull(context);
        // The icon is looked up by row id on every bind. With no file the bundled fallback is set,
        // so a recycled card never keeps the previous row's icon.
        File iconFile = WebAppHelper.getZenrerelApp(context).getRepository().getIconFile(appRow.id);
        ImageView iconView = binding.serviceIcon;
        if (iconFile != null) {
            iconView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getPath()));
        } else {
            iconView.setImageResource(R.drawable.ic_app_fallback);
        }
        RemotePackage remote = appRow.remote;
        Number progress = appRow.progress;
        String error = appRow.error;
        // The first matching case wins: error, then installing, then update, then installed
        // without a catalog entry, then installed, and otherwise not installed. An error therefore
        // hides progress in the text, though the progress bar below still shows.
        if (error != null) {
            status = context.getString(R.string.status_error, error);
        } else if (progress != null) {
            status = context.getString(R.string.status_installing);
        } else if (appRow.hasUpdate()) {
            // hasUpdate is true only when both installed and remote are set, so these null checks
            // pass here. For example, installed 3 with remote 5 gives the update text with 3 and
            // 5.
            InstalledApp installed = appRow.installed;
            Intrinsics.checkNotNull(installed);
            int version = installed.descriptor.version;
            Intrinsics.checkNotNull(remote);
            status = context.getString(R.string.status_update, Integer.valueOf(version), Integer.valueOf(remote.version));
        } else if (appRow.isInstalled() && remote == null) {
            InstalledApp installed = appRow.installed;
            Intrinsics.checkNotNull(installed);
            status = context.getString(R.string.status_installed, Integer.valueOf(installed.descriptor.version)) + " · " + context.getString(R.string.status_not_in_catalog);
        } else if (appRow.isInstalled()) {
            InstalledApp installed = appRow.installed;
            Intrinsics.checkNotNull(installed);
            status = context.getString(R.string.status_installed, Integer.valueOf(installed.descriptor.version));
        } else {
            status = context.getString(R.string.status_not_installed);
        }
        binding.serviceStatus.setText(status);
        LinearProgressIndicator progressIndicator = binding.serviceInstallProgress;
        // The bar shows only while progress is set; passing true to setProgressCompat animates it
        // between reported values.
        progressIndicator.setVisibility(progress != null ? View.VISIBLE : View.GONE);
        if (progress != null) {
            progressIndicator.setProgressCompat(progress.intValue(), true);
        }
        // Disabled while installing or when the package needs a newer shell.
        boolean enabled = progress == null && (remote != null ? remote.minShellVersion : 0) <= 2;
        MaterialButton installButton = binding.installButton;
        installButton.setEnabled(enabled);
        // The label follows the same precedence as the status: update first, then uninstall for
        // installed rows, otherwise install.
        if (appRow.hasUpdate()) {
            label = R.string.action_update;
        } else if (appRow.isInstalled()) {
            label = R.string.action_uninstall;
        } else {
            label = R.string.action_install;
        }
        installButton.setText(context.getString(label));
        // Listeners are rebuilt on every bind so each one holds the row now bound to this recycled
        // card, not an earlier one.
        installButton.setOnClickListener(new PanelClickListener(appRow, this, 0));
        // Launch is visible only if showShortcutButton is true, the row is installed and no
        // install is running; for example, an installed row at 40% progress hides it.
        final int launchVisible = !this.showShortcutButton || !appRow.isInstalled() || progress != null ? 0 : 1;
        View launchButton = binding.launchButton;
        launchButton.setVisibility(launchVisible != 0 ? View.VISIBLE : View.GONE);
        launchButton.setOnClickListener(new PanelClickListener(this, appRow, 1));
        // Because this builds on launchVisible, the link button appears only together with the
        // launch button and only when showOpenButton is true.
        final int linkVisible = (launchVisible == 0 || !this.showOpenButton) ? 0 : 1;
        View linkButton = binding.linkButton;
        linkButton.setVisibility(linkVisible != 0 ? View.VISIBLE : View.GONE);
        linkButton.setOnClickListener(new PanelClickListener(this, appRow, 2));
        PanelClickListener cardListener = new PanelClickListener(appRow, this, 3);
        // A tap anywhere else on the card also goes through a PanelClickListener, this time with 3
        // as its int.
        binding.rootView.setOnClickListener(cardListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_app_card, parent, false);
        // id always names the view being looked up, so when a lookup returns null the exception
        // below names the first missing view.
        int id = R.id.install_button;
        MaterialButton installButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.install_button);
        if (installButton != null) {
            id = R.id.launch_button;
            MaterialButton launchButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.launch_button);
            if (launchButton != null) {
                id = R.id.link_button;
                MaterialButton linkButton = (MaterialButton) ViewLookup.findChildViewById(view, R.id.link_button);
                if (linkButton != null) {
                    id = R.id.media_button_container;
                    // The media button container is only checked for presence; it is not kept in
                    // the binding.
                    if (((LinearLayout) ViewLookup.findChildViewById(view, R.id.media_button_container)) != null) {
                        id = R.id.service_description;
                        TextView serviceDescription = (TextView) ViewLookup.findChildViewById(view, R.id.service_description);
                        if (serviceDescription != null) {
                            id = R.id.service_icon;
                            ImageView serviceIcon = (ImageView) ViewLookup.findChildViewById(view, R.id.service_icon);
                            if (serviceIcon != null) {
                                id = R.id.service_install_progress;
                                LinearProgressIndicator serviceInstallProgress = (LinearProgressIndicator) ViewLookup.findChildViewById(view, R.id.service_install_progress);
                                if (serviceInstallProgress != null) {
                                    id = R.id.service_status;
                                    TextView serviceStatus = (TextView) ViewLookup.findChildViewById(view, R.id.service_status);
                                    if (serviceStatus != null) {
                                        id = R.id.service_title;
                                        TextView serviceTitle = (TextView) ViewLookup.findChildViewById(view, R.id.service_title);
                                        if (serviceTitle != null) {
                                            // The layout's root must be a MaterialCardView, and it
                                            // becomes the binding's root view.
                                            MaterialCardView cardView = (MaterialCardView) view;
                                            AppCardBinding cardBinding = new AppCardBinding(cardView, installButton, launchButton, linkButton, serviceDescription, serviceIcon, serviceInstallProgress, serviceStatus, serviceTitle);
                                            return new AppCardViewHolder(cardBinding);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing from item_app_card, so it signals a layout
        // problem, not a data problem.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Passing the same list object again is ignored, so each change needs a new list. A later list
     * replaces the current one only after its background diff finishes, and a diff whose
     * generation was overtaken is dropped.
     */
    public final void submitList(List<AppRow> apps) {
        // The generation is bumped on every call, including ignored ones, and handed to the
        // background diff task.
        // The first non-null list is shown at once on the calling thread, with no diff, and
        // the whole range is reported as inserted.
        this.differ.submitList(apps);
    }
}
