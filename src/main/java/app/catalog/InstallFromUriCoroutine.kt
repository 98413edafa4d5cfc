package app.catalog

import android.net.Uri
import android.widget.Toast
import de.garratec.zenrerel.MainActivity
import de.garratec.zenrerel.R
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.installFromUri(uri: Uri) {
    val message = try {
        val repository = getRepository()
        // Only the import runs on the IO dispatcher. The repository is read before it, on
        // the caller's context.
        val status = withContext(Dispatchers.IO) {
            ImportFromUriContinuation(repository, uri, null).invokeSuspend(Unit) as AppStatus
        }
        when (status) {
            is InstalledState -> {
                selectTab(InstallTab.INSTALLED)
                getString(R.string.install_success, status.app.descriptor.title, status.app.descriptor.version)
            }
            is SkippedState -> {
                getString(R.string.install_skipped_newer, status.existing.descriptor.title, status.existing.descriptor.version)
            }
            is IdleState -> getString(R.string.action_install_from_file)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any exception turns into a failure toast, using the class name when the message is null.
        getString(R.string.install_failed, e.message ?: e.javaClass.simpleName)
    }
    Toast.makeText(
        this,
        message,
        Toast.LENGTH_LONG
    ).show()
    // Runs for every outcome but cancellation, because failures produce a message instead of being rethrown.
    updateShortcuts()
}
