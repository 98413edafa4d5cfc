/*
 * Tests the launcher shortcuts of installed apps: one dynamic shortcut per app that opens it by
 * id, pinning from the row and disabling on uninstall, and the limits on shortcut count, label
 * length and the icon used when a package has none.
 */
package de.garratec.zenrerel

import android.content.pm.ShortcutManager
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.IconCompat
import app.zenrerel.WebAppHelper
import de.garratec.zenrerel.TestSupport.app
import de.garratec.zenrerel.TestSupport.card
import de.garratec.zenrerel.TestSupport.install
import de.garratec.zenrerel.TestSupport.manifest
import de.garratec.zenrerel.TestSupport.owar
import de.garratec.zenrerel.TestSupport.settle
import de.garratec.zenrerel.TestSupport.startOffline
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowShortcutManager

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {
	private val shortcuts get() = app.getSystemService(ShortcutManager::class.java)

	@Test
	fun installedAppsGetDynamicShortcutsThatOpenThem() {
		install(File("stubs/catalog/notes.owar").readBytes())
		startOffline()
		// The shortcuts exist once the main screen has started.
		val shortcut = shortcuts.dynamicShortcuts.single()
		assertEquals("app-notes" to "Notes", shortcut.id to shortcut.shortLabel.toString())
		assertEquals("notes", shortcut.intent!!.getStringExtra("appId"))
		// The shortcut carries the app id as an extra on the custom OPEN_APP action.
		assertEquals("de.garratec.zenrerel.OPEN_APP", shortcut.intent!!.action)
	}

	@Test
	fun thePinButtonPinsAShortcutThatUninstallDisables() {
		install(File("stubs/catalog/notes.owar").readBytes())
		val activity = startOffline()
		// The link button asks for the app's shortcut to be pinned.
		card(activity.binding.listInstalled, "Notes").binding.linkButton.performClick()
		assertEquals(listOf("app-notes"), shortcuts.pinnedShortcuts.map { it.id })
		card(activity.binding.listInstalled, "Notes").binding.installButton.performClick()
		(ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		settle(activity)
		// The disabled pinned shortcuts are read by reflection from a private static field of
		// ShadowShortcutManager.
		val disabled = ShadowShortcutManager::class.java.getDeclaredField("disabledPinnedShortcuts").apply { isAccessible = true }
		assertEquals(setOf("app-notes"), (disabled.get(null) as Map<*, *>).keys)
		assertEquals(emptyList<String>(), shortcuts.dynamicShortcuts.map { it.id })
	}

	@Test
	fun atMostFourShortcutsWithCutLabelsAndALetterIconWithoutAppIcon() {
		// A short_name is added through extra and the name is replaced, and both are longer than
		// the labels allow.
		val long = manifest("long-name", 1, ",\"short_name\":\"A short name too long\"").replace("\"LONG-NAME\"", "\"A title that is far too long for a launcher\"")
		install(owar("long-name", 1, mapOf("manifest.webmanifest" to long, "index.html" to "")))
		listOf("a-app", "b-app", "c-app", "d-app").forEach { install(owar(it, 1)) }
		startOffline()
		// Five apps are installed, yet only four dynamic shortcuts exist.
		assertEquals(4, shortcuts.dynamicShortcuts.size)
		val shortcut = WebAppHelper.createShortcut(app, app.repository.findInstalledApp("long-name")!!)
		// The short label is short_name cut to 12 characters and the long label is name cut to 25.
		assertEquals("A short name" to "A title that is far too l", shortcut.shortLabel.toString() to shortcut.longLabel.toString())
		// The package has no icon file, and the shortcut still gets an adaptive bitmap icon.
		assertEquals(IconCompat.TYPE_ADAPTIVE_BITMAP, shortcut.icon!!.type)
	}
}
