/*
 * Mutable generic holder that groups four values of unrelated types in public fields, assigned as
 * given with no checks.
 */
package app.model;

public class Quad<U, V, W, X> {
    public U first;
    public V second;
    public W third;
    public X fourth;

    public Quad(U f, V s, W t, X fo) {
        first = f;
        second = s;
        third = t;
        fourth = fo;
    }
}
