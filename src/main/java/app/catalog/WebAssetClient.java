/*
 * Answers WebView requests from local files when they match one of the asset loader's routes, and
 * sends navigation to other hosts outside the WebView. Routes are tried in order until one accepts
 * the URL. Its prefix is then stripped from the path, the rest is resolved inside the route's
 * directory, and the file is streamed back with a guessed MIME type. A request that matches no
 * route returns null, so the WebView loads it itself.
 */
package app.catalog;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.compat.AssetPaths;
import app.webloader.AssetLoader;
import app.webpaths.DirectoryHandler;
import app.webpaths.PathRoute;
import de.garratec.zenrerel.WebAppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * Serves the app's files through the asset loader routes and opens links to other hosts
 * outside the WebView.
 */
public final class WebAssetClient extends WebViewClient {
    public final AssetLoader loader;
    public final String host;
    public final WebAppActivity activity;
    public WebAssetClient(AssetLoader loader, String host, WebAppActivity activity) {
        super();
        this.loader = loader;
        this.host = host;
        this.activity = activity;
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        Iterator iterator = this.loader.routes.iterator();
        WebResourceResponse response;
        String prefix;
        DirectoryHandler handler;
        do {
            boolean hasNext = iterator.hasNext();
            response = null;
            if (!hasNext) {
                return response;
            }
            PathRoute route = (PathRoute) iterator.next();
            // A route accepts only an https URL whose authority equals the route's and whose path
            // starts with its prefix; plain http or any other scheme leaves handler null, and the
            // loop moves on.
            boolean isHttp = uri.getScheme().equals("http");
            prefix = route.prefix;
            if (isHttp || !uri.getScheme().equals("http") && !uri.getScheme().equals("https")
                    || !uri.getAuthority().equals(route.authority) || !uri.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = route.handler;
            }
        } while (handler == null);
        // replaceFirst treats the prefix as a regular expression; with a prefix /assets/, the path
        // /assets/js/app.js becomes js/app.js.
        String path = uri.getPath().replaceFirst(prefix, "");
        File directory = handler.directory;
        try {
            String directoryPath = AssetPaths.canonicalDirPath(directory);
            String canonicalPath = new File(directory, path).getCanonicalPath();
            File file;
            // Containment test on canonical paths: a request such as ../other resolves outside the
            // directory, fails this prefix check, is logged and gets an empty response.
            if (canonicalPath.startsWith(directoryPath)) {
                file = new File(canonicalPath);
            } else {
                file = null;
            }
            if (file != null) {
                InputStream stream = new FileInputStream(file);
                InputStream body;
                try {
                    // .svgz files are gunzipped as they are read. If the gzip header cannot be
                    // read, the file stream is closed before the exception reaches the outer
                    // handler.
                    body = file.getPath().endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                } catch (IOException e) {
                    stream.close();
                    throw e;
                }
                String mimeType = AssetPaths.guessMimeType(path);
                return new WebResourceResponse(mimeType, null, body);
            }
            Log.e("WebViewAssetLoader",
                    String.format("The requested file: %s is outside the mounted directory: %s", path, directory));
        } catch (IOException e) {
            Log.e("WebViewAssetLoader", "Error opening the requested path: " + path, e);
        }
        // Reached for a file outside the directory or after an I/O error. Unlike null, this
        // non-null empty response keeps the WebView from fetching the URL itself.
        response = new WebResourceResponse(null, null, null);
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        var uri = request.getUrl();
        // Same-host links, compared null-safely, stay in the WebView because false is returned.
        if (RuntimeEquality.sameHost(uri.getHost(), this.host)) {
            return false;
        }
        try {
            // Links to other hosts go to an ACTION_VIEW intent. Any failure to start it is
            // ignored, and true is still returned, so the WebView does not load the link.
            this.activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
        }
        return true;
    }

    private static final class RuntimeEquality {
        private static boolean sameHost(String first, String second) {
            return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
        }
    }
}
