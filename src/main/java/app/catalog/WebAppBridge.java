/*
 * Exposes a small read-only description of the shell and the current app to page scripts, plus two
 * calls that act on the activity. shellVersion always reports 2, while appId and appVersion come
 * from the bound descriptor.
 */
package app.catalog;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.actions.RunOnUiTask;
import app.notices.ToastTask;
import de.garratec.zenrerel.R;
import de.garratec.zenrerel.WebAppActivity;

/**
 * Methods exposed to the web page through a JavaScript interface, bound to one app's descriptor.
 */
public final class WebAppBridge {
  public final WebAppActivity activity;
  public final AppDescriptor app;

  public WebAppBridge(WebAppActivity activity, AppDescriptor app) {
    this.activity = activity;
    this.app = app;
  }

  @JavascriptInterface
  public int shellVersion() {
    return 2;
  }

  @JavascriptInterface
  public String shellName() {
    return this.activity.getString(R.string.app_name);
  }

  @JavascriptInterface
  public String appId() {
    return this.app.id;
  }

  @JavascriptInterface
  public int appVersion() {
    return this.app.version;
  }

  @JavascriptInterface
  public void close() {
    Activity activity = this.activity;
    // Methods marked @JavascriptInterface run on a WebView background thread, so both close and
    // toast post their work to the UI thread.
    activity.runOnUiThread(new RunOnUiTask(
            7, activity));
  }

  @JavascriptInterface
  public void toast(String text) {
    Activity activity = this.activity;
    activity.runOnUiThread(new ToastTask(
            activity, Toast.LENGTH_LONG, text));
  }
}
