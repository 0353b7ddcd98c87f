/*
 * Because equality and hashing follow the wrapped function, two wrappers around the same function
 * are interchangeable as map keys or set members.
 */
package pdb.app.base.toast;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Function;

/**
 * Wraps a Function1 function as a LiveData Observer, and every change is forwarded to it.
 */
public final class FunctionObserver implements Observer, FunctionAdapter {

    public final Function1 function;

    /**
     * A null function is rejected here with an exception, so function is never null afterwards.
     */
    public FunctionObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    /**
     * Any object that is both an Observer and a FunctionAdapter and has an equal delegate counts
     * as equal, not only another FunctionObserver.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Observer) && (obj instanceof FunctionAdapter) && Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    /**
     * This hashes the same delegate that equals compares, so equal observers share a hash.
     */
    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }
}
