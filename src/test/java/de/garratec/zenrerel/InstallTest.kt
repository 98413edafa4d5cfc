/*
 * Installs, updates and uninstalls packages from the catalog, and tests the checks
 * AppRepository.installPackage makes on archives. Installs go through a row's install button and
 * then settle, which waits until installingProgress is empty. Results are read from the apps
 * directory, where each app has a current file naming its active v<version> folder.
 */
package de.garratec.zenrerel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AlertDialog
import app.catalog.AppDescriptor
import app.catalog.AppFilterFunction
import app.catalog.DownloadPackageContinuation
import app.catalog.ProgressCallback
import app.catalog.RemotePackage
import app.catalog.ValidationAction
import app.repository.AppRepository
import de.garratec.zenrerel.TestSupport.app
import de.garratec.zenrerel.TestSupport.card
import de.garratec.zenrerel.TestSupport.manifest
import de.garratec.zenrerel.TestSupport.owar
import de.garratec.zenrerel.TestSupport.prefs
import de.garratec.zenrerel.TestSupport.publish
import de.garratec.zenrerel.TestSupport.serve
import de.garratec.zenrerel.TestSupport.settle
import de.garratec.zenrerel.TestSupport.start
import de.garratec.zenrerel.TestSupport.startOffline
import de.garratec.zenrerel.TestSupport.titles
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InstallTest {
	private val apps get() = app.repository.getAppsDir()

	private fun install(activity: MainActivity, title: String) {
		// Builds and binds a detached card for the row, clicks its button, then waits for the
		// install to finish.
		card(activity.binding.listCatalog, title).binding.installButton.performClick()
		settle(activity)
	}

	/**
	 * Serves the default catalog, installs Notes, and stops the server afterwards.
	 */
	private fun installNotes() = serve().let { server -> start().also { install(it, "Notes"); server.stop(0) } }

	@Test
	fun installButtonUnpacksThePackageAndListsItAsInstalled() {
		val activity = installNotes()
		assertEquals(listOf("Notes"), titles(activity.binding.listInstalled))
		// current holds the name of the active version folder, and the icon sits beside the
		// version folders, not inside one.
		assertEquals("v1", File(apps, "notes/current").readText())
		assertTrue(File(apps, "notes/v1/index.html").isFile && File(apps, "notes/icon.png").isFile)
		assertEquals(activity.getString(R.string.status_installed, 1), card(activity.binding.listCatalog, "Notes").binding.serviceStatus.text.toString())
	}

	@Test
	fun aChecksumMismatchShowsOnTheRowAndInstallsNothing() {
		// Every published checksum is replaced by a fixed 64-character string.
		val server = serve(publish(TestSupport.tempDir(), Triple("notes", 1, owar("notes", 1)), sha = { "0".repeat(64) }))
		val activity = start()
		install(activity, "NOTES")
		server.stop(0)
		val status = card(activity.binding.listCatalog, "NOTES").binding.serviceStatus.text.toString()
		// The row shows the error status prefix with the message after it, and no folder is
		// created for the app.
		assertTrue(status, status.startsWith(activity.getString(R.string.status_error, "")))
		assertFalse(File(apps, "notes").exists())
	}

	@Test
	fun newerShellAndWifiOnlyAreRefusedWithAToast() {
		val activity = startOffline()
		// The two packages differ only in their last constructor argument, 3 against 1, and only
		// Future is refused with the requires-update toast.
		activity.catalogCache = listOf(RemotePackage("future", 1, "Future", "", "f.owar", 1, "aa", null, 3), RemotePackage("net", 1, "Net", "", "n.owar", 1, "aa", null, 1))
		// refreshLists rebuilds the rows from catalogCache without fetching.
		activity.refreshLists()
		settle(activity)
		install(activity, "Future")
		assertEquals(activity.getString(R.string.app_install_requires_update), ShadowToast.getTextOfLatestToast())
		// With wifi_only set and the active network reporting only a cellular transport, the
		// install is refused with a toast.
		prefs.edit().putBoolean("wifi_only", true).commit()
		val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val cellular = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) }
		shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
		install(activity, "Net")
		assertEquals(activity.getString(R.string.wifi_only_error), ShadowToast.getTextOfLatestToast())
		// Neither refusal registered a download.
		assertTrue(activity.installingProgress.isEmpty())
	}

	@Test
	fun aNewerCatalogVersionShowsAnUpdateAndUpdateAllInstallsIt() {
		val dir = publish(TestSupport.tempDir(), Triple("notes", 1, owar("notes", 1)))
		val server = serve(dir)
		val activity = start()
		install(activity, "NOTES")
		// Publishing version 2 rewrites catalog.json, but the screen sees it only after the menu
		// refresh.
		publish(dir, Triple("notes", 2, owar("notes", 2)))
		shadowOf(activity).clickMenuItem(R.id.action_refresh)
		settle(activity)
		val row = card(activity.binding.listInstalled, "NOTES").binding
		// The installed row compares installed version 1 with offered version 2 and turns its
		// button into Update.
		assertEquals(activity.getString(R.string.status_update, 1, 2), row.serviceStatus.text.toString())
		assertEquals(activity.getString(R.string.action_update), row.installButton.text.toString())
		// The Installed tab's badge counts pending updates, one here, and Update all appears in
		// the menu.
		assertEquals(1, activity.binding.tabLayout.getTabAt(0)!!.badge!!.number)
		assertTrue(activity.binding.toolbar.menu.findItem(R.id.action_update_all).isVisible)
		shadowOf(activity).clickMenuItem(R.id.action_update_all)
		settle(activity)
		server.stop(0)
		assertEquals("v2", File(apps, "notes/current").readText())
		// Updating deletes the old version folder instead of keeping it beside v2, and the badge
		// is hidden once nothing is left to update.
		assertFalse(File(apps, "notes/v1").exists())
		assertFalse(activity.binding.tabLayout.getTabAt(0)!!.badge!!.isVisible)
	}

	@Test
	fun uninstallAsksThenRemovesTheFolderAndTheShortcut() {
		val activity = installNotes()
		// On the Installed list the same button uninstalls, behind a confirmation dialog.
		card(activity.binding.listInstalled, "Notes").binding.installButton.performClick()
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		settle(activity)
		assertFalse(File(apps, "notes").exists())
		assertEquals(emptyList<String>(), titles(activity.binding.listInstalled))
		// The dynamic shortcut id is "app-" followed by the app id.
		assertTrue(activity.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts.none { it.id == "app-notes" })
	}

	@Test
	fun downloadsFailOnAWrongSizeAndReportProgressOnTheRow() {
		val server = serve()
		val activity = start()
		val notes = activity.catalogCache.first { it.id == "notes" }
		// Claims one byte more than the real file, so the size check fails after the download.
		val wrong = RemotePackage("notes", 1, "Notes", "", "notes.owar", notes.size + 1, notes.sha256, null, 1)
		val url = prefs.getString("content_url", null)
		val failure = assertThrows(IOException::class.java) {
			// invokeSuspend runs the download step directly on the test thread, so its IOException
			// reaches assertThrows.
			DownloadPackageContinuation(wrong, url, app.repository, ProgressCallback(activity, wrong), null).invokeSuspend(Unit)
		}
		server.stop(0)
		// The message names the size actually received.
		assertTrue(failure.message!!.contains("${notes.size}"))
		assertFalse(File(apps, "notes").exists())
		// settle waits until the differ publishes a row at 40, because the progress reaches the
		// list asynchronously.
		ProgressCallback(activity, notes).invoke(40)
		settle(activity) { activity.catalogAdapter.differ.currentList.any { it.progress == 40 } }
		val row = card(activity.binding.listCatalog, "Notes").binding
		assertEquals(activity.getString(R.string.status_installing), row.serviceStatus.text.toString())
		// While installing, the bar shows 40 and the install button is disabled.
		assertEquals(40 to false, row.serviceInstallProgress.progress to row.installButton.isEnabled)
	}

	@Test
	fun packagesAreUnpackedSafelyAndReplaceOlderVersions() {
		val repo = app.repository
		fun file(bytes: ByteArray) = File.createTempFile("package", ".owar").apply { writeBytes(bytes) }
		// AppFilterFunction(2) is cast to the validator type; it lets the well-formed packages
		// below install.
		@Suppress("UNCHECKED_CAST") val any = AppFilterFunction(2) as (AppDescriptor) -> Unit
		// This validator carries a catalog entry for notes version 2, so the notes version 1
		// archive is refused.
		@Suppress("UNCHECKED_CAST") val mismatch = ValidationAction(0, RemotePackage("notes", 2, "Notes", "", "n.owar", 1, "aa", null, 1)) as (AppDescriptor) -> Unit
		// An entry name climbing out with ../ must be refused before anything is written outside
		// the apps folder.
		val escape = owar("evil", 1, mapOf("../../escape.txt" to "x", "manifest.webmanifest" to manifest("evil", 1), "index.html" to ""))
		assertThrows(IOException::class.java) { AppRepository.installPackage(repo, file(escape), any) }
		assertFalse(File(apps.parentFile, "escape.txt").exists())
		// There is no index.html for the manifest's start_url to name, so the install fails.
		val noStart = owar("nostart", 1, mapOf("manifest.webmanifest" to manifest("nostart", 1)))
		assertThrows(IOException::class.java) { AppRepository.installPackage(repo, file(noStart), any) }
		assertThrows(IOException::class.java) { AppRepository.installPackage(repo, file(owar("notes", 1)), mismatch) }
		// All three failures leave the apps folder empty, with no partial folders.
		assertEquals(emptyList<String>(), apps.list()!!.toList())
		val withOld = owar("notes", 1, mapOf("manifest.webmanifest" to manifest("notes", 1), "index.html" to "", "old.txt" to ""))
		AppRepository.installPackage(repo, file(withOld), any)
		AppRepository.installPackage(repo, file(owar("notes", 1)), any)
		// Reinstalling the same version replaces the folder's contents, so a file that only the
		// first archive held is gone.
		assertFalse(File(apps, "notes/v1/old.txt").exists())
		AppRepository.installPackage(repo, file(owar("notes", 3)), any)
		// Installing version 3 leaves only current and v3.
		assertEquals(listOf("current", "v3"), File(apps, "notes").list()!!.sorted())
		assertEquals(3, repo.findInstalledApp("notes")!!.descriptor.version)
	}
}
