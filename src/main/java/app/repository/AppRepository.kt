/*
 * Wraps a single target object, tagged by an integer kind, and forwards each interface call to
 * that target after casting it to the type the call needs, so an instance only serves the calls
 * that match the object it was built with. The file-based part manages installed web apps under
 * filesDir/apps. installPackage unpacks an archive into a staging folder through unzipPackage,
 * checks its manifest, moves it into a v<version> folder and writes that folder's name into a
 * current marker. findInstalledApp later reads that marker, and getIconFile reads the icon that
 * installPackage places in the app folder. Other kinds back list diffing, content-info building,
 * cascading-menu hover timing, profile installer results, emoji metadata loading and keyboard
 * hiding. Path checks through isInside keep every ID, version and archive entry inside its parent
 * folder.
 */
package app.repository

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.accessibility.AccessibilityProviderDelegate
import app.catalog.AppDescriptor
import app.catalog.AppListAdapter
import app.catalog.AppRow
import app.catalog.InstalledApp
import app.diff.ListDiffState
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import app.emoji.EmojiTextHelperDelegate
import app.menu.CascadingMenu
import app.menu.HoverRunnable
import app.menu.MenuInfo
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.profile.InstallDiagnostics
import app.zenrerel.WebAppHelper
import app.signal.CancelListener
import app.view.ContentInfoAccess
import app.view.ContentInfoBuilder
import app.view.ContentInfoHelper
import app.view.ContentInfoWrapper
import app.view.KeyboardController
import androidx.appcompat.widget.MenuItemHoverListener
import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.emoji2.text.EmojiCompat
import androidx.fragment.app.FragmentController
import emoji.BackgroundLoadTask
import emoji.BackgroundThreadFactory
import androidx.profileinstaller.ProfileInstallReceiver
import de.garratec.zenrerel.ZenrerelApp
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

class AppRepository : RepositoryDelegate, ContentInfoBuilder, ContentInfoAccess, EmojiCompat.MetadataRepoLoader, InstallDiagnostics, CancelListener, MenuItemHoverListener {
    /**
     * Tag set by the constructor. Only toString reads it, and it decides whether the kind-7
     * constructor creates an accessibility delegate.
     */
    val kind: Int
    /**
     * Every method casts this object before use. Calling a method on an instance that holds
     * another type throws, and so does a null target, except in hideKeyboard, which accepts null.
     */
    @JvmField
    var target: Any? = null

    /** The app's settings; only kind 16 holds them. */
    lateinit var preferences: SharedPreferences

    /**
     * Base constructor that every secondary constructor delegates to, except the one taking only
     * an Int.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Opens the private preference file and stores it both as target and in preferences, so
     * setPin, which reads target, and readers of preferences use the same object.
     */
    public constructor(zenrerelApp: ZenrerelApp) : this(16, zenrerelApp.getSharedPreferences("zenrerel", Context.MODE_PRIVATE)) {
        preferences = target as SharedPreferences
    }
    public constructor(clip: ClipData, flags: Int) : this(3, ContentInfoHelper.newBuilder(clip, flags)) {
    }
    /**
     * On API 30 and newer the target is a KeyboardController bound to the view. On older releases
     * it is a kind-5 AppRepository whose target is the view, which is the form hideKeyboard works
     * on.
     */
    public constructor(view: View) : this(6, if (Build.VERSION.SDK_INT >= 30) KeyboardController(5, view).also { it.view = view } else AppRepository(5, view)) {
    }
    public constructor(info: ContentInfo) : this(4, info) {
    }

    constructor(view: TextView) : this(14, EmojiTextHelperDelegate(view))
    constructor(view: EditText) : this(13, EmojiEditTextHelper(view))
    /**
     * Leaves target null for every kind but 7. Kind 7 hands this instance to
     * AccessibilityProviderDelegate, while this class's performAction, createAccessibilityNodeInfo
     * and findFocus return only false or null.
     */
    constructor(kind: Int) {
        this.kind = kind
        if (kind == 7) {
            this.target = AccessibilityProviderDelegate(this)
        }
    }
    /**
     * Stores the application context, so the passed context itself is not retained.
     */
    constructor(context: Context) : this(17, context.getApplicationContext())
    public fun notifyRangeChanged(positionStart: Int, itemCount: Int) {
        (target as AppListAdapter).notifyItemRangeChanged(positionStart, itemCount)
    }

    public fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Findet eine installierte App anhand der ID, ansonsten null.
     */
    fun findInstalledApp(id: String): InstalledApp? {
        // Resolves apps/<id> and rejects IDs such as ../x whose canonical path leaves the apps
        // folder.
        val appDir = File(getAppsDir(), id)
        if (!isInside(getAppsDir(), appDir)) return null
        // The current marker names the active version folder, as written by installPackage.
        // Without a marker the app counts as not installed.
        val marker = File(appDir, "current")
        if (!marker.isFile) return null
        // The marker is trimmed, so a trailing newline does not break the lookup. The version name
        // gets the same containment check as the ID.
        val versionDir = File(appDir, marker.readText().trim())
        if (!isInside(appDir, versionDir)) return null
        val manifestFile = File(versionDir, "manifest.webmanifest")
        if (!manifestFile.isFile) return null
        // A manifest that fails to parse is logged and reported as no installed app, so one broken
        // app does not make the lookup throw.
        return try {
            val descriptor = WebAppHelper.parseManifest(manifestFile.readText())
            InstalledApp(descriptor, versionDir.name)
        } catch (e: Exception) {
            Log.w("Zenrerel.Repo", "manifest.webmanifest von $id unlesbar", e)
            null
        }
    }

    /**
     * PIN setzen oder mit `null` wieder entfernen.
     *
     * @throws IllegalArgumentException Wenn die PIN kein gültiges Format hat.
     */
    public fun setPin(pin: String?) {
        // Runs before any write, so an invalid PIN leaves the stored one unchanged. A null PIN
        // skips validation and removes the stored one.
        require(pin == null || WebAppHelper.isValidPin(pin)) {
            "PIN muss aus 4–8 Ziffern bestehen"
        }

        // Reads target rather than preferences, so this works only on an instance whose target is
        // the preference object.
        val prefs = target as SharedPreferences
        val editor = prefs.edit()
        if (pin == null) {
            editor.remove("settings_pin")
        } else {
            editor.putString("settings_pin", pin)
        }
        // apply writes to disk in the background. A read right after this call sees the new value
        // in memory, even while the disk write is still pending.
        editor.apply()
    }
    /**
     * The builder setters only work on instances made with the ClipData constructor, whose target
     * is the builder from ContentInfoHelper.newBuilder.
     */
    public override fun setExtras(extras: Bundle) {
        ContentInfoHelper.setExtras(target as ContentInfo.Builder, extras)
    }
    public override fun setLinkUri(linkUri: Uri) {
        ContentInfoHelper.setLinkUri(target as ContentInfo.Builder, linkUri)
    }

    /**
     * Entfernt alle wartenden Callbacks und plant einen neuen für das Menü nach dem gefundenen ein.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItem) {
        val cascadingMenu = target as CascadingMenu
        // A null token drops every pending runnable on this handler, not only those posted for the
        // hovered menu.
        cascadingMenu.handler.removeCallbacksAndMessages(null)
        val attached = cascadingMenu.showingMenus

        // Menus are matched by identity. If the menu is not found, nothing is rescheduled after
        // the queue was cleared.
        val i = attached.indexOfFirst { (it as MenuInfo).menu === menu }
        if (i == -1) return

        // next is the menu shown after the hovered one, or null when the hovered menu is last. For
        // showing menus A, B and C, hovering B passes C.
        val next = if (i + 1 < attached.size) attached[i + 1] as MenuInfo else null
        // The runnable is posted with the menu as its token, so onItemHoverExit can cancel it by
        // menu. It runs 200 ms from now.
        cascadingMenu.handler.postAtTime(
            HoverRunnable(this, next, item, menu),
            menu,
            SystemClock.uptimeMillis() + 200,
        )
    }
    /**
     * These accessors read a wrapped ContentInfo, so they need a kind-4 instance such as the one
     * build returns.
     */
    public override fun getSource(): Int {
        return (target as ContentInfo).source
    }
    public override fun getClip(): ClipData? {
        return (target as ContentInfo).clip
    }
    public override fun build(): ContentInfoWrapper {
        // Wraps the built platform object in a new kind-4 instance, so the result can answer
        // getSource, getClip, getFlags and getContentInfo.
        val info = (target as ContentInfo.Builder).build()
        return ContentInfoWrapper(AppRepository(info))
    }

    public override fun onResult(code: Int, arg: Serializable?) {
        // Codes missing from the table below log no name, but they are still passed to the
        // receiver.
        var resultMessage = ""
        when (code) {
            1 -> resultMessage = "RESULT_INSTALL_SUCCESS"
            5 -> resultMessage = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> resultMessage = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> resultMessage = "RESULT_IO_EXCEPTION"
            8 -> resultMessage = "RESULT_PARSE_EXCEPTION"
            10 -> resultMessage = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> resultMessage = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            2 -> resultMessage = "RESULT_ALREADY_INSTALLED"
            3 -> resultMessage = "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> resultMessage = "RESULT_NOT_WRITABLE"
        }
        // Only the three failure codes log at error level and treat arg as a Throwable. For them,
        // arg must be null or a Throwable, or the cast throws.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", resultMessage, arg as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultMessage)
        }

        // The code is set on the receiver after logging, whatever its value.
        val receiver = target as ProfileInstallReceiver
        receiver.setResultCode(code)
    }

    /**
     * Runs the stored Runnable on the calling thread.
     */
    public override fun notifyComplete() {
        (target as Runnable).run()
    }

    public override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        val cascadingMenu = target as CascadingMenu
        // Removes only the callbacks posted with this menu as their token, which is how
        // onItemHoverEnter posts them. Pending work for other menus stays queued.
        cascadingMenu.handler.removeCallbacksAndMessages(menu)
    }

    public override fun getFlags(): Int {
        return (target as ContentInfo).flags
    }

    public override fun onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        // The pool has no core threads and at most one worker, which ends after 15 idle seconds.
        // Loading therefore runs on one background thread that does not outlive the work. The
        // unbounded queue makes extra tasks wait instead of being rejected.
        val workQueue: BlockingQueue<Runnable> = LinkedBlockingDeque<Runnable>()
        val threadPool = ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            workQueue,
            BackgroundThreadFactory("EmojiCompatInitializer"),
        )
        threadPool.allowCoreThreadTimeOut(true)
        // The task gets this loader, the callback and the pool. load returns at once without
        // waiting for the task.
        val initializeTask: Runnable = BackgroundLoadTask(this, loaderCallback, threadPool)
        threadPool.execute(initializeTask)
    }

    fun getDownloadsDir(): File {
        // The folder lives under the cache folder, which the system may clear. mkdirs runs on
        // every call, so the folder exists again after such a clear.
        val dir = File((target as ZenrerelApp).cacheDir, "downloads")
        dir.mkdirs()
        return dir
    }
    public override fun toString(): String {
        // Only kind 4 gets the wrapper text, built from the ContentInfo's own toString. All other
        // kinds use the default object text.
        when (kind) {
            4 -> {
                return "ContentInfoCompat{" + target + "}"
            }
            else -> {return super.toString()}
        }
    }
    public override fun getContentInfo(): ContentInfo {
        return target as ContentInfo
    }
    public override fun setFlags(flags: Int) {
        ContentInfoHelper.setFlags(target as ContentInfo.Builder, flags)
    }

    /**
     * Compares the rows at the two positions with AppRow.equals. Two null slots count as equal,
     * and exactly one null throws AssertionError. areItemsTheSame matches rows by id only; this
     * method decides change by full equality.
     */
    public fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val diffState = target as ListDiffState

        val oldItem: Any? = diffState.oldItems.get(oldItemPosition)
        val newItem: Any? = diffState.newItems.get(newItemPosition)
        if(oldItem != null && newItem != null) {
            return (oldItem as AppRow).equals(newItem as AppRow)
        } else if(oldItem != null || newItem != null) {
            throw AssertionError()
        } else {
            return true
        }
    }
    /**
     * Rows match by id alone. Unlike areContentsTheSame, a single null slot returns false instead
     * of throwing.
     */
    public fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val diffState = target as ListDiffState

        val oldItem: Any? = diffState.oldItems.get(oldItemPosition)
        val newItem: Any? = diffState.newItems.get(newItemPosition)
        if(oldItem != null && newItem != null) {
            return (oldItem as AppRow).id == (newItem as AppRow).id
        } else {
            return oldItem == null && newItem == null
        }
    }
    public fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return null
    }
    public fun findFocus(focus: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Verzeichnis, in dem entpackte Apps liegen.
     */
    fun getAppsDir(): File {
        // Casts target to the application object, so only instances holding it can resolve app
        // paths. findInstalledApp and installPackage call this several times, and each call
        // creates the folder if needed.
        val dir = File((target as ZenrerelApp).filesDir, "apps")
        dir.mkdirs()
        return dir
    }
    /**
     * Throws AssertionError if either position holds null and otherwise does nothing.
     */
    public fun assertRangeValid(oldItemPosition: Int, newItemPosition: Int) {
        val diffState = target as ListDiffState

        val oldItem: Any? = diffState.oldItems.get(oldItemPosition)
        val newItem: Any? = diffState.newItems.get(newItemPosition)
        if(oldItem == null || newItem == null) {
            throw AssertionError()
        }
    }

    fun hideKeyboard() {
        // A null target does nothing. Hiding uses the view's window token, so the view must be
        // attached for the request to reach the keyboard.
        val view = target as View?
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Icon einer App als Datei, null wenn keines vorhanden ist.
     */
    fun getIconFile(id: String): File? {
        // Uses the same containment check as findInstalledApp. The icon is the copy installPackage
        // puts beside the version folders, so this lookup does not read the current marker.
        val appDir = File(getAppsDir(), id)
        if (!isInside(getAppsDir(), appDir)) return null
        val file = File(appDir, "icon.png")
        return file.takeIf { it.isFile }
    }

    /**
     * Needs an instance whose target is a FragmentController.
     */
    fun refreshContent() { (target as FragmentController).noteStateNotSaved() }

    companion object {
        /**
         * Limits checked by unzipPackage: an archive with more entries or more uncompressed bytes
         * in total than these is rejected.
         */
        private const val MAX_ENTRIES = 20_000
        private const val MAX_BYTES = 536_870_912L

        /**
         * Appending the separator stops sibling folders from matching by prefix. With base /apps,
         * /apps2/x fails and /apps/x passes. Canonical paths resolve .. and symlinks first. The
         * base itself also fails, because its path lacks the trailing separator.
         */
        private fun isInside(base: File, file: File): Boolean {
            val root = base.canonicalPath + File.separator
            return file.canonicalPath.startsWith(root)
        }

        @JvmStatic
        fun openHttpConnection(url: String): HttpURLConnection {
            // Returns a connection that is not yet opened, and the caller starts the request.
            // Connecting may take up to 15 s, and each read may wait up to 30 s.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("User-Agent", "Zenrerel/0.2.0 (Android)")
            // no-cache asks caches along the way to revalidate, so repeated fetches get a fresh
            // copy.
            connection.setRequestProperty("Cache-Control", "no-cache")
            return connection
        }

        @JvmStatic
        fun installPackage(repo: AppRepository, archive: File, onProgress: (AppDescriptor) -> Unit): InstalledApp {
            // Creating staging inside the apps folder puts it on the same file system as the final
            // version folder, which the later renameTo needs.
            val staging = Files.createTempDirectory(repo.getAppsDir().toPath(), ".staging-").toFile()
            val descriptor = try {
                // Zip-Slip-Schutz
                unzipPackage(archive, staging)

                val manifestFile = File(staging, "manifest.webmanifest")
                // Any read or parse failure, including a missing file, becomes an IOException that
                // carries the original message.
                val parsed = try {
                    WebAppHelper.parseManifest(manifestFile.readText())
                } catch (e: Exception) {
                    throw IOException("manifest.webmanifest im Paket fehlt oder ist ungültig: ${e.message}")
                }
                // A manifest whose minShellVersion is above 2 is refused with shell_too_old. This
                // is an IllegalArgumentException, not an IOException.
                if (parsed.minShellVersion > 2) {
                    throw IllegalArgumentException("shell_too_old")
                }
                val appsDir = repo.getAppsDir()
                val targetAppDir = File(appsDir, parsed.id)
                // Both the ID and the derived version folder must stay inside their parents. For
                // example, version /../../x gives v/../../x, which resolves to apps/x outside the
                // app folder and is rejected.
                if (!isInside(appsDir, targetAppDir) ||
                    !isInside(targetAppDir, File(targetAppDir, "v${parsed.version}"))
                ) {
                    throw IOException("Ungültige ID oder Version im Manifest")
                }
                // onProgress sees the descriptor once its ID and version have passed the checks,
                // but before the entry file is checked, so a failure can still follow.
                onProgress(parsed)

                // The entry path is checked without its query or fragment, so index.html?x=1#top
                // must exist in the package as index.html.
                if (!File(staging, WebAppHelper.stripQueryAndFragment(parsed.entry)).isFile) {
                    throw IOException("Startdatei ${WebAppHelper.stripQueryAndFragment(parsed.entry)} fehlt im Paket")
                }
                parsed
            } catch (e: Exception) {
                staging.deleteRecursively()
                throw e
            }

            // From here on the staging contents are validated. Reinstalling the same version first
            // deletes the old folder so renameTo can take its place.
            val appDir = File(repo.getAppsDir(), descriptor.id).apply { mkdirs() }
            val versionDir = File(appDir, "v${descriptor.version}")
            if (versionDir.exists()) versionDir.deleteRecursively()
            // renameTo signals failure only by returning false, which becomes an IOException after
            // the staging folder is removed.
            if (!staging.renameTo(versionDir)) {
                staging.deleteRecursively()
                throw IOException("Konnte Paketordner nicht aktivieren")
            }

            val iconDst = File(appDir, "icon.png")
            // The icon must be a real file inside the version folder. Otherwise icon.png is
            // deleted, so no icon from an earlier version remains.
            val icon = descriptor.icon?.let { File(versionDir, it).takeIf { f -> f.isFile && isInside(versionDir, f) } }
            icon?.copyTo(iconDst, overwrite = true) ?: iconDst.delete()

            // Written only after the new folder and icon are in place.
            File(appDir, "current").writeText(versionDir.name)

            // Then every other subfolder, including earlier versions, is removed. Plain files such
            // as icon.png and current are kept.
            appDir.listFiles()?.forEach { old ->
                if (old.isDirectory && old.name != versionDir.name) old.deleteRecursively()
            }
            return InstalledApp(descriptor, versionDir.name)
        }

        @JvmStatic
        fun unzipPackage(archive: File, destDir: File) {
            // destDir is created first so its canonical path can be resolved. root ends with a
            // separator for the same reason as in isInside.
            destDir.mkdirs()
            val root = destDir.canonicalPath + File.separator
            var entries = 0
            var total = 0L
            ZipInputStream(archive.inputStream().buffered()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // An entry whose resolved path leaves destDir, such as ../x, aborts the whole
                    // extraction with an IOException.
                    val outFile = File(destDir, entry.name)
                    if (!outFile.canonicalPath.startsWith(root)) {
                        throw IOException("Ungültiger Pfad im Paket: ${entry.name}")
                    }
                    // Directory entries become folders. File entries also create their parent
                    // folders, since an archive need not list its directories.
                    if (entry.isDirectory) {
                        outFile.mkdirs()
                    } else {
                        outFile.parentFile?.mkdirs()
                        // Copying stops once the total passes MAX_BYTES, so the check below fires
                        // before more than one buffer beyond the cap is written.
                        outFile.outputStream().use { out ->
                            val buffer = ByteArray(65536)
                            var read = 0
                            while (total <= MAX_BYTES && zip.read(buffer).also { read = it } >= 0) {
                                out.write(buffer, 0, read)
                                total += read
                            }
                        }
                    }
                    zip.closeEntry()
                    // Limits are checked after each entry, so the archive is rejected as soon as
                    // the entry count passes MAX_ENTRIES or the byte total over all entries passes
                    // MAX_BYTES. Files already written stay in destDir for the caller to remove,
                    // as installPackage does with staging.
                    entries++
                    if (entries > MAX_ENTRIES || total > MAX_BYTES) {
                        throw IOException("Paket ist zu groß")
                    }
                }
            }
        }

        /**
         * Liest das Manifest direkt aus dem .owar, ohne zu entpacken.
         */
        @JvmStatic
        fun readManifest(repo: AppRepository, archive: File): AppDescriptor? {
            // Reads only the manifest entry, without unpacking the archive. A missing entry or an
            // unparseable manifest both return null, while an archive that cannot be opened as a
            // zip still throws from ZipFile.
            return ZipFile(archive).use { zip ->
                val entry = zip.getEntry("manifest.webmanifest") ?: return null
                try {
                    WebAppHelper.parseManifest(zip.getInputStream(entry).bufferedReader().readText())
                } catch (e: Exception) {
                    Log.w("Zenrerel.Repo", "manifest.webmanifest im Import ungültig", e)
                    null
                }
            }
        }
    }
}
