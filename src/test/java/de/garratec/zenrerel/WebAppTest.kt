/*
 * Tests the screen that runs an installed app in a WebView: which files its client serves from the
 * app's folder, which links stay in the app and which go to other apps, the JavaScript bridge,
 * back navigation, orientation, and unknown ids or intents for another app. Requests go straight
 * to the WebViewClient instead of loading pages.
 */
package de.garratec.zenrerel

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.catalog.WebAppBridge
import de.garratec.zenrerel.TestSupport.app
import de.garratec.zenrerel.TestSupport.card
import de.garratec.zenrerel.TestSupport.install
import de.garratec.zenrerel.TestSupport.manifest
import de.garratec.zenrerel.TestSupport.owar
import java.io.File
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebAppTest {
	/**
	 * A null id is allowed; it is used below to check that the screen finishes.
	 */
	private fun open(id: String?) = Robolectric.buildActivity(WebAppActivity::class.java,
		Intent(app, WebAppActivity::class.java).putExtra("appId", id)).setup().get()

	/**
	 * The screen's binding holds the WebView in second.
	 */
	private fun WebAppActivity.webView() = binding.second as WebView

	/**
	 * A minimal main-frame GET with no headers, which is enough for the client's checks.
	 */
	private fun request(url: String) = object : WebResourceRequest {
		override fun getUrl() = Uri.parse(url)
		override fun isForMainFrame() = true
		override fun isRedirect() = false
		override fun hasGesture() = false
		override fun getMethod() = "GET"
		override fun getRequestHeaders() = emptyMap<String, String>()
	}

	private fun WebAppActivity.fetch(url: String) = webView().webViewClient.shouldInterceptRequest(webView(), request(url))

	@Test
	fun theOpenButtonLoadsTheStartFileServedFromTheAppsFolder() {
		install(File("stubs/catalog/notes.owar").readBytes())
		val main = TestSupport.startOffline()
		card(main.binding.listInstalled, "Notes").binding.launchButton.performClick()
		val intent = shadowOf(main).nextStartedActivity
		val activity = Robolectric.buildActivity(WebAppActivity::class.java, intent).setup().get()
		// The start URL uses the app id as host and the manifest's start_url as path.
		assertEquals("https://notes.app.invalid/index.html", shadowOf(activity.webView()).lastLoadedUrl)
		val page = activity.fetch("https://notes.app.invalid/index.html")
		assertEquals("text/html", page.mimeType)
		// Files are served from the active version folder.
		assertEquals(File(app.repository.getAppsDir(), "notes/v1/index.html").readText(), page.data.reader().readText())
	}

	@Test
	fun onlyTheAppsOwnFilesAreServedAndOtherHostsOpenOutside() {
		install(owar("notes", 1))
		// Written straight into the installed version folder and gzip-compressed, as svgz files
		// are.
		File(app.repository.getAppsDir(), "notes/v1/logo.svgz").outputStream().let { GZIPOutputStream(it) }.use { it.write("<svg/>".toByteArray()) }
		val activity = open("notes")
		val logo = activity.fetch("https://notes.app.invalid/logo.svgz")
		// The svgz file is served decompressed, with the SVG MIME type.
		assertEquals("image/svg+xml" to "<svg/>", logo.mimeType to logo.data.reader().readText())
		// A path that leaves the app's folder, like a missing file, gets a response with no data
		// rather than no response.
		assertNull(activity.fetch("https://notes.app.invalid/../current").data)
		assertNull(activity.fetch("https://notes.app.invalid/missing.js").data)
		// Requests for other hosts are not intercepted: the client returns null.
		assertNull(activity.fetch("https://example.org/index.html"))
		val client = activity.webView().webViewClient
		assertFalse(client.shouldOverrideUrlLoading(activity.webView(), request("https://notes.app.invalid/next.html")))
		assertTrue(client.shouldOverrideUrlLoading(activity.webView(), request("https://example.org/")))
		// Loading another host is cancelled in the WebView and the URL is opened in another app
		// through ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.org/"), shadowOf(activity).nextStartedActivity.let { it.action to it.data })
	}

	@Test
	fun theShellBridgeTellsTheAppAboutItselfAndCanClose() {
		install(owar("notes", 4))
		val activity = open("notes")
		// The bridge is registered under the name "shell".
		val shell = shadowOf(activity.webView()).getJavascriptInterface("shell") as WebAppBridge
		assertEquals(listOf<Any>(2, "Zenrerel", "notes", 4), listOf(shell.shellVersion(), shell.shellName(), shell.appId(), shell.appVersion()))
		shell.toast("hello")
		shell.close()
		// The toast and the close take effect only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals("hello", ShadowToast.getTextOfLatestToast())
		assertTrue(activity.isFinishing)
	}

	@Test
	fun backGoesThroughHistoryOnlyWhenTheAppAllowsIt() {
		install(owar("notes", 1))
		val activity = open("notes")
		// The shadow reports history to go back to.
		shadowOf(activity.webView()).setCanGoBack(true)
		activity.onBackPressedDispatcher.onBackPressed()
		// Back goes through the WebView's history instead of finishing the screen.
		assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
		assertFalse(activity.isFinishing)
		// backNavigation false is placed inside the manifest's owar object, beside version.
		install(owar("strict", 1, mapOf("manifest.webmanifest" to manifest("strict", 1).replace("\"version\":1", "\"version\":1,\"backNavigation\":false"), "index.html" to "")))
		val strict = open("strict")
		shadowOf(strict.webView()).setCanGoBack(true)
		strict.onBackPressedDispatcher.onBackPressed()
		// With backNavigation off, back finishes the screen even though history exists.
		assertTrue(strict.isFinishing)
	}

	@Test
	fun orientationFullscreenUnknownAppsAndOtherAppsIntents() {
		install(File("stubs/catalog/clock.owar").readBytes())
		install(owar("notes", 1))
		val clock = open("clock")
		// The clock package yields sensor landscape, while notes leaves the orientation
		// unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, clock.requestedOrientation)
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, open("notes").requestedOrientation)
		// An intent for another app finishes this screen and starts a new one with that id.
		clock.onNewIntent(Intent().putExtra("appId", "notes"))
		assertTrue(clock.isFinishing)
		assertEquals("notes", shadowOf(clock).nextStartedActivity.getStringExtra("appId"))
		val unknown = open("nothing")
		// An id that is not installed shows a toast, returns to the main screen and finishes, and
		// a null id also finishes.
		assertEquals(app.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast())
		assertEquals(MainActivity::class.java.name, shadowOf(unknown).nextStartedActivity.component!!.className)
		assertTrue(unknown.isFinishing && open(null).isFinishing)
	}
}
