/*
 * Holds a shared singleton, a constant a_2 whose three Methods are null, and a mutable static a_2
 * slot that starts null.
 */
package f.e.e.a;

import java.lang.reflect.Method;

public final class c_2 {
    public static final c_2 a = new c_2();
    public static final a_2 b = new a_2(null, null, null);
    public static a_2 c;

    /**
     * Immutable triple of reflective Method references; any of them may be null, as b shows.
     */
    public static final class a_2 {
        public final Method a;
        public final Method b;
        public final Method c;

        public a_2(Method first, Method second, Method third) {
            this.a = first;
            this.b = second;
            this.c = third;
        }
    }
}
