package de.garratec.zenrerel

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.catalog.AppCardViewHolder
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Path
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: the catalog stand-in, the app's settings and its screens. */
object TestSupport {
	val app: ZenrerelApp get() = RuntimeEnvironment.getApplication() as ZenrerelApp
	val prefs get() = app.getSharedPreferences("zenrerel", Context.MODE_PRIVATE)

	/** Serves [dir] on a loopback port and points the content_url setting at its catalog.json. */
	fun serve(dir: Path = Path.of("stubs/catalog")): HttpServer = CatalogServer.start(0, dir).also {
		prefs.edit().putString("content_url", "http://127.0.0.1:${it.address.port}/catalog.json").commit()
	}

	/** A copy of the sample catalog folder, for tests that change it. */
	fun copyCatalog(): Path = Files.createTempDirectory("catalog").also { dir ->
		Files.list(Path.of("stubs/catalog")).forEach { Files.copy(it, dir.resolve(it.fileName)) }
	}

	/** Starts the main screen as the launcher does, and lets its first refresh finish. */
	fun start(intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)): MainActivity =
		Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle(it) }

	/** Runs the main looper until the refresh and every install have finished. */
	fun settle(activity: MainActivity) {
		repeat(200) {
			shadowOf(Looper.getMainLooper()).idle()
			if (!activity.binding.swipeRefresh.isRefreshing && activity.installingProgress.isEmpty() && it > 5) return
			Thread.sleep(20)
		}
	}

	/** The card of row [title] of a list, bound as the list binds it. */
	fun card(list: RecyclerView, title: String): AppCardViewHolder {
		val adapter = list.adapter as app.catalog.AppListAdapter
		val position = adapter.differ.currentList.indexOfFirst { it.title == title }
		return (adapter.onCreateViewHolder(list, 0) as AppCardViewHolder).also { adapter.onBindViewHolder(it, position) }
	}

	fun titles(list: RecyclerView) = (list.adapter as app.catalog.AppListAdapter).differ.currentList.map { it.title }
}
