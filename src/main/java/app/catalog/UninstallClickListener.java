/*
 * Performs the confirmed uninstall of one row. It deletes the app's directory, then disables and
 * removes the app's shortcut, and finally has the activity update its shortcuts.
 */
package app.catalog;

import android.content.DialogInterface;

import app.zenrerel.WebAppHelper;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.repository.AppRepository;

import de.garratec.zenrerel.R;
import de.garratec.zenrerel.MainActivity;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

public final class UninstallClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppRow row;

    public UninstallClickListener(MainActivity mainActivity, AppRow appRow) {
        this.activity = mainActivity;
        this.row = appRow;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is ignored, since the listener is only attached to the dialog's positive button.
        MainActivity mainActivity = this.activity;
        AppRepository repository = mainActivity.getRepository();
        AppRow appRow = this.row;
        String id = appRow.id;
        Intrinsics.checkNotNullParameter(id, "id");
        // The app directory under the repository's apps dir is deleted first, before any shortcut is
        // touched.
        FilesKt.deleteRecursively(new File(repository.getAppsDir(), id));
        String appId = appRow.id;
        Intrinsics.checkNotNullParameter(appId, "appId");
        // Shortcut ids are app- followed by the app id, e.g. notes gives app-notes, one shortcut
        // per app.
        List shortcutIds = WebAppHelper.toSingletonList("app-".concat(appId));
        String message = mainActivity.getString(R.string.app_not_installed);
        // Disabling comes first, so a shortcut already pinned on the home screen stays but shows
        // the not-installed message when tapped; removing only drops it from the dynamic
        // shortcuts.
        ShortcutManagerCompat.disableShortcuts(mainActivity, shortcutIds, message);
        ShortcutManagerCompat.removeDynamicShortcuts(mainActivity, shortcutIds);
        mainActivity.updateShortcuts();
    }
}
