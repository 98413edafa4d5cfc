/*
 * Downloads a catalog document and parses it as a resumable task. invokeSuspend opens an HTTP
 * connection for url, rejects non-2xx statuses, reads the whole body as UTF-8 text and
 * disconnects. It then returns a FetchedCatalog that holds both the raw text and the result of
 * WebAppHelper.parseCatalog. create copies repository and url into a new instance for each
 * context.
 */
package app.catalog;

import app.zenrerel.WebAppHelper;
import app.repository.AppRepository;
import app.task.SuspendTask;
import coroutine.ContinuationContext;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class FetchUrlContinuation extends SuspendTask implements Function2 {
    public final AppRepository repository;
    public final String url;

    public FetchUrlContinuation(AppRepository repository, String url, ContinuationContext continuationContext) {
        super(continuationContext);
        this.repository = repository;
        this.url = url;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the given context and runs it with Unit.INSTANCE as the
        // resume value.
        return ((FetchUrlContinuation) create(obj, (ContinuationContext) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.task.SuspendTask
    public final ContinuationContext create(Object obj, ContinuationContext continuationContext) {
        return new FetchUrlContinuation(this.repository, this.url, continuationContext);
    }

    @Override // app.task.SuspendTask
    public final Object invokeSuspend(Object result) {
        try {
            WebAppHelper.rethrowIfFailure(result);
            HttpURLConnection connection = AppRepository.openHttpConnection(url);
            String text;
            try {
                int responseCode = connection.getResponseCode();
                // Statuses outside 200–299 fail before the body is read; a 404, for example,
                // becomes IOException "HTTP 404".
                if (200 > responseCode || responseCode >= 300) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream inputStream = connection.getInputStream();
                // The body is decoded as UTF-8 whatever charset the server declares.
                Charset charset = StandardCharsets.UTF_8;
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                try {
                    // readText loads the entire body into one String, so memory use grows with the
                    // size of the document.
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(reader, th);
                    }
                }
                CloseableKt.closeFinally(reader, null);
            } finally {
                // The connection is disconnected on both success and failure, after the reader has
                // been closed.
                connection.disconnect();
            }
            // Parsing runs only after the connection is released, so a parse exception leaves no
            // connection open. The raw text is kept alongside the parsed result.
            return new FetchedCatalog(text, WebAppHelper.parseCatalog(text));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
