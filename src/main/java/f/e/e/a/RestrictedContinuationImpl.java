/*
 * Base class that accepts only a null completion or one whose context is the empty singleton, and
 * always reports that singleton as its own context.
 */
package f.e.e.a;

import f.e.CoroutineContext;
import f.e.Continuation;
import f.e.EmptyCoroutineContext;

public abstract class RestrictedContinuationImpl extends a_2 {
    public RestrictedContinuationImpl(Continuation<Object> completion) {
        super(completion);
        // The check is by identity, so any other context object is rejected with
        // IllegalArgumentException.
        if (completion == null || completion.c() == EmptyCoroutineContext.INSTANCE) {
            return;
        }
        throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
    }

    public CoroutineContext c() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
