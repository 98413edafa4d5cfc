package app.catalog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import app.io.FileDeletion;
import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;
import app.shortcuts.ShortcutSupport;
import de.garratec.zenrerel.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/** Decides what kind of data reset should be made, based on the invoked OnClickListener */
public final class ResetDataClickListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final SettingsActivity activity;

  // $kind 0 = Remove PIN, other = Reset All Data
  public ResetDataClickListener(SettingsActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0:
        // The PIN is cleared before refreshPinState() so the screen reads the new value.
        activity.getSettings().setPin(null);
        Toast.makeText(activity, 2131755195, Toast.LENGTH_SHORT).show();
        activity.refreshPinState();
        break;
      default:
        // Both directories are removed recursively before shortcuts and web storage are cleared.
        AppRepository repository = WebAppHelper.getZenrerelApp(activity).getRepository();

        FileDeletion.deleteRecursively(repository.getAppsDir());
        FileDeletion.deleteRecursively(repository.getDownloadsDir());
        Object systemService = activity.getSystemService(ShortcutManager.class);
        ShortcutManager shortcutManager = (ShortcutManager) systemService;
        // Only dynamic shortcuts are removed here.
        shortcutManager.removeAllDynamicShortcuts();

        ShortcutSupport.infoSaver(activity);

        // Any registered change listener fails with a ClassCastException.
        Iterator iterator = ((ArrayList) ShortcutSupport.changeListeners(activity)).iterator();
        if (iterator.hasNext()) {
          iterator.next();
          throw new ClassCastException();
        }

        // Clears storage for every WebView origin of this app, not only one web app.
        WebStorage.getInstance().deleteAllData();
        ((SharedPreferences) activity.getSettings().target).edit().putString("catalog_cache", null).apply();
        // The result is set before finish() so the caller learns that data changed.
        activity.setResult(-1);
        activity.finish();
    }
  }
}
