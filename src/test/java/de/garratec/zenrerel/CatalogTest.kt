/*
 * Runs the catalog tab end to end against a local HTTP server: loading and caching catalog.json,
 * refreshing by swipe and by menu, falling back to the cache when a refresh fails, rejecting
 * malformed catalogs, and filtering by search terms. Rows are read from the adapter's current
 * list, not from laid-out views.
 */
package de.garratec.zenrerel

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.catalog.RemotePackage
import app.zenrerel.WebAppHelper
import de.garratec.zenrerel.TestSupport.prefs
import de.garratec.zenrerel.TestSupport.serve
import de.garratec.zenrerel.TestSupport.settle
import de.garratec.zenrerel.TestSupport.start
import de.garratec.zenrerel.TestSupport.titles
import java.nio.file.Files
import java.nio.file.Path
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
	/**
	 * Read relative to the working directory; the cache checks compare against this exact text, so
	 * it must be the file the default server serves.
	 */
	private val sample = Files.readString(Path.of("stubs/catalog/catalog.json"))

	@Test
	fun startFetchesTheCatalogSortedByTitleAndKeepsItsText() {
		val server = serve()
		val activity = start()
		server.stop(0)
		assertEquals(listOf("Clock", "Notes"), titles(activity.binding.listCatalog))
		// The cache keeps the response text unchanged.
		assertEquals(sample, prefs.getString("catalog_cache", null))
	}

	@Test
	fun swipeDownAndMenuRefreshTheCatalog() {
		val dir = TestSupport.tempDir()
		val server = serve(dir)
		val activity = start()
		// With no catalog.json served yet, the screen shows the no-entitlements text.
		assertEquals(activity.getString(R.string.empty_catalog_no_entitlements_message), activity.binding.emptyText.text.toString())
		TestSupport.publish(dir, Triple("notes", 1, TestSupport.owar("notes", 1)))
		// The private mListener field is read by reflection and invoked directly in place of a
		// swipe gesture.
		val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
		(listener.get(activity.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
		settle(activity)
		// Titles are in upper case because publish names each package after its uppercased id.
		assertEquals(listOf("NOTES"), titles(activity.binding.listCatalog))
		TestSupport.publish(dir, Triple("clock", 1, TestSupport.owar("clock", 1)))
		shadowOf(activity).clickMenuItem(R.id.action_refresh)
		settle(activity)
		server.stop(0)
		// Only Clock is listed now, because publish rewrites catalog.json with just the packages
		// passed to it.
		assertEquals(listOf("CLOCK"), titles(activity.binding.listCatalog))
	}

	@Test
	fun aFailedRefreshKeepsTheCachedListAndToasts() {
		prefs.edit().putString("catalog_cache", sample).commit()
		val server = serve(TestSupport.tempDir())
		val activity = start()
		server.stop(0)
		assertEquals(listOf("Clock", "Notes"), titles(activity.binding.listCatalog))
		// An empty folder has no catalog.json, so the refresh fails with HTTP 404, and the toast
		// carries that text while the list keeps the cached rows.
		assertEquals(activity.getString(R.string.catalog_refresh_failed, "HTTP 404"), ShadowToast.getTextOfLatestToast())
		assertEquals(sample, prefs.getString("catalog_cache", null))
	}

	@Test
	fun catalogParsingRejectsNewSchemasBadIdsAndMissingFields() {
		// A schemaVersion above the supported one is refused with IllegalArgumentException, and so
		// is an id with a space and capitals below.
		assertThrows(IllegalArgumentException::class.java) { WebAppHelper.parseCatalog("""{"schemaVersion":2,"packages":[]}""") }
		assertThrows(IllegalArgumentException::class.java) {
			WebAppHelper.parseCatalog("""{"packages":[{"id":"Bad Id","version":1,"name":"x","file":"x.owar","sha256":"ab"}]}""")
		}
		// A missing file and sha256 surface as JSONException rather than IllegalArgumentException.
		assertThrows(JSONException::class.java) { WebAppHelper.parseCatalog("""{"packages":[{"id":"ok","version":1,"name":"x"}]}""") }
		val parsed = WebAppHelper.parseCatalog("""{"packages":[{"id":"ok","version":3,"name":"x","file":"x.owar","sha256":"AB"}]}""")
		// schemaVersion may be left out, and the sha256 is stored in lower case: "AB" becomes
		// "ab".
		assertEquals(listOf("ok" to "ab"), parsed.packages.map { it.id to it.sha256 })
	}

	@Test
	fun searchMatchesEveryTermIgnoringAccentsAndCase() {
		val server = serve()
		val activity = start()
		server.stop(0)
		activity.binding.searchField.setText("note")
		settle(activity)
		assertEquals(listOf("Notes"), titles(activity.binding.listCatalog))
		// Setting catalogCache directly feeds the filter without a network round trip.
		activity.catalogCache = listOf(
			RemotePackage("cafe", 1, "Café Zürich", "Stadtplan", "c.owar", 1, "aa", null, 1),
			RemotePackage("tea", 1, "Tea Zurich", "", "t.owar", 1, "aa", null, 1))
		// Doubled spaces and case are ignored, and "zurich" matches "Zürich" once accents are
		// folded; only the café row holds both terms.
		activity.binding.searchField.setText("ZURICH  cafe")
		settle(activity)
		assertEquals(listOf("Café Zürich"), titles(activity.binding.listCatalog))
		// "map" is in neither title nor description, and every term must match, so the list is
		// empty and shows the search message.
		activity.binding.searchField.setText("zurich map")
		settle(activity)
		assertEquals(emptyList<String>(), titles(activity.binding.listCatalog))
		assertEquals(activity.getString(R.string.empty_search_message, "zurich map"), activity.binding.emptyText.text.toString())
	}
}
