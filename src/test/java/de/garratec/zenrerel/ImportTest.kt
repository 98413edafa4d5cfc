/*
 * Installs packages handed to the main screen by VIEW and SEND intents and checks the toast each
 * outcome shows: success, skipped for a same or older version, no manifest, and an unreadable
 * source.
 */
package de.garratec.zenrerel

import android.content.Intent
import android.net.Uri
import de.garratec.zenrerel.TestSupport.app
import de.garratec.zenrerel.TestSupport.owar
import de.garratec.zenrerel.TestSupport.serve
import de.garratec.zenrerel.TestSupport.settle
import de.garratec.zenrerel.TestSupport.start
import de.garratec.zenrerel.TestSupport.titles
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImportTest {
	/**
	 * Each call writes the bytes to a fresh temp file and returns its file Uri.
	 */
	private fun file(data: ByteArray) = Uri.fromFile(File.createTempFile("import", ".owar").apply { writeBytes(data) })

	/**
	 * Counting toasts first lets settle wait for a new one, so an earlier import's toast is not
	 * taken for this one's.
	 */
	private fun MainActivity.open(intent: Intent): String? {
		val toasts = ShadowToast.shownToastCount()
		handleIntent(intent)
		settle(this) { ShadowToast.shownToastCount() > toasts }
		return ShadowToast.getTextOfLatestToast()
	}

	@Test
	fun aViewIntentWithAPackageInstallsIt() {
		val server = serve(TestSupport.tempDir())
		val activity = start(Intent(Intent.ACTION_VIEW, file(File("stubs/catalog/notes.owar").readBytes())))
		val installed = app.getString(R.string.install_success, "Notes", 1)
		settle(activity) { ShadowToast.showedToast(installed) }
		server.stop(0)
		assertTrue(ShadowToast.showedToast(installed))
		assertEquals(listOf("Notes"), titles(activity.binding.listInstalled))
		assertEquals(0, activity.binding.tabLayout.selectedTabPosition)
	}

	@Test
	fun sameOrOlderVersionsAreSkippedAndBadFilesReported() {
		val activity = TestSupport.startOffline()
		// SEND with EXTRA_STREAM installs version 2 first; its toast is not checked.
		activity.open(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, file(owar("notes", 2))))
		assertEquals(app.getString(R.string.install_skipped_newer, "NOTES", 2), activity.open(Intent(Intent.ACTION_VIEW, file(owar("notes", 2)))))
		// Both an equal and an older version report the installed version 2 and change nothing.
		assertEquals(app.getString(R.string.install_skipped_newer, "NOTES", 2), activity.open(Intent(Intent.ACTION_VIEW, file(owar("notes", 1)))))
		assertEquals(app.getString(R.string.install_success, "NOTES", 3), activity.open(Intent(Intent.ACTION_VIEW, file(owar("notes", 3)))))
		// A zip without manifest.webmanifest yields the install-from-file action text as its
		// toast.
		assertEquals(app.getString(R.string.action_install_from_file), activity.open(Intent(Intent.ACTION_VIEW, file(owar("x", 1, mapOf("index.html" to ""))))))
		// An unresolvable content Uri gives a toast that starts with the install-failed text.
		val failed = activity.open(Intent(Intent.ACTION_VIEW, Uri.parse("content://nowhere/missing.owar")))!!
		assertTrue(failed, failed.startsWith(app.getString(R.string.install_failed, "")))
		// Only the version 3 install took effect.
		assertEquals(3, app.repository.findInstalledApp("notes")!!.descriptor.version)
	}
}
