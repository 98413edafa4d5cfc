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

/**
 * Adapter for the app catalog list. Rows are read from the differ's current list, which submitList
 * replaces; rows are never edited in place.
 */
public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AsyncListDiffer<AppRow> differ;
    public final AppActionHandler installAction;
    public final AppActionHandler openAction;
    public final AppActionHandler removeAction;
    public final boolean showOpenButton;
    public final boolean showShortcutButton;
    public final AppActionHandler shortcutAction;

    public AppListAdapter(AppActionHandler removeAction, AppActionHandler installAction, AppActionHandler shortcutAction, AppActionHandler openAction, boolean showOpenButton, boolean showShortcutButton) {
        AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
        // The diff executor is shared and created lazily.
        // The pool lives in a static field shared by every adapter. The check runs under the
        // lock, so two adapters built at once still create only one two-thread pool.
        // Rows are the same item when their ids match, and unchanged when they are equal.
        AsyncDifferConfig<AppRow> config = new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AppRow>() {
            @Override
            public boolean areItemsTheSame(@NonNull AppRow oldItem, @NonNull AppRow newItem) {
                return oldItem.id.equals(newItem.id);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AppRow oldItem, @NonNull AppRow newItem) {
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
        // Counts the differ's current list, the same list c() indexes, so positions and count
        // always agree.
        return this.differ.getCurrentList().size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppCardViewHolder appCardViewHolder = (AppCardViewHolder) holder;
        int label;
        String status;
        AppRow appRow = (AppRow) this.differ.getCurrentList().get(position);
        AppCardBinding binding = appCardViewHolder.binding;
        Context context = binding.rootView.getContext();
        binding.serviceTitle.setText(appRow.title);
        TextView textView = binding.serviceDescription;
        textView.setText(appRow.description);
        textView.setVisibility(StringsKt.isBlank(appRow.description) ? View.GONE : View.VISIBLE);
        Intrinsics.checkNotNull(context);
        // The icon is looked up per app id. A null file falls back to the bundled drawable.
        File iconFile = WebAppHelper.getZenrerelApp(context).getRepository().getIconFile(appRow.id);
        ImageView imageView = binding.serviceIcon;
        if (iconFile != null) {
            // decodeFile yields null for a missing or unreadable file. That leaves the icon empty
            // instead of showing the fallback.
            imageView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getPath()));
        } else {
            imageView.setImageResource(R.drawable.ic_app_fallback);
        }
        RemotePackage remote = appRow.remote;
        Number progress = appRow.progress;
        String error = appRow.error;
        // Status precedence: error, then in progress, then update, then installed without a
        // catalog entry, then installed, then not installed. An error shows even while progress is
        // set.
        if (error != null) {
            status = context.getString(R.string.status_error, error);
        } else if (progress != null) {
            status = context.getString(R.string.status_installing);
        } else if (appRow.hasUpdate()) {
            InstalledApp installed = appRow.installed;
            Intrinsics.checkNotNull(installed);
            int version = installed.descriptor.version;
            // hasUpdate() is true only when both remote and installed are present, so neither
            // check can fail here.
            Intrinsics.checkNotNull(remote);
            // Example: installed version 3, remote version 5 gives the update text with 3 and 5.
            status = context.getString(R.string.status_update, Integer.valueOf(version), Integer.valueOf(remote.version));
        } else if (appRow.isInstalled() && remote == null) {
            InstalledApp installed2 = appRow.installed;
            Intrinsics.checkNotNull(installed2);
            // Installed but absent from the catalog: the version text and a second note are joined
            // with " · ".
            status = context.getString(R.string.status_installed, Integer.valueOf(installed2.descriptor.version)) + " · " + context.getString(R.string.status_not_in_catalog);
        } else if (appRow.isInstalled()) {
            InstalledApp installed3 = appRow.installed;
            Intrinsics.checkNotNull(installed3);
            status = context.getString(R.string.status_installed, Integer.valueOf(installed3.descriptor.version));
        } else {
            status = context.getString(R.string.status_not_installed);
        }
        binding.serviceStatus.setText(status);
        LinearProgressIndicator linearProgressIndicator = binding.serviceInstallProgress;
        // The progress bar is shown only while a progress value exists.
        linearProgressIndicator.setVisibility(progress != null ? View.VISIBLE : View.GONE);
        if (progress != null) {
            linearProgressIndicator.setProgressCompat(progress.intValue(), true);
        }
        // Disabled while installing or when the package needs a newer shell.
        boolean enabled = progress == null && (remote != null ? remote.minShellVersion : 0) <= 2;
        MaterialButton materialButton = binding.installButton;
        // With remote null the shell requirement counts as 0, so rows missing from the catalog
        // stay enabled. A minShellVersion of 3 disables the button.
        materialButton.setEnabled(enabled);
        // The label uses the same order as the status: update before installed before not
        // installed.
        if (appRow.hasUpdate()) {
            label = R.string.action_update;
        } else if (appRow.isInstalled()) {
            label = R.string.action_uninstall;
        } else {
            label = R.string.action_install;
        }
        materialButton.setText(context.getString(label));
        materialButton.setOnClickListener(new PanelClickListener(appRow, this, 0));
        // 1 only when shortcuts are enabled, the app is installed and no install is running.
        // Otherwise 0.
        final int launchVisible = !this.showShortcutButton || !appRow.isInstalled() || progress != null ? 0 : 1;
        View view = binding.launchButton;
        view.setVisibility(launchVisible != 0 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new PanelClickListener(this, appRow, 1));
        // The link button depends on launchVisible, so it never shows without the launch button,
        // even when showOpenButton is set.
        final int linkVisible = (launchVisible == 0 || !this.showOpenButton) ? 0 : 1;
        View view2 = binding.linkButton;
        view2.setVisibility(linkVisible != 0 ? View.VISIBLE : View.GONE);
        view2.setOnClickListener(new PanelClickListener(this, appRow, 2));
        PanelClickListener cardListener = new PanelClickListener(appRow, this, 3);
        binding.rootView.setOnClickListener(cardListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the card and binds each child by id. Any child that is missing aborts holder
        // creation.
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(parent.getContext());
        View viewInflate = layoutInflaterFrom.inflate(R.layout.item_app_card, parent, false);
        // id is updated before each lookup, so the exception below names the first view that was
        // not found.
        int id = R.id.install_button;
        MaterialButton materialButton = (MaterialButton) ViewLookup.findChildViewById(viewInflate, R.id.install_button);
        if (materialButton != null) {
            id = R.id.launch_button;
            MaterialButton materialButton2 = (MaterialButton) ViewLookup.findChildViewById(viewInflate, R.id.launch_button);
            if (materialButton2 != null) {
                id = R.id.link_button;
                MaterialButton materialButton3 = (MaterialButton) ViewLookup.findChildViewById(viewInflate, R.id.link_button);
                if (materialButton3 != null) {
                    id = R.id.media_button_container;
                    if (((LinearLayout) ViewLookup.findChildViewById(viewInflate, R.id.media_button_container)) != null) {
                        id = R.id.service_description;
                        TextView textView = (TextView) ViewLookup.findChildViewById(viewInflate, R.id.service_description);
                        if (textView != null) {
                            id = R.id.service_icon;
                            ImageView imageView = (ImageView) ViewLookup.findChildViewById(viewInflate, R.id.service_icon);
                            if (imageView != null) {
                                id = R.id.service_install_progress;
                                LinearProgressIndicator linearProgressIndicator = (LinearProgressIndicator) ViewLookup.findChildViewById(viewInflate, R.id.service_install_progress);
                                if (linearProgressIndicator != null) {
                                    id = R.id.service_status;
                                    TextView textView2 = (TextView) ViewLookup.findChildViewById(viewInflate, R.id.service_status);
                                    if (textView2 != null) {
                                        id = R.id.service_title;
                                        TextView textView3 = (TextView) ViewLookup.findChildViewById(viewInflate, R.id.service_title);
                                        if (textView3 != null) {
                                            MaterialCardView cardView = (MaterialCardView) viewInflate;
                                            AppCardBinding cardBinding = new AppCardBinding(cardView, materialButton, materialButton2, materialButton3, textView, imageView, linearProgressIndicator, textView2, textView3);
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
        // Reached only when a lookup returned null. The message carries the resource name of that
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(id)));
    }

    /**
     * Replaces the shown list. The same list instance is ignored, so mutating and resubmitting the
     * current list changes nothing on screen.
     */
    public final void submitList(List<AppRow> apps) {
        // The generation is bumped on every call, including ignored ones, and handed to the
        // background diff task.
        // The first non-null list is shown at once on the calling thread, with no diff, and
        // the whole range is reported as inserted.
        this.differ.submitList(apps);
    }
}
