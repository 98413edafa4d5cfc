/*
 * Starts the launcher screen against an empty catalog folder and checks the two tab titles, that
 * the Catalog tab at position 1 is selected, and the no-entitlements empty text.
 */
package de.garratec.zenrerel

import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
	@Test
	fun launcherShowsBothTabsAndTheEmptyText() {
		val server = TestSupport.serve(Files.createTempDirectory("empty"))
		val activity = TestSupport.start()
		server.stop(0)
		val tabs = activity.binding.tabLayout
		assertEquals(listOf("Installed", "Catalog"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
		assertEquals(1, tabs.selectedTabPosition)
		assertEquals(activity.getString(R.string.empty_catalog_no_entitlements_message), activity.binding.emptyText.text.toString())
	}
}
