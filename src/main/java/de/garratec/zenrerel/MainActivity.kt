/*
 * Runs the main screen: two tabs, one for installed web apps and one for a remote catalog, plus
 * package installs, launcher shortcuts and a settings screen that can be guarded by a PIN.
 * updateShortcuts reads the apps directory into installedItems and publishes shortcuts. It then
 * calls refreshLists, which merges those apps with catalogCache into AppRow lists for the two
 * adapters. refreshLists also stores the counts that updateEmptyState and the options menu read.
 * installingProgress and installErrors are keyed by package id and copied into every row. Both
 * adapters and the binding must be set in onCreate before updateShortcuts runs, because
 * refreshLists uses them.
 */
package de.garratec.zenrerel

import databinding.MainBinding
import app.dialog.DialogBinding
import sorting.ListComparator
import app.catalog.ActivityBinder
import app.catalog.AppActionHandler
import app.catalog.AppFilterFunction
import app.catalog.AppListAdapter
import app.catalog.AppRow
import app.catalog.ClickSubmitListener
import app.catalog.DirectoryFilter
import app.catalog.EditorActionSubmitListener
import app.catalog.FieldTextWatcher
import app.catalog.InstallTab
import app.catalog.InstalledApp
import app.catalog.LongClickListener
import app.catalog.MainActivityCallback
import app.catalog.RemotePackage
import app.catalog.RequiredTextWatcher
import app.catalog.SearchEditorListener
import app.catalog.SettingsLauncher
import app.catalog.installFromUri as installFromUriCoroutine
import app.catalog.installPackage as installPackageCoroutine
import app.catalog.refreshCatalog as refreshCatalogCoroutine
import comparison.KeyComparator
import app.zenrerel.WebAppHelper
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.Normalizer
import kotlinx.coroutines.launch

class MainActivity: AppCompatActivity() {
	lateinit var binding: MainBinding
	lateinit var installedAdapter: AppListAdapter
	lateinit var catalogAdapter: AppListAdapter
	/**
	 * Picks the empty-catalog message in updateEmptyState; this class only reads it.
	 */
	var refreshFailed = false
	/**
	 * These four counts are cached by refreshLists so updateEmptyState and onPrepareOptionsMenu
	 * need not rebuild the rows.
	 */
	var installedCount = 0
	var catalogTotal = 0
	var catalogMatchCount = 0
	var updateCount = 0
	/**
	 * Filled from the "catalog_cache" preference in onCreate, so rows can appear before any
	 * refresh finishes.
	 */
	@JvmField var catalogCache: List<RemotePackage> = emptyList()
	var installedItems: List<InstalledApp> = emptyList()
	/**
	 * A key here means an install is running for that id; installPackage returns early on a
	 * duplicate, and the value is passed into that id's AppRow.
	 */
	@JvmField val installingProgress = mutableMapOf<String, Int>()
	val installErrors = mutableMapOf<String, String>()

	var currentTab = InstallTab.INSTALLED
	@JvmField var searchQuery: String = ""

	/**
	 * Registered as a field initializer because activity result launchers must be registered
	 * before the activity is started.
	 */
	@JvmField val settingsLauncher = registerForActivityResult(StartActivityForResult(), MainActivityCallback(this))

	fun refreshCatalog() {
		binding.swipeRefresh.isRefreshing = true

		lifecycleScope.launch {
			this@MainActivity.refreshCatalogCoroutine()
		}
	}

	fun updateShortcuts() {
		val repository = getRepository()
		val appsDir = repository.getAppsDir()

		// A missing directory makes listFiles return null, which ends as an empty list; names that
		// findInstalledApp cannot resolve are dropped.
		val installed = appsDir.listFiles(DirectoryFilter())
			?.toList()
			?.map { repository.findInstalledApp(it.name) }
			?.filterNotNull()
			?.sortedWith(ListComparator(2))
			.orEmpty()

		// Stored before refreshLists runs at the end, so the rows use this fresh scan.
		installedItems = installed

		val shortcuts = installed
			.map { WebAppHelper.createShortcut(this, it) }

		if (shortcuts.isNotEmpty())
			ShortcutManagerCompat.updateShortcuts(this, shortcuts)

		val manager = getSystemService(ShortcutManager::class.java)
		val maxShortcuts = manager.maxShortcutCountPerActivity

		// Caps dynamic shortcuts at four. For example, a system limit of 15 gives 4, and a limit
		// of 3 gives 3.
		val allowedShortcuts = minOf(maxShortcuts, 4)

		// Only the first entries are published as dynamic shortcuts
		val dynamicShortcuts = shortcuts
			.take(allowedShortcuts)

		// Runs even for an empty list, which leaves no dynamic shortcuts published.
		ShortcutManagerCompat.setDynamicShortcuts(this, dynamicShortcuts)

		refreshLists()
	}

	fun refreshLists() {
		val installedIds = installedItems.map { it.descriptor.id }
		val catalogIds = catalogCache.map { it.id }
		// Catalog ids come first in catalog order, then ids that are only installed; toSet keeps
		// the first occurrence. For example, catalog [a,b] and installed [b,c] give [a,b,c].
		val orderedIds = (catalogIds + installedIds).toSet().toList()

		val rows = orderedIds.map { id ->
			val remote = catalogCache.firstOrNull { it.id == id }
			val installed = installedItems.firstOrNull { it.descriptor.id == id }

			// The title prefers the installed descriptor, then the catalog entry, then the bare
			// id. The description falls back to the catalog text, or empty.
			AppRow(
				id,
				installed?.descriptor?.title ?: remote?.title ?: id,
				installed?.descriptor?.description ?: remote?.description.orEmpty(),
				remote,
				installed,
				installingProgress[id],
				installErrors[id],
			)
		}

		val installed = rows
			.filter { it.isInstalled }
			.sortedWith(KeyComparator(arrayOf(AppFilterFunction(0), AppFilterFunction(1))))

		val filteredCatalog = rows
			.filter { it.remote != null }
			.filter {
				// An empty query keeps every catalog row.
				if (searchQuery.isEmpty())
					return@filter true

				// Terms are accent-stripped and lowercased, split on single spaces, and blank
				// pieces are dropped. Every term must appear somewhere in the title, description
				// or id. For example, "Café  map" becomes ["cafe","map"]. A query of only spaces
				// yields no terms, and all() on no terms matches every row.
				val searchTerms = stripAccents(searchQuery).split(' ').filter { term -> term.isNotBlank() }

				val haystack = stripAccents("${it.title} ${it.description} ${it.id}")
				return@filter searchTerms.all { haystack.contains(it) }
			}
			.sortedWith(ListComparator(1))

		installedAdapter.submitList(installed)
		catalogAdapter.submitList(filteredCatalog)

		installedCount = installed.size
		// Counted before the search filter, so updateEmptyState can tell "no catalog" apart from
		// "no matches".
		catalogTotal = rows.filter { it.remote != null }.size
		catalogMatchCount = filteredCatalog.size

		val updates = installed.count { it.hasUpdate() }
		// The menu is rebuilt only when the count changes; onPrepareOptionsMenu then shows or
		// hides Update all.
		if (updates != updateCount) {
			updateCount = updates
			invalidateOptionsMenu()
		}

		// The badge on the installed tab shows the number of available updates
		binding.tabLayout.getTabAt(InstallTab.INSTALLED.ordinal)?.orCreateBadge?.let {
			it.number = updates
			it.setVisible(updates > 0)
		}

		updateEmptyState()
	}

	fun updateEmptyState() {
		val emptyMessage = when (currentTab) {
			InstallTab.INSTALLED -> {
				if (installedCount == 0)
					getString(R.string.empty_installed_message)
				else
					null
			}

			InstallTab.CATALOG -> {
				if (catalogTotal == 0)
					// An empty catalog shows one of two messages, chosen by whether the last
					// refresh failed.
					if (refreshFailed)
						getString(R.string.empty_catalog_no_entitlements_message)
					else
						getString(R.string.empty_catalog_message)
				else if (catalogMatchCount == 0)
					// The query is trimmed for display only; matching uses the untrimmed text.
					getString(R.string.empty_search_message, searchQuery.trim())
				else
					null
			}
		}

		binding.emptyText.text = emptyMessage
		binding.emptyText.visibility = if (emptyMessage == null) View.GONE else View.VISIBLE
	}

	fun selectTab(tab: InstallTab) {
		// When the selection changes, the tab switch is left to the TabLayout's selection
		// listener. showTab is called directly only when the tab is already selected, because
		// reselecting does not change the selection.
		if (binding.tabLayout.selectedTabPosition != tab.ordinal) {
			binding.tabLayout.selectTab(binding.tabLayout.getTabAt(tab.ordinal))
			return
		}

		showTab(tab)
	}

	fun showTab(tab: InstallTab) {
		currentTab = tab

		val showCatalog = tab == InstallTab.CATALOG
		binding.listInstalled.visibility = if (showCatalog) View.GONE else View.VISIBLE
		binding.listCatalog.visibility = if (showCatalog) View.VISIBLE else View.GONE
		binding.searchLayout.visibility = if (showCatalog) View.VISIBLE else View.GONE

		if (!showCatalog)
			// The keyboard only serves the catalog search field, so it is closed when leaving that
			// tab.
			hideKeyboard()
		updateEmptyState()
	}

	fun activeRecyclerView(): RecyclerView {
		return if (currentTab == InstallTab.CATALOG) binding.listCatalog else binding.listInstalled
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = MainBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setSupportActionBar(binding.toolbar)

		installedAdapter = createAdapter(installed = true)
		catalogAdapter = createAdapter(installed = false)

		binding.listInstalled.layoutManager = LinearLayoutManager(this)
		binding.listInstalled.adapter = installedAdapter
		binding.listCatalog.layoutManager = LinearLayoutManager(this)
		binding.listCatalog.adapter = catalogAdapter

		binding.swipeRefresh.setOnRefreshListener(MainActivityCallback(this))
		binding.swipeRefresh.setOnChildScrollUpCallback(MainActivityCallback(this))
		binding.tabLayout.addOnTabSelectedListener(ActivityBinder(this))
		binding.searchField.addTextChangedListener(FieldTextWatcher(2, this))
		binding.searchField.setOnEditorActionListener(SearchEditorListener(this))
		binding.toolbar.setOnLongClickListener(LongClickListener(this))

		// Loads the cached catalog before updateShortcuts so the first refreshLists already shows
		// catalog rows.
		getSettings()
			.preferences
			.getString("catalog_cache", null)
			?.also {
				// An unreadable cached catalog is ignored
				try {
					// A parse failure leaves catalogCache empty instead of stopping startup.
					catalogCache = WebAppHelper.parseCatalog(it).packages
				} catch (e: Throwable) {
				}
			}

		updateShortcuts()

		// getOrNull ignores a saved ordinal that is out of range. Without a saved tab, the catalog
		// opens when nothing is installed; this depends on updateShortcuts having filled
		// installedItems.
		val savedTab = savedInstanceState?.let { InstallTab.values().getOrNull(it.getInt("tab")) }
		val preferred = savedTab ?: if (installedItems.isEmpty()) InstallTab.CATALOG else InstallTab.INSTALLED
		selectTab(preferred)
		refreshCatalog()
		handleIntent(intent)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu_main, menu)
		return true
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleIntent(intent)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.action_refresh -> refreshCatalog()
			R.id.action_update_all -> {
				// Uses the rows the installed adapter currently shows; installPackage skips rows
				// already installing.
				installedAdapter.differ.currentList
					.filter { it.hasUpdate() }
					.forEach(::installPackage)
			}
			R.id.action_settings -> {
				showSettingsOrPin()
			}
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		menu.findItem(R.id.action_update_all)?.isVisible = updateCount > 0
		return super.onPrepareOptionsMenu(menu)
	}

	override fun onResume() {
		super.onResume()
		updateShortcuts()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The ordinal is read back in onCreate.
		outState.putInt("tab", currentTab.ordinal)
	}

	fun showSettingsOrPin() {
		val settingsPin = getSettings()
			.preferences
			.getString("settings_pin", null)
			?.takeIf(WebAppHelper::isValidPin)

		if (settingsPin == null) {
			val intent = Intent(this, SettingsActivity::class.java)
			settingsLauncher.launch(intent)
			return
		}

		val launcher = SettingsLauncher(this, 0)

		val dialogBinding = DialogBinding.inflate(layoutInflater)
		dialogBinding.pinLayout.isCounterEnabled = false

		val alertDialogBuilder = MaterialAlertDialogBuilder(this)
		alertDialogBuilder.setTitle(R.string.app_settings_pin)
		alertDialogBuilder.setView(dialogBinding.root)
		// No listeners are set here because the positive button's listener is replaced after
		// show(). getButton returns null before show(), and a builder listener would close the
		// dialog on every click.
		alertDialogBuilder.setPositiveButton(android.R.string.ok, null)
		alertDialogBuilder.setNegativeButton(android.R.string.cancel, null)

		val alertDialog = alertDialogBuilder.create()

		val input = dialogBinding.pinInput
		input.addTextChangedListener(RequiredTextWatcher(dialogBinding, settingsPin, alertDialog, launcher, this))
		input.setOnEditorActionListener(EditorActionSubmitListener(dialogBinding, settingsPin, alertDialog, launcher, this))

		// Opens the soft keyboard with the dialog so the PIN can be typed at once.
		alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

		alertDialog.show()

		input.requestFocus()
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
			ClickSubmitListener(dialogBinding, settingsPin, alertDialog, launcher, this)
		)
	}

	fun getSettings() = WebAppHelper.getZenrerelApp(this).settings

	fun getRepository() = WebAppHelper.getZenrerelApp(this).repository

	fun handleIntent(intent: Intent?) {
		// VIEW carries the URI as data, SEND carries it as EXTRA_STREAM; any other action returns
		// without doing anything.
		val targetUri = when (intent?.action) {
			Intent.ACTION_VIEW -> intent.data
			Intent.ACTION_SEND -> intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
			else -> null
		} ?: return

		// Replaces the stored intent so the same URI is not installed again when onCreate calls
		// handleIntent after a recreation.
		setIntent(Intent(this, MainActivity::class.java))
		lifecycleScope.launch {
			this@MainActivity.installFromUriCoroutine(targetUri)
		}
	}

	fun hideKeyboard() {
		val controller = WindowInsetsControllerCompat(window, binding.searchField)
		controller.hide(WindowInsetsCompat.Type.ime())
		binding.searchField.clearFocus()
	}

	fun installPackage(row: AppRow) {
		val remote = row.remote ?: return
		// Packages that need a shell version above 2 are refused with a toast.
		if (remote.minShellVersion > 2) {
			Toast.makeText(this, R.string.app_install_requires_update, Toast.LENGTH_LONG).show()
			return
		}
		if (getSettings().preferences.getBoolean("wifi_only", false)) {
			val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
			// Ethernet counts as Wi-Fi here; with no active network the capabilities are null, so
			// the install is blocked.
			val isWifi = capabilities?.let { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } ?: false
			if (!isWifi) {
				Toast.makeText(this, R.string.wifi_only_error, Toast.LENGTH_LONG).show()
				return
			}
		}
		val targetId = remote.id
		// Guards against starting a second install of the same id.
		if (installingProgress.contains(targetId))
			return

		installingProgress[targetId] = 0
		installErrors.remove(targetId)
		// Refreshes at once so the row shows progress 0 and no stale error before the coroutine
		// starts.
		refreshLists()

		lifecycleScope.launch {
			this@MainActivity.installPackageCoroutine(remote)
		}
	}

	fun createAdapter(installed: Boolean) = AppListAdapter(
		AppActionHandler(this, 0),
		AppActionHandler(this, 3),
		AppActionHandler(this, 2),
		AppActionHandler(this, 1),
		getSystemService(ShortcutManager::class.java).isRequestPinShortcutSupported,
		installed,
	)

	companion object {
		// Matches runs of nonspacing combining marks, which NFD splits off from base letters.
		val DIACRITICS: Regex = Regex("\\p{Mn}+")

		// NFD splits "é" into "e" plus a combining accent, the regex removes the accent, and
		// lowercase follows. For example, "Éa" becomes "ea".
		fun stripAccents(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD)
			.replace(DIACRITICS, "")
			.lowercase()
	}
}
