/*
 * Imports a package chosen by content URI as a resumable task. invokeSuspend copies the URI's
 * bytes into a new temporary file in the repository's downloads directory and reads its manifest.
 * It then returns one of three results: IdleState when readManifest gives no descriptor,
 * SkippedState when an equal or newer version is already installed, and otherwise an
 * InstalledState wrapping the return of AppRepository.installPackage. Once created, the temporary
 * file is deleted on every path, including exceptions.
 */
package app.catalog;

import android.net.Uri;

import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;
import app.task.SuspendTask;
import coroutine.ContinuationContext;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import de.garratec.zenrerel.ZenrerelApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImportFromUriContinuation extends SuspendTask implements Function2 {
    public final AppRepository repository;
    public final Uri uri;

    public ImportFromUriContinuation(AppRepository repository, Uri uri, ContinuationContext continuationContext) {
        super(continuationContext);
        this.repository = repository;
        this.uri = uri;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ImportFromUriContinuation) create(obj, (ContinuationContext) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.task.SuspendTask
    public final ContinuationContext create(Object obj, ContinuationContext continuationContext) {
        return new ImportFromUriContinuation(this.repository, this.uri, continuationContext);
    }

    @Override // app.task.SuspendTask
    public final Object invokeSuspend(Object result) {
        try {
            WebAppHelper.rethrowIfFailure(result);
            AppRepository repository = this.repository;
            // createTempFile picks a unique name, so concurrent imports do not overwrite each
            // other, unlike the id-named file of a catalog download.
            File file = File.createTempFile("import-", ".owar", repository.getDownloadsDir());
            try {
                // The repository's target is cast to the application class to reach its
                // ContentResolver. openInputStream may return null, which is handled next.
                InputStream inputStream = ((ZenrerelApp) repository.target).getContentResolver().openInputStream(this.uri);
                if (inputStream == null) {
                    throw new IOException("Datei konnte nicht gelesen werden");
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // The whole stream is copied in 8192-byte chunks and both streams are
                        // closed before the manifest is read, so readManifest sees the complete
                        // file.
                        ByteStreamsKt.copyTo(inputStream, fos, 8192);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(fos, th);
                        }
                    }
                    CloseableKt.closeFinally(fos, null);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(inputStream, th);
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
                AppDescriptor descriptor = AppRepository.readManifest(repository, file);
                if (descriptor == null) {
                    return IdleState.INSTANCE;
                }
                InstalledApp installedApp = repository.findInstalledApp(descriptor.id);
                // Skip when the same or a newer version is already installed
                if (installedApp != null && installedApp.descriptor.version >= descriptor.version) {
                    return new SkippedState(installedApp);
                }
                // Installation gets an AppFilterFunction(2) rather than the kind-0
                // ValidationAction that the catalog download passes.
                return new InstalledState(AppRepository.installPackage(repository, file, new AppFilterFunction(2)));
            } finally {
                // This runs after installPackage returns, so the installer must be finished with
                // the file by then.
                file.delete();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
