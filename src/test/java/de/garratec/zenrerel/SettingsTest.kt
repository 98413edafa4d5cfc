/*
 * Tests the settings screen: saving the catalog URL with the wifi-only switch, which URLs are
 * accepted, setting and removing a PIN, the PIN check in front of settings, and resetting all
 * data. The dialog helpers read the most recent AlertDialog and find its fields and error layouts
 * by view id.
 */
package de.garratec.zenrerel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.garratec.zenrerel.TestSupport.app
import de.garratec.zenrerel.TestSupport.install
import de.garratec.zenrerel.TestSupport.owar
import de.garratec.zenrerel.TestSupport.prefs
import de.garratec.zenrerel.TestSupport.startOffline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
	/**
	 * Builds the settings screen on its own, without the main screen.
	 */
	private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

	private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

	private fun AlertDialog.field(id: Int) = findViewById<TextInputEditText>(id)!!

	/**
	 * Null when the layout shows no error.
	 */
	private fun AlertDialog.error(id: Int) = findViewById<TextInputLayout>(id)!!.error?.toString()

	private fun SettingsActivity.save(url: String) {
		binding.urlInput.setText(url)
		binding.saveButton.performClick()
	}

	@Test
	fun savingAUrlStoresItWithTheSwitchAndTheMainScreenReloads() {
		val main = startOffline()
		shadowOf(main).clickMenuItem(R.id.action_settings)
		// Settings is started for a result; the request is kept so that result can be delivered
		// back at the end.
		val request = shadowOf(main).nextStartedActivityForResult
		val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
		// The version line is checked against the resource formatted with the two expected values.
		assertEquals(app.getString(R.string.settings_version, "0.2.0", 2), settings.binding.versionText.text.toString())
		// Seeded so the save can be seen clearing the cache.
		prefs.edit().putString("catalog_cache", "{}").commit()
		settings.binding.wifiOnlySwitch.isChecked = true
		// Leading and trailing spaces are trimmed before the URL is stored, and saving drops the
		// cached catalog.
		settings.save("  https://localhost:1/catalog.json ")
		assertEquals("https://localhost:1/catalog.json", prefs.getString("content_url", null))
		assertTrue(prefs.getBoolean("wifi_only", false))
		assertNull(prefs.getString("catalog_cache", null))
		assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
		assertTrue(settings.isFinishing)
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
		// An OK result makes the main screen start refreshing at once.
		assertTrue(main.binding.swipeRefresh.isRefreshing)
	}

	@Test
	fun onlyHttpsUrlsOfTwelveOrMoreCharactersAreSaved() {
		val settings = settings()
		// The first URL is refused for plain http, the second for having eleven characters, one
		// under twelve.
		for (url in listOf("http://example.org/catalog.json", "https://a.b")) {
			settings.save(url)
			assertEquals(app.getString(R.string.settings_url_invalid), ShadowToast.getTextOfLatestToast())
		}
		assertNull(prefs.getString("content_url", null))
		// A rejected URL keeps the screen open and stores nothing.
		assertFalse(settings.isFinishing)
	}

	@Test
	fun setPinAsksTwiceAndChecksLengthDigitsAndMatch() {
		val settings = settings()
		assertEquals(app.getString(R.string.pin_status_none), settings.binding.pinStatusText.text.toString())
		settings.binding.pinButton.performClick()
		val pin = dialog.field(R.id.pin_input)
		val confirm = dialog.field(R.id.confirm_input)
		assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.confirm_layout)!!.visibility)
		// Too short, containing a non-digit, and nine digits: each gets the same 4-to-8 length
		// error.
		for (wrong in listOf("123", "12a4", "123456789")) {
			pin.setText(wrong)
			confirm.setText(wrong)
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
			assertEquals(app.getString(R.string.pin_error_length, 4, 8), dialog.error(R.id.pin_layout))
		}
		pin.setText("1234")
		confirm.setText("1243")
		// The keyboard's done action on the confirm field submits the dialog as the positive
		// button does.
		confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
		assertEquals(app.getString(R.string.pin_error_mismatch), dialog.error(R.id.confirm_layout))
		// A mismatch clears the confirm field for a retry and saves nothing.
		assertEquals("", confirm.text.toString())
		assertNull(prefs.getString("settings_pin", null))
		confirm.setText("1234")
		confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
		assertEquals("1234", prefs.getString("settings_pin", null))
		assertEquals(app.getString(R.string.pin_saved), ShadowToast.getTextOfLatestToast())
		assertEquals(app.getString(R.string.pin_status_set), settings.binding.pinStatusText.text.toString())
		// The remove button appears once a PIN is stored.
		assertEquals(View.VISIBLE, settings.binding.clearPinButton.visibility)
	}

	@Test
	fun removePinAsksFirst() {
		prefs.edit().putString("settings_pin", "1234").commit()
		val settings = settings()
		settings.binding.clearPinButton.performClick()
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		// The removal takes effect only after the main looper runs, so the looper is idled before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle()
		assertNull(prefs.getString("settings_pin", null))
		assertEquals(app.getString(R.string.pin_removed), ShadowToast.getTextOfLatestToast())
		assertEquals(View.GONE, settings.binding.clearPinButton.visibility)
	}

	@Test
	fun aStoredPinGuardsTheSettings() {
		prefs.edit().putString("settings_pin", "4321").commit()
		val main = startOffline()
		// A long press on the toolbar opens settings, but with a PIN stored it asks for the PIN
		// first.
		main.binding.toolbar.performLongClick()
		val pin = dialog.field(R.id.pin_input)
		pin.setText("1111")
		// A wrong four-digit entry is rejected as it is typed, without a button press, and the
		// field is cleared.
		assertEquals(app.getString(R.string.pin_wrong), dialog.error(R.id.pin_layout))
		assertEquals("", pin.text.toString())
		assertNull(shadowOf(main).nextStartedActivity)
		pin.setText("4321")
		// The right PIN closes the dialog and starts settings without a button press.
		assertFalse(dialog.isShowing)
		assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
		shadowOf(main).clickMenuItem(R.id.action_settings)
		// The menu path is checked in the same way, and a two-digit entry submitted with the
		// button is also reported as wrong.
		dialog.field(R.id.pin_input).setText("43")
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		assertEquals(app.getString(R.string.pin_wrong), dialog.error(R.id.pin_layout))
	}

	@Test
	fun resetAllDataClearsAppsShortcutsAndTheCache() {
		// Installing before startOffline lets the main screen create the app's shortcut, which the
		// reset must then remove.
		install(owar("notes", 1))
		startOffline()
		prefs.edit().putString("catalog_cache", "{}").commit()
		val settings = settings()
		settings.binding.resetButton.performClick()
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		shadowOf(Looper.getMainLooper()).idle()
		// Reset empties the apps folder and removes every dynamic shortcut and the cached catalog,
		// then finishes with OK.
		assertEquals(emptyList<String>(), app.repository.getAppsDir().list()!!.toList())
		assertEquals(0, app.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts.size)
		assertNull(prefs.getString("catalog_cache", null))
		assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
		assertTrue(settings.isFinishing)
	}
}
