/*
 * Collects static helpers used across the app, together with an abstract set of callbacks that a
 * subclass supplies. The companion holds several independent groups: directional focus geometry
 * over Rects, JSON parsing of a manifest and a catalog into AppDescriptor and Catalog with path
 * checks, and launcher-shortcut building with a generated fallback icon. Other groups handle
 * emoji-font lookup and metadata reading, PIN dialogs, icon tints and small Context lookups. The
 * focus helpers build on one another: isBestCandidate calls overlapsInDirection and
 * getEdgeDistance, and each focus helper throws IllegalArgumentException for a direction outside
 * the four FOCUS constants. The companion keeps no state between calls.
 */
package app.zenrerel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.method.TransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.View.FOCUS_DOWN
import android.view.View.FOCUS_LEFT
import android.view.View.FOCUS_RIGHT
import android.view.View.FOCUS_UP
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.provider.FontRequest
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28
import emoji.EmojiFontConfig
import androidx.emoji2.text.MetadataRepo
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import de.garratec.zenrerel.MainActivity
import de.garratec.zenrerel.R
import de.garratec.zenrerel.ZenrerelApp
import de.garratec.zenrerel.WebAppActivity
import app.catalog.AppDescriptor
import app.catalog.Catalog
import app.catalog.InstalledApp
import app.catalog.RemotePackage
import app.catalog.SettingsLauncher
import app.catalog.ValidationAction
import app.dialog.DialogBinding
import androidx.core.util.Preconditions
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper
import metadata.EmojiMetadataItem
import androidx.appcompat.view.ActionMode
import platform.PlatformVersion
import reflection.ThrowableMethods
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Collections
import coroutine.CoroutineContext
import coroutine.EmptyContext
import coroutine.ContextFolder
import coroutine.Element
import coroutine.Key
import kotlin.math.abs
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject

abstract class WebAppHelper {
companion object {

    /**
     * Prüft, ob [candidate] von [rect] aus in Richtung [direction] liegt.
     */
    @JvmStatic
    fun isBeyondInDirection(direction: Int, rect: Rect, candidate: Rect): Boolean {
        // A candidate counts as beyond when two tests hold: its far edge lies further out than the
        // source's far edge, or the whole candidate lies past the source's leading edge; and its
        // near edge is also further out. Example for FOCUS_LEFT with rect 100..200: a candidate
        // spanning 20..120 gives 200>120 and 100>20, so true. A candidate spanning 120..250 fails
        // both parts of the first test.
        return when (direction) {
            FOCUS_LEFT -> (rect.right > candidate.right || rect.left >= candidate.right) &&
                          rect.left > candidate.left
            FOCUS_UP -> (rect.bottom > candidate.bottom || rect.top >= candidate.bottom) &&
                        rect.top > candidate.top
            FOCUS_RIGHT -> (rect.left < candidate.left || rect.right <= candidate.left) &&
                           rect.right < candidate.right
            FOCUS_DOWN -> (rect.top < candidate.top || rect.bottom <= candidate.top) &&
                          rect.bottom < candidate.bottom
            else -> throw IllegalArgumentException(
                    "direction must be one of " +
                            "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * The TextView has inputType property
     *
     * @return true if the TextView has inputType property, false otherwise
     */
    @JvmStatic
    fun hasInputType(editText: EditText): Boolean = editText.inputType != InputType.TYPE_NULL

    /** PIN-Richtlinie: 4–8 Ziffern. */
    @JvmStatic
    fun isValidPin(pin: String): Boolean = pin.length in 4..8 && pin.all { it in '0'..'9' }

    /**
     * Wraps one element, null included, in a fixed one-element list; Collections.singletonList
     * throws UnsupportedOperationException on any attempt to change it.
     */
    @JvmStatic
    fun toSingletonList(element: Any?): List<Any?> = Collections.singletonList(element)

    /**
     * Abstand der Mittelpunkte von [rect] und [candidate] quer zur Richtung [direction].
     */
    @JvmStatic
    fun getCenterDistance(direction: Int, rect: Rect, candidate: Rect): Int {
        return when (direction) {
            // Compares centres on the cross axis, so horizontal moves measure vertical centres.
            // Example: rect top=0 and height=100 gives 50, candidate top=80 and height=40 gives
            // 100, so the distance is 50. Integer halving truncates odd heights and widths.
            FOCUS_LEFT, FOCUS_RIGHT -> abs((candidate.top + candidate.height() / 2) - (rect.top + rect.height() / 2))
            FOCUS_UP, FOCUS_DOWN -> abs((candidate.left + candidate.width() / 2) - (rect.left + rect.width() / 2))
            else -> throw IllegalArgumentException(
                    "direction must be one of " +
                            "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Gets the distance from the source's leading edge in [direction] to the
     * facing edge of the candidate, never less than 0.
     *
     * @param direction One of {View.FOCUS_LEFT, View.FOCUS_UP, View.FOCUS_RIGHT, View.FOCUS_DOWN}.
     * @param source The source rectangle.
     * @param candidate The destination rectangle.
     * @return The distance of the source to candidate.
     */
    @JvmStatic
    fun getEdgeDistance(direction: Int, source: Rect, candidate: Rect): Int {
        return when (direction) {
            // The leading edges face each other. Example: source.left=100 and candidate.right=60
            // give 40; an overlapping candidate with right=130 would give -30, which is clamped to
            // 0.
            FOCUS_LEFT -> max(0, source.left - candidate.right)
            FOCUS_RIGHT -> max(0, candidate.left - source.right)
            FOCUS_UP -> max(0, source.top - candidate.bottom)
            FOCUS_DOWN -> max(0, candidate.top - source.bottom)
            else -> throw IllegalArgumentException(
                    "direction must be one of " +
                            "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Returns true if [candidate] is a better choice than [current] from [rect] in [direction]:
     * [candidate] must overlap [rect] in [direction] while [current] does not.
     *
     * @param direction The direction to look.
     * @param rect The rectangle from which we would like to find a neighbor.
     * @param candidate A rectangle that may overlap [rect] in [direction].
     * @param current The rectangle it is compared with.
     * @return Whether or not [candidate] is a better choice than [current] from [rect].
     */
    @JvmStatic
    fun isBestCandidate(
            direction: Int,
            rect: Rect,
            candidate: Rect,
            current: Rect
    ): Boolean {
        // Both overlap tests go through overlapsInDirection, which also rejects an invalid
        // direction before any other branch runs.
        val candidateOverlaps = overlapsInDirection(direction, rect, candidate)
        val currentOverlaps = overlapsInDirection(direction, rect, current)
        // A current rect that already overlaps can't be beaten, and a candidate that doesn't
        // overlap can't win, so either case returns false.
        if (currentOverlaps || !candidateOverlaps) {
            return false
        }

        // if current does not lie in the direction at all, candidate wins
        val currentNotAhead = when (direction) {
            // Each branch is true when current is not fully ahead of the source: for FOCUS_LEFT,
            // current.right still reaches past rect.left.
            FOCUS_LEFT -> rect.left < current.right
            FOCUS_UP -> rect.top < current.bottom
            FOCUS_RIGHT -> rect.right > current.left
            FOCUS_DOWN -> rect.bottom > current.top
            else -> throw IllegalArgumentException(
                    "direction must be one of " +
                            "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
        if (currentNotAhead) {
            return true
        }
        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
            return true
        }

        // otherwise candidate wins if it is nearer than current's far edge
        val edgeDistance = getEdgeDistance(direction, rect, candidate)
        // Measures from the source's leading edge to current's far edge. Example for FOCUS_DOWN:
        // rect.bottom=100 and current.bottom=300 give 200; a candidate with top=150 has
        // edgeDistance 50, and 50<200, so the candidate wins.
        val farEdgeDistance = when (direction) {
            FOCUS_LEFT -> rect.left - current.left
            FOCUS_UP -> rect.top - current.top
            FOCUS_RIGHT -> current.right - rect.right
            FOCUS_DOWN -> current.bottom - rect.bottom
            else -> throw IllegalArgumentException(
                    "direction must be one of " +
                            "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
        // max(1, …) keeps the bound at least 1, so a touching candidate with edgeDistance 0 still
        // wins when farEdgeDistance is 0 or negative.
        return edgeDistance < max(1, farEdgeDistance)
    }

    /**
     * Determines whether [candidate] and [rect] overlap across the axis of [direction].
     * @param direction The direction to check.
     * @param rect the rectangle being tested for overlap
     * @param candidate A rectangle neighboring [rect] in [direction].
     * @return Whether or not [rect] and [candidate] overlap across [direction].
     */
    @JvmStatic
    fun overlapsInDirection(
            direction: Int,
            rect: Rect,
            candidate: Rect
    ): Boolean =
            when (direction) {
                // The comparisons are inclusive, so rects that only share an edge count as
                // overlapping: rect 0..100 and candidate 100..150 give 150>=0 and 100<=100, which
                // is true.
                FOCUS_LEFT -> candidate.bottom >= rect.top && candidate.top <= rect.bottom
                FOCUS_RIGHT -> candidate.bottom >= rect.top && candidate.top <= rect.bottom
                FOCUS_UP -> candidate.right >= rect.left && candidate.left <= rect.right
                FOCUS_DOWN -> candidate.right >= rect.left && candidate.left <= rect.right
                else -> throw IllegalArgumentException(
                        "direction must be one of " +
                                "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }

    @JvmStatic
    fun removeKey(element: Element, key: Key): CoroutineContext {
        // A single Element acts as a one-entry context: removing its own key leaves
        // EmptyContext.instance, and any other key leaves the element unchanged.
        return element.takeUnless { it.key == key } ?: EmptyContext.instance
    }

    @JvmStatic
    fun getElementByKey(element: Element, key: Key): Element? {
        // Returns the element only when its own key matches; otherwise it returns null.
        return element.takeIf { it.key == key }
    }

    @JvmStatic
    fun plusContext(context: CoroutineContext, other: CoroutineContext): CoroutineContext =
            if (other !== EmptyContext.instance) {
                // Adding the empty context returns context unchanged; otherwise other is folded
                // with ContextFolder.contextFolder starting from context, and the fold result is
                // cast back to CoroutineContext.
                other.fold(context, ContextFolder.contextFolder) as CoroutineContext
            } else {
                context
            }

    /**
     * Treats element as the left-hand context, so the entries of context are folded onto it
     * through plusContext.
     */
    @JvmStatic
    fun resolveContext(
            element: Element,
            context: CoroutineContext
    ): CoroutineContext = plusContext(element, context)

    @JvmStatic
    fun addSuppressedException(primary: Throwable, exception: Throwable) {
        // Passing the same throwable twice is skipped, because Throwable.addSuppressed throws
        // IllegalArgumentException for self-suppression.
        if (primary !== exception) {
            // A null apiLevel takes the direct call. On the reflective path, a null
            // ThrowableMethods.addSuppressed means nothing is added.
            val apiLevel = PlatformVersion.apiLevel
            if (apiLevel != null && apiLevel < 19) {
                // before API 19 addSuppressed is only reachable via reflection
                ThrowableMethods.addSuppressed?.invoke(primary, exception)
            } else {
                primary.addSuppressed(exception)
            }
        }
    }

    /**
     * Konstruiert einen Manifest-Deskriptor aus dem JSON einer `manifest.json`.
     *
     * Strukturfehler (fehlende Pflichtfelder, ungültige `id`, Pfade) werden als
     * [IllegalArgumentException] gemeldet.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseManifest(json: String): AppDescriptor {
        // JSONObject throws JSONException for malformed text, and getString and getInt throw it
        // when id, name or owar.version is missing. A failed require, a bad path or a missing owar
        // object surfaces as IllegalArgumentException instead.
        val root = JSONObject(json)

        val id = root.getString("id")
        require(AppDescriptor.idPattern.matches(id)) { "Ungültige id: $id" }

        // The owar object must be present; its fields supply version, backNavigation and
        // minShellVersion.
        val owar = root.optJSONObject("owar") ?: throw IllegalArgumentException("")

        // start_url defaults to index.html and falls back to it again when normalising leaves
        // nothing, for example "./" or "/".
        val startUrl = normalizeRelativePath(root.optString("start_url", "index.html"))
                .ifEmpty { "index.html" }

        // The version must be at least 1; 0 or a negative value fails require.
        val version = owar.getInt("version")
        require(version >= 1) { "owar.version muss >= 1 sein" }

        return AppDescriptor(
                id,
                version,
                root.getString("name"),
                root.optString("short_name", "").ifBlank { null },
                root.optString("description", ""),
                startUrl,
                root.optJSONArray("icons")?.let { icos ->
                    val iconEntries = (0 until icos.length()).mapNotNull { icos.optJSONObject(it) }

                    // Keeps only icons whose purpose list contains any or is blank ("maskable any"
                    // passes, "maskable" alone does not). It pairs each path with its largest size
                    // from sizes ("48x48 192x192" gives 192, "any" gives 0) and picks the largest.
                    // maxByOrNull keeps the first of equal sizes, and the result is null when
                    // icons are absent or none survive.
                    iconEntries.filter { ico ->
                            val purpose = ico.optString("purpose", "any").split(' ')
                                    .filterNot { it.isBlank() }
                            purpose.contains("any") || purpose.isEmpty()
                        }.mapNotNull { ico ->
                            val icoPath = normalizeRelativePath(ico.optString("src", ""))
                            // normalizeRelativePath throws for an absolute path or a .. segment,
                            // so such an icon fails the whole manifest rather than being skipped.
                            // The extension is read after query and fragment are cut, so
                            // "icon.PNG?v=2" gives png.
                            val icoExt = stripQueryAndFragment(icoPath).substringAfterLast('.', "").lowercase()

                            // Empty paths and extensions outside AppDescriptor.imageExtensions are
                            // dropped; a file name without a dot yields an empty extension.
                            if (icoPath.isEmpty() || icoExt !in AppDescriptor.imageExtensions) {
                                return@mapNotNull null
                            }

                            // Pfad zusammen mit der größten angegebenen Kantenlänge
                            icoPath to (ico.optString("sizes", "").split(' ')
                                    .mapNotNull { it.lowercase().substringBefore('x').toIntOrNull() }
                                    .maxOrNull() ?: 0)
                        }
                        .maxByOrNull { it.second }?.first?.let(::stripQueryAndFragment)
                },
                root.optString("orientation", "any"),
                root.optString("display", "standalone") == "fullscreen",
                owar.optBoolean("backNavigation", true),
                owar.optInt("minShellVersion", 1))
    }

    /**
     * Normalisiert und prüft einen relativen Paketpfad.
     * Erlaubt z. B. `./assets/about.html` und `?query#fragment`; lehnt
     * absolute Pfade sowie `..` ab.
     */
    @JvmStatic
    fun normalizeRelativePath(value: String): String {
        // Trims whitespace, removes one leading "./" and every trailing slash, so " ./assets/ "
        // becomes assets.
        val path = value.trim().removePrefix("./").trimEnd('/')
        // Rejects a scheme separator anywhere in the string and any path starting with two
        // slashes.
        require(!path.contains("://") && !path.startsWith("//")) {
            "Nur relative Pfade erlaubt: $value"
        }
        val cleanPath = stripQueryAndFragment(path)
        // The .. check runs on the path without query and fragment, and only whole segments count.
        // So a.html?x=.. passes and a..b is allowed, while a/../b is refused.
        require(cleanPath.split('/').none { it == ".." }) {
            "\"..\" ist in Pfaden nicht erlaubt: $value"
        }
        // Returns the path with its query and fragment still attached; callers strip them where
        // needed.
        return path
    }

    /**
     * Cuts at the first # and then at the first ?, so "a.html?x=1#top" and "a.html#top?x" both
     * become a.html.
     */
    @JvmStatic
    fun stripQueryAndFragment(value: String): String = value.substringBefore('#').substringBefore('?')

    /**
     * Konstruiert einen [Catalog] aus dem JSON einer `catalog.json`;
     * `sha256` wird kleingeschrieben. Strukturfehler → [IllegalArgumentException].
     */
    @JvmStatic
    fun parseCatalog(json: String): Catalog {
        val root = JSONObject(json)
        // A missing schemaVersion counts as 1. Values above 1 are refused, while 0 or negative
        // values pass.
        val schemaVersion = root.optInt("schemaVersion", 1)
        require(schemaVersion <= 1) {
            "Katalog-Schema $schemaVersion wird nicht unterstützt (max. 1)"
        }
        // The packages array is required, and each entry needs id, version, name, file and sha256;
        // a missing one throws JSONException from getString or getInt.
        val packages = root.getJSONArray("packages")
        val entries = (0 until packages.length()).map { i ->
            val pkg = packages.getJSONObject(i)
            val id = pkg.getString("id")
            require(AppDescriptor.idPattern.matches(id)) { "Ungültige id im Katalog: $id" }
            // size defaults to -1 when absent. icon becomes null when it is JSON null, absent or
            // empty. sha256 is lowercased so later comparisons ignore case.
            RemotePackage(
                    id,
                    pkg.getInt("version"),
                    pkg.getString("name"),
                    pkg.optString("description", ""),
                    pkg.getString("file"),
                    pkg.optLong("size", -1),
                    pkg.getString("sha256").lowercase(),
                    if (pkg.isNull("icon")) null else pkg.optString("icon", "").ifEmpty { null },
                    pkg.optInt("minShellVersion", 1))
        }
        // name and generated map empty or missing values to null, and the entries are copied into
        // an ArrayList.
        return Catalog(
                schemaVersion,
                root.optString("name", "").ifEmpty { null },
                root.optString("generated", "").ifEmpty { null },
                ArrayList(entries))
    }

    @JvmStatic
    fun createShortcut(context: Context, installed: InstalledApp): ShortcutInfoCompat {
        val descriptor = installed.descriptor
        val appId = descriptor.id
        // The shortcut id is app- plus the app id, so building a shortcut again for the same app
        // produces the same id.
        val shortcut = ShortcutInfoCompat.Builder(context, "app-$appId")

        // Beschriftungen auf die Längen des Startbildschirms kürzen
        val title = descriptor.title
        val shortName = descriptor.shortName
        // The short label prefers shortName and is cut to 12 characters; the long label takes the
        // first 25 characters of the title.
        shortcut.setShortLabel((shortName ?: title).take(12))
        shortcut.setLongLabel(title.take(25))

        // paketeigenes Startsymbol (auf weißem Grund) oder programmeigene Hülle für
        // Pakete ohne Startsymbol
        val iconFile = getZenrerelApp(context).repository.getIconFile(descriptor.id)
        // decodeFile returns null for an unreadable or non-image file, and that case, like a
        // missing icon file, selects the generated letter icon.
        val icon = iconFile?.let { BitmapFactory.decodeFile(it.path) }
        val shortcutIcon = if (icon != null) {
            val adaptive = Bitmap.createBitmap(
                    /* width = */ 432,
                    /* height = */ 432,
                    /* config = */ Bitmap.Config.ARGB_8888)
            Canvas(adaptive).apply {
                drawColor(Color.WHITE)
                // The inset is 77 (432*0.18 = 77.76, truncated), so the package icon is scaled
                // into the square from 77 to 355, 278 px wide, surrounded by white.
                val inset = (432 * 0.18f).toInt()
                drawBitmap(icon, null,
                        Rect(inset, inset,
                                432 - inset,
                                432 - inset),
                        Paint(Paint.FILTER_BITMAP_FLAG))
            }
            // Launchers mask adaptive bitmaps, so the white margin rather than the icon itself
            // takes the cropping.
            IconCompat.createWithAdaptiveBitmap(adaptive)
        } else {
            IconCompat.createWithAdaptiveBitmap(
                    colorIconBitmap(descriptor.title, 432))
        }
        shortcut.setIcon(shortcutIcon)

        // öffnet die WebAppActivity für diese App
        val intent = Intent(context, WebAppActivity::class.java)
        intent.action = "de.garratec.zenrerel.OPEN_APP"
        intent.putExtra("appId", appId)
        // The per-app data URI makes the intents of different apps differ under
        // Intent.filterEquals, which FLAG_ACTIVITY_NEW_DOCUMENT uses to decide whether an existing
        // document task is reused.
        intent.data = Uri.parse("zenrerel://app/$appId")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        shortcut.setIntents(arrayOf(intent))

        // build() throws IllegalArgumentException without a label or an intent.
        return shortcut.build()
    }

    /**
     * Programmeigene Hülle für Pakete ohne paketeigenes Startsymbol: farbige Fläche
     * (Farbe stabil aus dem Namen) mit dem Anfangsbuchstaben.
     */
    private fun colorIconBitmap(title: String, size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The hash is read as unsigned before % 360, so a negative hashCode still yields a hue in
        // 0..359, and the same title always gets the same colour.
        val hue = (title.hashCode().toUInt() % 360u).toFloat()
        canvas.drawColor(
                Color.HSVToColor(floatArrayOf(hue, 0.45f, 0.75f)))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.42f
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }
        // A blank or empty title gets "?" as its letter.
        val letter = title.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
        // Setting the baseline at the centre minus half of descent+ascent centres the glyph
        // vertically, since ascent is negative.
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint)
        return bitmap
    }

    @JvmStatic
    fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
        // Bounds are checked before order. Example with size 4: (2,5) throws
        // IndexOutOfBoundsException, (3,2) throws IllegalArgumentException, and (4,4) passes as an
        // empty range.
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }

    /**
     * Throws ClassCastException if the application object is not a ZenrerelApp.
     */
    @JvmStatic
    fun getZenrerelApp(context: Context): ZenrerelApp = context.applicationContext as ZenrerelApp

    /**
     * Wirft die Ausnahme eines fehlgeschlagenen [Result] erneut.
     */
    @JvmStatic
    fun rethrowIfFailure(result: Result<*>) {
        // A successful Result does nothing; a failed one rethrows its stored exception unchanged.
        result.exceptionOrNull()?.let { throw it }
    }

    /**
     * Liest die Emoji-Konsistenzmenge der Plattform per Reflexion; leere Menge,
     * wenn sie fehlt oder unerwartete Elemente enthält.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getEmojiConsistencySet(): Set<IntArray> {
        try {
            // The class is looked up by name, so where it doesn't exist Class.forName throws and
            // the catch returns an empty set. A null result fails the cast and is caught the same
            // way.
            val availableIds = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) as Set<*>
            // every element has to be a code point sequence
            availableIds.forEach {
                // forEach is inline, so this return leaves the whole function, not just the
                // lambda.
                if (it !is IntArray) return emptySet()
            }
            return availableIds as Set<IntArray>
        } catch (t: Throwable) {
            return emptySet()
        }
    }

    @JvmStatic
    fun setBackDispatcher(view: View, dispatcher: OnBackPressedDispatcherOwner) {
        // Stores the owner as a keyed tag on view, replacing any earlier owner under that key.
        view.setTag(R.id.local_onBackPressedDispatcherOwner, dispatcher)
    }

    @JvmStatic
    fun toScaleType(index: Int): ImageView.ScaleType = when (index) {
        0 -> ImageView.ScaleType.FIT_XY
        1 -> ImageView.ScaleType.FIT_START
        2 -> ImageView.ScaleType.FIT_CENTER
        3 -> ImageView.ScaleType.FIT_END
        5 -> ImageView.ScaleType.CENTER_CROP
        6 -> ImageView.ScaleType.CENTER_INSIDE
        else -> ImageView.ScaleType.CENTER
    }

    @JvmStatic
    fun updateFocusability(view: CheckableImageButton, onLongClickListener: View.OnLongClickListener?) {
        // Focus and accessibility follow either handler, clickable and pressable follow only a
        // click listener, and long-clickable follows only the given listener. For example, a
        // long-click listener alone makes the button focusable and long-clickable but not
        // clickable.
        val hasClickHandler = view.hasOnClickListeners()
        val hasActionHandler = onLongClickListener != null
        val hasEventHandler = hasClickHandler || hasActionHandler
        view.setFocusable(hasEventHandler)
        view.setClickable(hasClickHandler)
        view.setPressable(hasClickHandler)
        view.setLongClickable(hasActionHandler)
        view.importantForAccessibility = if (hasEventHandler) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    @JvmStatic
    fun applyIconTint(
            layout: TextInputLayout, button: CheckableImageButton, tintList: ColorStateList?, tintMode: PorterDuff.Mode?
    ) {
        var drawable = button.drawable
        if (drawable != null) {
            // mutate() gives the drawable its own state, so tinting it doesn't alter other users
            // of the same drawable.
            drawable = drawable.mutate()
            // With a stateful list, the colour is resolved once from the layout's and the button's
            // current states and applied as a single-colour list. A later state change therefore
            // needs another call.
            if (tintList != null && tintList.isStateful) {
                // combine the layout's state with the button's own state
                val states = layout.drawableState + button.drawableState
                DrawableCompat.setTintList(drawable,
                        ColorStateList.valueOf(tintList.getColorForState(states, tintList.defaultColor)))
            } else {
                DrawableCompat.setTintList(drawable, tintList)
            }
            if (tintMode != null) {
                DrawableCompat.setTintMode(drawable, tintMode)
            }
        }
        // The image is set again only when mutate() returned a different instance; with no
        // drawable, both sides are null and nothing happens.
        if (button.drawable !== drawable) {
            button.setImageDrawable(drawable)
        }
    }

    @JvmStatic
    fun applyTintIfStateful(
            layout: TextInputLayout, button: CheckableImageButton, tintList: ColorStateList?
    ) {
        val drawable = button.drawable
        // Acts only when a drawable and a stateful tint list both exist; then it always sets the
        // mutated, single-colour drawable back on the button.
        if (button.drawable != null && tintList != null && tintList.isStateful) {
            val states = layout.drawableState + button.drawableState
            val color = tintList.getColorForState(states, tintList.defaultColor)
            val mutated = drawable.mutate()
            DrawableCompat.setTintList(mutated, ColorStateList.valueOf(color))
            button.setImageDrawable(mutated)
        }
    }

    /**
     * Reads the metadata table from the emoji font file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readEmojiMetadata(buffer: MappedByteBuffer): EmojiMetadataItem {
        // Works on a duplicate, so the caller's buffer keeps its position and byte order while the
        // content is shared.
        val data = buffer.duplicate()
        data.order(ByteOrder.BIG_ENDIAN)
        data.position(data.position() + 4)
        // Skips a 4-byte field, reads the table count as an unsigned 16-bit value, then skips 6
        // more bytes before the table records.
        val numTables = data.short.toInt() and 0xffff
        // More than 100 tables is treated as unreadable data.
        if (numTables > 100) {
            throw IOException("Cannot read metadata.")
        }
        data.position(data.position() + 6)

        // table records: tag, checksum, offset, length
        var metaOffset = -1L
        for (i in 0 until numTables) {
            val tag = data.int
            data.position(data.position() + 4)
            // The mask reads the offset as unsigned 32 bits, so a value with the top bit set stays
            // positive.
            val offset = data.int.toLong() and 0xffffffffL
            data.position(data.position() + 4)
            // 'meta'
            if (tag == 1835365473) {
                metaOffset = offset
                break
            }
        }

        if (metaOffset != -1L) {
            // Jumps forward from the current read position to metaOffset, then skips 12 bytes to
            // reach the data-map count.
            val skip = (metaOffset - data.position()).toInt()
            data.position(data.position() + skip)
            data.position(data.position() + 12)
            val numDataMaps = data.int.toLong() and 0xffffffffL
            var i = 0
            // Each data map is three ints: a tag, an offset relative to metaOffset, and a third
            // value that is read and discarded.
            while (i < numDataMaps) {
                val tag = data.int
                val dataOffset = data.int.toLong() and 0xffffffffL
                data.int
                // 'Emji' or 'emji'
                if (tag != 1164798569 && tag != 1701669481) {
                    i++
                    continue
                }
                data.position((dataOffset + metaOffset).toInt())
                val output = EmojiMetadataItem()
                // The metadata block is read little-endian from here on, and its root offset is
                // taken relative to the block's start.
                data.order(ByteOrder.LITTLE_ENDIAN)
                val rootOffset = data.getInt(data.position())
                val rootPosition = data.position() + rootOffset
                output.buffer = data
                output.bufferPosition = rootPosition
                // The vtable start is the root position minus the signed int stored there, and
                // vtableSize is the short found at that start.
                val vtableStart = rootPosition - data.getInt(rootPosition)
                output.vtableStart = vtableStart
                output.vtableSize = data.getShort(vtableStart).toInt()
                return output
            }
        }
        // Reached when there is no meta table or no data map with an accepted tag.
        throw IOException("Cannot read metadata.")
    }

    @JvmStatic
    fun findEmojiFontProvider(context: Context): EmojiFontConfig? {
        // The API 28 helper is used on SDK 28 and later; both helpers supply getSigningSignatures
        // below.
        val helper: DefaultEmojiCompatConfigHelper = if (Build.VERSION.SDK_INT >= 28) DefaultEmojiCompatConfigHelper_API28() else DefaultEmojiCompatConfigHelper()
        val packageManager = context.packageManager
        Preconditions.checkNotNull(packageManager,
                "Package manager required to locate emoji font provider")
        val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
        var providerInfo: ProviderInfo? = null
        // Takes the first resolved provider whose application carries FLAG_SYSTEM; entries without
        // providerInfo or applicationInfo are skipped.
        for (resolveInfo in packageManager.queryIntentContentProviders(intent, 0)) {
            val info = resolveInfo.providerInfo ?: continue
            val applicationInfo = info.applicationInfo
            // only system packages are accepted as provider
            if (applicationInfo != null &&
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                providerInfo = info
                break
            }
        }
        val request: FontRequest? = if (providerInfo != null) {
            try {
                val authority = providerInfo.authority
                val packageName = providerInfo.packageName
                val certs = helper.getSigningSignatures(packageManager, packageName)
                val signature = ArrayList<ByteArray>()
                // The bytes of every signing certificate go into one list, which FontRequest
                // receives as a single certificate set.
                for (cert in certs) {
                    signature.add(cert.toByteArray())
                }
                FontRequest(
                        authority, packageName, "emojicompat-emoji-font",
                        Collections.singletonList<List<ByteArray>>(signature))
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that vanishes between the query and the signature lookup gives
                // NameNotFoundException; it is logged and no request is built.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                null
            }
        } else {
            null
        }
        // Null when no system provider was found or its signatures couldn't be read.
        return if (request != null) EmojiFontConfig(context, request) else null
    }

    @JvmStatic
    fun confirmPin(
            dialogBinding: DialogBinding, expectedPin: String, dialog: AlertDialog,
            launcher: SettingsLauncher, activity: MainActivity
    ) {
        val pinInput = dialogBinding.pinInput
        // Compares the typed text with expectedPin exactly. On a match the dialog closes before
        // the launcher runs; on a mismatch the error goes on pinLayout, the field is cleared, and
        // the dialog stays open.
        if (pinInput.text.toString() == expectedPin) {
            dialog.dismiss()
            launcher.invoke()
        } else {
            // Hinweis auf falsche PIN
            val message = activity.getString(R.string.pin_wrong)
            dialogBinding.pinLayout.error = message
            pinInput.setText(null)
        }
    }

    @JvmStatic
    fun verifyPinSetup(
            dialogBinding: DialogBinding, activity: Activity,
            dialog: AlertDialog, callback: ValidationAction
    ) {
        val pinInput = dialogBinding.pinInput
        val pinEntered = pinInput.text.toString()
        val confirmInput = dialogBinding.confirmInput
        val pinConfirm = confirmInput.text.toString()

        when {
            // Checks run in order, so a 3-digit PIN shows the length error even when the
            // confirmation also differs. The arguments 4 and 8 match the range in isValidPin.
            !isValidPin(pinEntered) -> {
                // Hinweis auf die erlaubte PIN-Länge
                dialogBinding.pinLayout.error =
                        activity.getString(R.string.pin_error_length, 4, 8)
                pinInput.requestFocus()
            }
            pinEntered != pinConfirm -> {
                // Hinweis auf abweichende Wiederholung
                confirmInput.setText(null)
                dialogBinding.confirmLayout.error =
                        activity.getString(R.string.pin_error_mismatch)
                confirmInput.requestFocus()
            }
            else -> {
                // Only a valid, matching PIN closes the dialog, and then that PIN is handed to
                // callback.
                dialog.dismiss()

                callback.invoke(pinEntered)
            }
        }
    }

    @JvmStatic
    fun getActivityAnimation(context: Context, attr: Int): Int {
        // Reads the attribute from the platform Animation_Activity style; the array is recycled
        // before returning, and -1 means the attribute isn't defined.
        val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
        val resourceId = array.getResourceId(0, -1)
        array.recycle()
        return resourceId
    }
}

    /**
     * Open members here and below return neutral defaults (null, 0, false, or nothing), so a
     * subclass overrides only those it uses, while every abstract member must be implemented.
     */
    open fun getSynchronousResult(context: Context, intent: Intent): SynchronousResult<*>? = null

    abstract fun getThemedContext(): Context

    open fun getViewHorizontalDragRange(view: View): Int = 0

    /**
     * Unlike the horizontal variant, the vertical drag range takes no view argument.
     */
    open fun getViewVerticalDragRange(): Int = 0

    open fun requestFocus(): Boolean = false

    abstract fun isShowing(): Boolean

    abstract fun updateTransformationMethod()

    open fun onDestroy() {}

    abstract fun onFailed(throwable: Throwable)

    abstract fun onFindViewById(id: Int): View?

    abstract fun onHasView(): Boolean

    abstract fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean

    abstract fun onLoaded(metadata: MetadataRepo)

    open fun onMenuKeyEvent(event: KeyEvent): Boolean = false

    open fun onViewCaptured(view: View, pointerId: Int) {}

    abstract fun onViewDragStateChanged(state: Int)

    abstract fun onViewPositionChanged(view: View, left: Int, top: Int)

    abstract fun onViewReleased(view: View, xVelocity: Float, yVelocity: Float)

    open fun openOptionsMenu(): Boolean = false

    /**
     * The intent may be null, so implementations must cope with a result that carries no data.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): Any?

    abstract fun setAllCaps(allCaps: Boolean)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun setDefaultDisplayHomeAsUpEnabled(enabled: Boolean)

    /**
     * Both clamp methods return the adjusted left or top coordinate for view.
     */
    abstract fun clampViewPositionHorizontal(view: View, left: Int): Int

    abstract fun clampViewPositionVertical(view: View, top: Int): Int

    abstract fun setShowHideAnimationEnabled(enabled: Boolean)

    open fun closeOptionsMenu(): Boolean = false

    abstract fun setWindowTitle(title: CharSequence?)

    abstract fun collapseActionView(): Boolean

    open fun startActionMode(callback: ActionMode.Callback): ActionMode? = null

    abstract fun createIntent(context: Context, input: Intent): Intent

    abstract fun tryCaptureView(view: View, pointerId: Int): Boolean

    abstract fun dispatchMenuVisibilityChanged(visible: Boolean)

    abstract fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod?

    abstract fun getDisplayOptions(): Int

    /**
     * Receives the current filters and returns an array, leaving it to each implementation whether
     * to extend, replace or pass them through.
     */
    abstract fun getFilters(filters: Array<InputFilter>): Array<InputFilter>
}
