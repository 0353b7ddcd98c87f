package pdb.app.base.toast;

import androidx.lifecycle.Observer;

import unnamed.c34;
import unnamed.d24;
import unnamed.qy5;
import unnamed.u24;

/**
 * Wraps a d24 function as a LiveData Observer, and every change is forwarded to it.
 */
public final class FunctionObserver implements Observer, c34 {

    public final d24 function;

    public FunctionObserver(d24 function) {
        qy5.i(function, "function");
        this.function = function;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hashCode depend only on the wrapped function. Two wrappers around the same
        // function are therefore equal.
        return (obj instanceof Observer) && (obj instanceof c34) && qy5.d(getFunctionDelegate(), ((c34) obj).getFunctionDelegate());
    }

    @Override
    public final u24 getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }
}
