/*
 * Wraps a non-null Throwable as a serializable value whose equality, hash code and text all follow
 * the wrapped exception.
 */
package f;

import java.io.Serializable;
import java.util.Objects;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        // Rejecting null here lets hashCode call exception.hashCode without a check.
        Objects.requireNonNull(exception, "exception");
        this.exception = exception;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Failure) {
            Throwable obj2 = this.exception;
            if (Objects.equals(obj2, ((Failure) obj).exception)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return this.exception.hashCode();
    }

    public String toString() {
        return "Failure(" + this.exception + ')';
    }
}
