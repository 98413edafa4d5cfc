/*
 * Downloads one catalog package to the downloads directory as a file named after the package id,
 * then checks and installs it as a resumable task. invokeSuspend runs these steps in order: reject
 * by minShellVersion, resolve the file path against baseUrl, stream the body to disk with percent
 * progress, compare the byte count with the catalog size, hash the file with SHA-256 and compare
 * it to the catalog digest, and pass the file to AppRepository.installPackage together with a
 * kind-0 ValidationAction. The file is deleted after a write, size or hash failure, and after
 * installation.
 */
package app.catalog;

import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;
import app.task.SuspendTask;
import coroutine.ContinuationContext;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public final class DownloadPackageContinuation extends SuspendTask implements Function2 {
    public final RemotePackage entry;
    public final String baseUrl;
    public final AppRepository repository;
    public final ProgressCallback progress;

    public DownloadPackageContinuation(RemotePackage remotePackage, String baseUrl, AppRepository repository, ProgressCallback progressCallback, ContinuationContext continuationContext) {
        super(continuationContext);
        this.entry = remotePackage;
        this.baseUrl = baseUrl;
        this.repository = repository;
        this.progress = progressCallback;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance for the given context through create and runs it at once, with
        // Unit as the resume value.
        return ((DownloadPackageContinuation) create(obj, (ContinuationContext) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.task.SuspendTask
    public final ContinuationContext create(Object obj, ContinuationContext continuationContext) {
        return new DownloadPackageContinuation(this.entry, this.baseUrl, this.repository, this.progress, continuationContext);
    }

    @Override // app.task.SuspendTask
    public final Object invokeSuspend(Object result) {
        try {
            WebAppHelper.rethrowIfFailure(result);
            RemotePackage remotePackage = this.entry;
            // A package whose minShellVersion exceeds 2 is refused with IllegalArgumentException
            // before any URL is built or any connection is opened.
            if (remotePackage.minShellVersion > 2) {
                throw new IllegalArgumentException("shell_too_old");
            }
            // remotePackage.file is resolved relative to baseUrl, so a relative path is joined to
            // the base's directory and an absolute URL replaces the base.
            String packageUrl = new URL(new URL(this.baseUrl), remotePackage.file).toString();
            AppRepository appRepository = this.repository;
            // The name depends only on the package id, so downloading the same id again truncates
            // and overwrites the earlier file.
            File file = new File(appRepository.getDownloadsDir(), remotePackage.id.concat(".owar"));
            HttpURLConnection connection = AppRepository.openHttpConnection(packageUrl);
            long expectedSize;
            try {
                int responseCode = connection.getResponseCode();
                // Any status outside 200–299 ends the task before a file is opened.
                if (200 > responseCode || responseCode >= 300) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                expectedSize = remotePackage.size;
                // A positive catalog size takes priority; otherwise Content-Length is used. When
                // that is unknown (-1), totalSize is not positive and no intermediate progress is
                // sent.
                long totalSize = expectedSize > 0L ? expectedSize : connection.getContentLengthLong();
                InputStream inputStream = connection.getInputStream();
                long written = 0L;
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[65536];
                        int lastPercent = -1;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            written += (long) read;
                            if (totalSize > 0L) {
                                // Example: totalSize 200000 and written 65536 give
                                // 100*65536/200000 = 32. The cap at 100 covers a body longer than
                                // the declared size.
                                int percent = RangesKt.coerceAtMost((int) (100 * written / totalSize), 100);
                                // Progress is reported only when the percent changes, so a buffer
                                // read that leaves the percent the same triggers no call.
                                if (percent != lastPercent) {
                                    this.progress.invoke(percent);
                                    lastPercent = percent;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(fileOutputStream, th);
                            // A read or write failure closes the output and deletes the partial
                            // file before the exception propagates.
                            file.delete();
                        }
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(inputStream, th);
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
                // The exact byte count is enforced only when the catalog gave a positive size.
                // With size 0 any length passes, and the hash check below still applies.
                if (expectedSize > 0L && written != expectedSize) {
                    file.delete();
                    throw new IOException("Größe stimmt nicht (" + written + " statt " + expectedSize + " Bytes)");
                }
                // Sent once the size check has passed, including when totalSize was unknown and
                // nothing was reported during the loop.
                this.progress.invoke(100);
            } finally {
                // The connection is disconnected whether the transfer succeeded or threw.
                connection.disconnect();
            }
            // Hashing rereads the finished file from disk after the connection is closed, instead
            // of hashing while downloading.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream hashInput = new FileInputStream(file);
            try {
                byte[] chunk = new byte[65536];
                while (true) {
                    int count = hashInput.read(chunk);
                    if (count < 0) {
                        break;
                    }
                    digest.update(chunk, 0, count);
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(hashInput, th);
                }
            }
            CloseableKt.closeFinally(hashInput, null);
            byte[] hash = digest.digest();
            // Lower-case hex form of the digest
            StringBuilder builder = new StringBuilder();
            builder.append("");
            int appended = 0;
            for (byte b : hash) {
                if (++appended > 1) {
                    builder.append("");
                }
                builder.append(String.format("%02x", b));
            }
            builder.append("");
            String actualHash = builder.toString();
            String expectedHash = remotePackage.sha256;
            // The comparison with the %02x output is exact and case-sensitive. The error message
            // shows only the first 12 characters of each value.
            if (!actualHash.equals(expectedHash)) {
                file.delete();
                throw new IOException("Prüfsumme stimmt nicht (erwartet " + StringsKt.take(expectedHash, 12)
                        + "\u2026, erhalten " + StringsKt.take(actualHash, 12) + "\u2026)");
            }
            try {
                // ValidationAction kind 0 is the variant that compares a descriptor's id and
                // version with this catalog entry. The value returned by installPackage becomes
                // the task result.
                return AppRepository.installPackage(appRepository, file, new ValidationAction(0, remotePackage));
            } finally {
                // The file is removed whether installPackage returns or throws, so the downloads
                // directory keeps no copy.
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
