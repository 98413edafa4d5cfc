/*
 * Installs a catalog package from the activity: it reads the content_url setting, falling back to
 * a default address, and runs the download continuation with a progress callback on the IO
 * dispatcher. A failure is stored under the package id, and in every case the in-progress mark is
 * cleared and the shortcuts are refreshed.
 */
package app.catalog

import de.garratec.zenrerel.MainActivity
import de.garratec.zenrerel.R
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.installPackage(source: RemotePackage) {

    try {
        val repository = getRepository()

        val configuredUrl = getSettings().preferences.getString("content_url", null)
            ?: "https://content.example/catalog.json"

        val callback = ProgressCallback(this, source)

        withContext(Dispatchers.IO) {
            // invokeSuspend is called directly with Unit and runs the whole download on this IO
            // thread.
            DownloadPackageContinuation(source, configuredUrl, repository, callback, null).invokeSuspend(Unit)
        }

    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled rather than being recorded
        // as an install error.
        throw e
    } catch (e: Exception) {
        // The failure is kept per package id. Only the "shell_too_old" message maps to a localized
        // string.
        installErrors[source.id] = if (e.message == "shell_too_old") getString(R.string.error_shell_too_old) else e.message ?: e.javaClass.simpleName
    } finally {
        // Runs on success and failure alike, so no package stays marked as in progress.
        installingProgress.remove(source.id)
        updateShortcuts()
    }
}
