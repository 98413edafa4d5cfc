/*
 * Runs a task's work synchronously in resumeWith and hands the result to the completion, which
 * also supplies the context.
 */
package app.task;

import coroutine.ContinuationContext;
import coroutine.CoroutineContext;
import coroutine.EmptyContext;

/**
 * Base of the Java tasks that the catalog coroutines run on Dispatchers.IO: create binds a copy to a
 * completion, invokeSuspend runs the work and returns its result or throws.
 */
public abstract class SuspendTask implements ContinuationContext {
    public final ContinuationContext completion;

    public SuspendTask(ContinuationContext completion) {
        this.completion = completion;
    }

    public abstract ContinuationContext create(Object value, ContinuationContext completion);

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        // An exception from invokeSuspend escapes resumeWith and is never passed to the
        // completion.
        Object outcome = invokeSuspend(result);
        if (completion != null) completion.resumeWith(outcome);
    }

    @Override
    public CoroutineContext getContext() {
        // A task without a completion runs with the empty context.
        return completion != null ? completion.getContext() : EmptyContext.instance;
    }
}
