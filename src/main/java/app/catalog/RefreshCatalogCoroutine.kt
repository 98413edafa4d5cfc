/*
 * Refreshes the package catalog by fetching it on the IO dispatcher from the `content_url`
 * setting, or from a built-in URL when that setting is absent. On success it replaces the
 * in-memory cache and stores the refresh time and raw text in preferences. Any other failure sets
 * `refreshFailed` and shows a toast, while cancellation is rethrown.
 */
package app.catalog

import android.widget.Toast
import de.garratec.zenrerel.MainActivity
import de.garratec.zenrerel.R
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.refreshCatalog() {
    try {
        val repository = getRepository()

        val configuredUrl = getSettings().preferences.getString("content_url", null)
            ?: "https://content.example/catalog.json"

        val fetched = withContext(Dispatchers.IO) {
            FetchUrlContinuation(repository, configuredUrl, null).invokeSuspend(Unit) as FetchedCatalog
        }

        // Only reached after a successful fetch. On failure the previous cache is kept and
        // refreshFailed is set to true.
        catalogCache = fetched.catalog.packages
        refreshFailed = false

        // Two separate `apply` edits, each written asynchronously.
        getSettings().preferences.edit().putLong("last_refresh", System.currentTimeMillis()).apply()
        getSettings().preferences.edit().putString("catalog_cache", fetched.rawText).apply()

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        refreshFailed = true
        Toast.makeText(
            this,
            getString(R.string.catalog_refresh_failed, e.message ?: e.javaClass.simpleName),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        // Runs even when cancellation is rethrown, so the spinner always stops.
        binding.swipeRefresh.isRefreshing = false
        refreshLists()
    }
}
