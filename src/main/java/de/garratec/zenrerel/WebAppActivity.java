/*
 * Hosts one installed web app in a WebView. onCreate reads the appId extra and looks the app up in
 * the repository, returning to the main screen when it is missing. It then applies the
 * descriptor's title, orientation and fullscreen flag. Requests for the app's own host are routed
 * through an AssetLoader and WebAssetClient to a DirectoryHandler over the app directory. Finally
 * it configures the WebView and either loads the entry page or restores saved state. The lifecycle
 * methods forward pause, resume, state saving and destruction to the WebView in binding.
 * onNewIntent restarts the activity when a different app is requested.
 */
package de.garratec.zenrerel;

import app.catalog.AppDescriptor;
import app.catalog.BackPressCallback;
import app.catalog.InstalledApp;
import app.catalog.WebAppBridge;
import app.catalog.WebAssetClient;
import compat.ViewLookup;
import app.zenrerel.WebAppHelper;
import holder.ViewPair;
import app.repository.AppRepository;
import app.webloader.AssetLoader;
import app.webpaths.DirectoryHandler;
import app.webpaths.PathRoute;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts one installed web app full-screen in a {@link WebView}. The content is served at
 * {@code https://<appId>.app.invalid/} from the app's own {@code <appId>/<dirName>/}
 * directory.
 *
 * <p>The orientation is taken from {@link AppDescriptor#orientation}; the back gesture is
 * handled by {@link BackPressCallback}.
 */
public final class WebAppActivity extends AppCompatActivity
{
    /**
     * Set early in onCreate. onNewIntent compares incoming ids against it.
     */
    public String appId;
    /**
     * Holds the root layout as first and the WebView as second. It stays null when onCreate exits
     * early, which is why the lifecycle methods check it.
     */
    public ViewPair binding;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String id = getIntent().getStringExtra("appId");
        // Without an id there is no app to show, so the activity closes before building any
        // screen.
        if (id == null)
        {
            finish();
            return;
        }
        appId = id;

        AppRepository repository = WebAppHelper.getZenrerelApp(this).getRepository();
        final InstalledApp app = repository.findInstalledApp(appId);
        // The served directory is the app's dirName, inside a folder named by appId, under the
        // repository's apps directory.
        final File dir = (app == null)
                ? null
                : new File(new File(repository.getAppsDir(), appId), app.dirName);
        if (app == null || dir == null)
        {
            // Not installed - nothing to host.
            Toast.makeText(this, R.string.app_not_installed, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        final AppDescriptor descriptor = app.descriptor;

        // Label the recents/task-switcher entry with the app's title.
        setTaskDescription(new ActivityManager.TaskDescription(descriptor.title));

        final String orientation = descriptor.orientation;
        // Each descriptor orientation string maps to an ActivityInfo constant. Plain "portrait"
        // and "landscape" use the sensor variants, so both rotations of that orientation are
        // allowed. The -primary and -secondary values lock one rotation. Any other string leaves
        // the orientation unspecified.
        setRequestedOrientation(
                switch (orientation)
                {
                    case "portrait"           -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    case "landscape"          -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    case "natural"            -> ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    case "portrait-primary"   -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    case "portrait-secondary" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case "landscape-primary"  -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case "landscape-secondary"-> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    default                   -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                });
        View view = getLayoutInflater().inflate(R.layout.activity_web_app, null, false);
        WebView contentView = (WebView) ViewLookup.findChildViewById(view, R.id.web_view);
        if (contentView == null)
        {
            String resourceName = view.getResources().getResourceName(R.id.web_view);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is cast to FrameLayout, so the layout's root element must be one.
        FrameLayout layout = (FrameLayout) view;
        binding = new ViewPair(layout, 5, contentView);
        setContentView(layout);

        if (descriptor.fullscreen)
        {
            // `fullscreen: true` - hide the system bars.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // The compat controller picks the platform controller from API 30 and the legacy flags
            // before it.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), (FrameLayout) binding.first);
            // Hides the status and navigation bars. With the swipe behavior below, a swipe shows
            // them temporarily and they hide again.
            controller.hide(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // Each app gets its own host under the reserved .invalid domain, so pages of different
        // apps have separate origins and separate web storage.
        final String host = appId + ".app.invalid";

        // Serve the app directory at the root of the synthetic host.
        final ArrayList<Pair<String, DirectoryHandler>> routes = new ArrayList<>();
        // A single route for "/" covers every path on the app host.
        routes.add(new Pair<>("/", new DirectoryHandler(this, dir)));
        final ArrayList<PathRoute> matchers = new ArrayList<>();
        for (Pair<String, DirectoryHandler> route : routes)
        {
            // Binds each path and its handler to the app host.
            matchers.add(new PathRoute(host, (String) route.getFirst(), (DirectoryHandler) route.getSecond()));
        }
        final AssetLoader router = new AssetLoader(4, matchers);

        final WebView webView = (WebView) binding.second;
        final WebSettings settings = webView.getSettings();
        // Script, DOM storage and database APIs are enabled so the web app can run and keep its
        // data in the WebView.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);            // no file:// escape hatch
        settings.setAllowContentAccess(false);         // no content:// providers
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages load over https, so this blocks any http subresources they request.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // With overview mode, a wide viewport lays the page out by its viewport meta tag and
        // scales it to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Zoom is off, so pinch gestures do not rescale the app's layout.
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // Page scripts see WebAppBridge as the global object named shell.
        webView.addJavascriptInterface(new WebAppBridge(this, descriptor), "shell");
        // The client receives the router and host used to serve the page's requests.
        webView.setWebViewClient(new WebAssetClient(router, host, this));

        // Registered with this activity as its lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(descriptor, webView, this));

        // A fresh start loads the entry page. After recreation, the WebView's saved history is
        // restored instead of reloading.
        if (savedInstanceState == null)
        {
            char[] slash = { '/' };
            // Slashes are trimmed from both ends of entry, so joining never doubles one. For
            // example, "/game/index.html/" becomes "game/index.html" after the host's slash.
            webView.loadUrl("https://" + host + "/" + StringsKt.trim(descriptor.entry, slash));
        }
        else
        {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public final void onPause()
    {
        // Forwards the pause so the WebView can suspend its work while hidden.
        super.onPause();
        if (binding != null)
        {
            ((WebView) binding.second).onPause();
        }
    }

    @Override
    public final void onResume()
    {
        // Forwards the resume so the WebView picks up where it paused.
        super.onResume();
        if (binding != null)
        {
            ((WebView) binding.second).onResume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Stores the WebView's history in the bundle that onCreate later hands to restoreState.
        super.onSaveInstanceState(outState);
        if (binding != null)
        {
            ((WebView) binding.second).saveState(outState);
        }
    }

    @Override
    public final void onDestroy()
    {
        // The WebView is destroyed before super.onDestroy, while the activity is still alive.
        if (binding != null)
        {
            ((WebView) binding.second).destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        final String newAppId = intent.getStringExtra("appId");
        // A repeated launch for the same app keeps this activity and its page. Only a different id
        // replaces it.
        if (newAppId != null && !newAppId.equals(appId)) {
            // This activity finishes, and a new one starts as a new document for the new app. The
            // data URI is unique per app, so the system keeps a separate task for each app.
            finish();
            final Intent reopen = new Intent(this, WebAppActivity.class)
                    .setAction("de.garratec.zenrerel.OPEN_APP")
                    .putExtra("appId", newAppId)
                    .setData(Uri.parse("zenrerel://app/" + newAppId))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(reopen);
        }
    }
}
