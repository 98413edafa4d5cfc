package app.catalog;

import android.content.DialogInterface;
import android.content.pm.ShortcutManager;

import app.zenrerel.WebAppHelper;

import common.TaggedCallback;

import de.garratec.zenrerel.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Confirms uninstall of one row's app. The dialog button argument is ignored.
 */
public final class UninstallClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppRow app;

    public UninstallClickListener(MainActivity mainActivity, AppRow appRow) {
        this.activity = mainActivity;
        this.app = appRow;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        n1.i_2 companion = MainActivity.Companion;
        MainActivity mainActivity = this.activity;
        TaggedCallback settings = mainActivity.getSettingsSnapshot();
        AppRow appRow = this.app;
        String id = appRow.id;
        Intrinsics.checkNotNullParameter(id, "id");
        // The app directory under the settings' apps dir is deleted first, before any shortcut is
        // touched.
        k1.k_2.A(new File(settings.appsDir(), id));
        String appId = appRow.id;
        Intrinsics.checkNotNullParameter(appId, "appId");
        // Shortcut ids are "app-" plus the app id. Example: "notes" becomes "app-notes".
        List list = WebAppHelper.toSingletonList("app-".concat(appId));
        String string = mainActivity.getString(2131755234);
        // A pinned shortcut cannot be removed, only disabled, so it shows the given message
        // instead of opening.
        mainActivity.getSystemService(ShortcutManager.class).disableShortcuts(list, (CharSequence) string);
        C.e_2.W(mainActivity).getClass();
        Iterator iterator = ((ArrayList) C.e_2.V(mainActivity)).iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        List list1 = WebAppHelper.toSingletonList("app-".concat(appId));
        // Removes the same id from the dynamic shortcuts.
        mainActivity.getSystemService(ShortcutManager.class).removeDynamicShortcuts(list1);
        C.e_2.W(mainActivity).getClass();
        Iterator iterator1 = ((ArrayList) C.e_2.V(mainActivity)).iterator();
        if (iterator1.hasNext()) {
            iterator1.next().getClass();
            throw new ClassCastException();
        }
        // Runs last, after files and shortcuts for this app are gone.
        mainActivity.updateShortcuts2();
    }
}
