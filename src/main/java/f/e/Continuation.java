/*
 * Generic interface: one method yields a CoroutineContext, another takes an Object and may throw.
 */
package f.e;

public interface Continuation<T> {
    CoroutineContext c();

    void a(Object obj) throws Throwable;
}
