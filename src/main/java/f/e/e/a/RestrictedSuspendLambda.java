/*
 * Adds a stored arity to RestrictedContinuationImpl, and a toString that prints the class's first
 * generic interface.
 */
package f.e.e.a;

import f.e.Continuation;

import java.util.Objects;

public abstract class RestrictedSuspendLambda extends RestrictedContinuationImpl {
    public final int arity;

    public RestrictedSuspendLambda(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    public String toString() {
        // When c is set, the superclass text is used instead.
        if (c != null) {
            return super.toString();
        }
        Objects.requireNonNull(f.f.a.c_2.a);
        // Render the lambda by its functional interface, without the Kotlin package prefix
        String s = getClass().getGenericInterfaces()[0].toString();
        if (s.startsWith("kotlin.jvm.functions.")) {
            // 21 is the length of kotlin.jvm.functions., so kotlin.jvm.functions.Function2<...>
            // becomes Function2<...>.
            s = s.substring(21);
        }
        f.f.a.b_2.c(s, "renderLambdaToString(this)");
        return s;
    }
}
