/*
 * Handles the system back action for a web app screen and is enabled from construction: it steps
 * back in the WebView's history when the descriptor allows back navigation and history exists, and
 * otherwise closes the activity.
 */
package app.catalog;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import de.garratec.zenrerel.WebAppActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final AppDescriptor app;
    public final WebView webView;
    public final WebAppActivity activity;

    public BackPressCallback(AppDescriptor app, WebView webView, WebAppActivity activity) {
        super(true);
        this.app = app;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (this.app.backNavigation && this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        this.activity.finish();
    }
}
