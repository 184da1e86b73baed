/*
 * Swaps the operands of String.compareTo; for example, compare("a", "b") is positive, so "b" sorts
 * before "a". REVERSE_ORDER is a shared instance, and a non-String element throws
 * ClassCastException.
 */
package app.task;

import java.util.Comparator;

// Orders strings in descending order.
public final class ReverseStringOrder implements Comparator {
    public static final ReverseStringOrder REVERSE_ORDER = new ReverseStringOrder();

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return ((String) obj2).compareTo((String) obj);
    }
}
