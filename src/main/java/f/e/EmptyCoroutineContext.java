/*
 * Singleton context with a fixed hash of 0 and a fixed name; RestrictedContinuationImpl compares
 * against INSTANCE by identity.
 */
package f.e;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
