/*
 * Carries out the per-row actions of the catalog list for the main activity. One class serves four
 * actions, chosen by the int given at construction. invoke takes an AppRow and does one of four
 * things: it opens an uninstall confirmation dialog, requests a pinned home-screen shortcut,
 * launches the web app in its own activity, or hands the row to the activity's install. Every
 * branch returns Unit, as a Kotlin Function1 expects.
 */
package app.catalog;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import app.zenrerel.WebAppHelper;

import androidx.core.content.pm.ShortcutInfoCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.garratec.zenrerel.R;
import de.garratec.zenrerel.MainActivity;
import de.garratec.zenrerel.WebAppActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppActionHandler implements Function1 {
    public final MainActivity activity;
    public final int action;

    public AppActionHandler(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    // 0: confirm uninstall, 1: pin a shortcut, 2: open the app, otherwise install.
    @Override
    public final Object invoke(Object app) {
        MainActivity mainActivity = this.activity;
        int action = this.action;
        // Anything that is not an AppRow fails this cast with ClassCastException before any action
        // runs.
        AppRow appRow = (AppRow) app;
        switch (action) {
            case 0: {
                Intrinsics.checkNotNullParameter(appRow, "it");
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                String title = mainActivity.getString(R.string.uninstall_title, appRow.title);
                builder.setTitle(title);
                builder.setMessage(R.string.uninstall_message);
                // Only Delete gets a listener; Cancel passes null, which just dismisses the
                // dialog, so files are deleted only after confirmation.
                UninstallClickListener listener = new UninstallClickListener(mainActivity, appRow);
                builder.setPositiveButton(R.string.action_delete, listener);
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.create().show();
                return Unit.INSTANCE;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(appRow, "it");
                InstalledApp installed = appRow.installed;
                // A row that is not installed has nothing to pin, so this action silently does
                // nothing for it.
                if (installed != null) {
                    Intrinsics.checkNotNullParameter(mainActivity, "context");
                    ShortcutInfoCompat shortcut = WebAppHelper.createShortcut(mainActivity, installed);
                    // Pinning is only a request to the launcher; passing null asks for no callback
                    // when the user accepts.
                    mainActivity.getSystemService(ShortcutManager.class).requestPinShortcut(shortcut.toShortcutInfo(), null);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(appRow, "it");
                String appId = appRow.id;
                Intrinsics.checkNotNullParameter(appId, "appId");
                Intent intent = new Intent(mainActivity, WebAppActivity.class);
                intent.setAction("de.garratec.zenrerel.OPEN_APP");
                intent.putExtra("appId", appId);
                intent.setData(Uri.parse("zenrerel://app/".concat(appId)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                mainActivity.startActivity(intent);
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(appRow, "it");
                // Every action value other than 0, 1 and 2 lands here, including values above 3.
                mainActivity.installPackage(appRow);
                return Unit.INSTANCE;
            }
        }
    }
}
