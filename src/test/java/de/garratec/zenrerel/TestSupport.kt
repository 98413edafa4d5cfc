/*
 * serve starts a local catalog server and writes its address into content_url; publish and owar
 * build the catalog and the package archives it serves; start and startOffline launch the main
 * screen; settle drives the main looper until refreshes and installs finish; card and titles read
 * rows through the list adapters.
 */
package de.garratec.zenrerel

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.catalog.AppCardViewHolder
import app.catalog.AppDescriptor
import app.catalog.AppFilterFunction
import app.repository.AppRepository
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: the catalog stand-in, the app's settings and its screens. */
object TestSupport {
	/**
	 * These are getters, so each access reads the current test's application.
	 */
	val app: ZenrerelApp get() = RuntimeEnvironment.getApplication() as ZenrerelApp
	val prefs get() = app.getSharedPreferences("zenrerel", Context.MODE_PRIVATE)

	/** Serves [dir] on a loopback port and points the content_url setting at its catalog.json. */
	fun serve(dir: Path = Path.of("stubs/catalog")): HttpServer = CatalogServer.start(0, dir).also {
		// Port 0 lets the system pick a free port, and commit writes synchronously, so the screen
		// started next reads the new URL.
		prefs.edit().putString("content_url", "http://127.0.0.1:${it.address.port}/catalog.json").commit()
	}

	/**
	 * The name is the id in upper case, which is why built packages show titles like NOTES; extra
	 * is placed after start_url inside the top-level object.
	 */
	fun manifest(id: String, version: Int, extra: String = "") =
		"""{"id":"$id","name":"${id.uppercase()}","start_url":"index.html"$extra,"owar":{"version":$version}}"""

	/** A package zip of [entries], by default the manifest of [id] at [version] and its index.html. */
	fun owar(id: String, version: Int, entries: Map<String, String> =
		mapOf("manifest.webmanifest" to manifest(id, version), "index.html" to "<p>$id</p>")): ByteArray {
		val out = ByteArrayOutputStream()
		// use closes the zip, which writes its central directory, before the bytes are taken.
		ZipOutputStream(out).use { zip -> entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) } }
		return out.toByteArray()
	}

	/** Writes each package as <id>.owar into [dir] and a catalog.json offering it at [version] with its size and SHA-256. */
	fun publish(dir: Path, vararg packages: Triple<String, Int, ByteArray>, sha: (ByteArray) -> String = ::sha256): Path {
		val entries = packages.joinToString(",") { (id, version, data) ->
			Files.write(dir.resolve("$id.owar"), data)
			"""{"id":"$id","version":$version,"name":"${id.uppercase()}","file":"$id.owar","size":${data.size},"sha256":"${sha(data)}"}"""
		}
		// Each call replaces catalog.json, so it lists only the packages passed to that call.
		Files.writeString(dir.resolve("catalog.json"), """{"schemaVersion":1,"packages":[$entries]}""")
		return dir
	}

	/** Installs a package as an import from a file does. */
	fun install(data: ByteArray) {
		@Suppress("UNCHECKED_CAST")
		AppRepository.installPackage(app.repository, File.createTempFile("package", ".owar").apply { writeBytes(data) }, AppFilterFunction(2) as (AppDescriptor) -> Unit)
	}

	/**
	 * Two lower-case hex digits per byte, giving 64 characters for a SHA-256 digest.
	 */
	fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

	fun tempDir(): Path = Files.createTempDirectory("catalog")

	/** Starts the main screen as the launcher does, and lets its first refresh finish. */
	fun start(intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)): MainActivity =
		Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle(it) }

	/** Starts the main screen with a catalog host that has no catalog, so no refresh reaches the network. */
	fun startOffline(): MainActivity = serve(tempDir()).let { server -> start().also { server.stop(0) } }

	/** Runs the main looper until the refresh and every install have finished, and [until] holds. */
	fun settle(activity: MainActivity, until: () -> Boolean = { activity.installingProgress.isEmpty() }) {
		repeat(1000) {
			shadowOf(Looper.getMainLooper()).idle()
			// Returns only after at least six rounds, once no refresh is showing and until holds;
			// after 1000 rounds of about 20 ms each it stops without error and leaves the check to
			// the caller's assertions.
			if (!activity.binding.swipeRefresh.isRefreshing && it > 5 && until()) return
			Thread.sleep(20)
		}
	}

	/** The card of row [title] of a list, bound as the list binds it. */
	fun card(list: RecyclerView, title: String): AppCardViewHolder {
		val adapter = list.adapter as app.catalog.AppListAdapter
		// The row is found in the adapter's current list, not among laid-out views.
		val position = adapter.differ.currentList.indexOfFirst { it.title == title }
		// Each call creates and binds a new holder that is not attached to the list.
		return (adapter.onCreateViewHolder(list, 0) as AppCardViewHolder).also { adapter.onBindViewHolder(it, position) }
	}

	fun titles(list: RecyclerView) = (list.adapter as app.catalog.AppListAdapter).differ.currentList.map { it.title }
}
