// Stand-in for the Android host: under Robolectric it starts the manifest's launcher activity as the
// launcher would, with the catalog served from stubs/catalog on a loopback port, then prints what the
// screen shows and saves a screenshot to target/screen.png. Run it with the README's start command.
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Path;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    @Test
    public void start() throws Exception {
        HttpServer server = CatalogServer.start(0, Path.of("stubs/catalog"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The content_url setting points the app at the local catalog.
            context.getSharedPreferences("zenrerel", Context.MODE_PRIVATE).edit().putString("content_url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/catalog.json").commit();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends AppCompatActivity> main = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(main, launch).setup().get();
            // On a device the main looper runs continuously, but here queued main-thread work runs
            // only during these 40 rounds of 50 ms (about two seconds), so anything posted later
            // never runs before the screen is read.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // A device sizes the window from its display, but here the decor view is measured and
            // laid out by hand at a fixed 480 by 800 pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("title: " + activity.getTitle());
            print(root, "");
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } finally {
            server.stop(0);
        }
    }

    /** Prints the visible tabs and texts, one a line, indented by depth. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++)
                System.out.println(indent + "tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof androidx.cardview.widget.CardView ? "  " : ""));
    }
}
