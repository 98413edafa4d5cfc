/*
 * Runs the confirmed action of a settings dialog and ignores which button index was passed. Kind 0
 * clears the stored PIN, shows a notice and refreshes the PIN state on screen. Any other kind
 * deletes the apps and downloads directories, removes all dynamic shortcuts, clears all WebView
 * storage and the cached catalog, then finishes the settings screen with RESULT_OK.
 */
package app.catalog;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;

import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;
import de.garratec.zenrerel.R;
import de.garratec.zenrerel.SettingsActivity;

import kotlin.io.FilesKt;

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
        activity.getSettings().setPin(null);
        Toast.makeText(activity, R.string.pin_removed, Toast.LENGTH_SHORT).show();
        activity.refreshPinState();
        break;
      default:
        AppRepository repository = WebAppHelper.getZenrerelApp(activity).getRepository();

        FilesKt.deleteRecursively(repository.getAppsDir());
        FilesKt.deleteRecursively(repository.getDownloadsDir());
        ShortcutManagerCompat.removeAllDynamicShortcuts(activity);

        WebStorage.getInstance().deleteAllData();
        // Writing null through putString removes the catalog_cache key from the preferences.
        activity.getSettings().preferences.edit().putString("catalog_cache", null).apply();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
  }
}
