/*
 * Single operator that lets a Consumer observe the upstream error before the subscriber sees it,
 * while subscription and success signals pass through as they are. Each subscription wraps the
 * subscriber in its own ErrorMappingObserver, which reads the outer instance's mapper.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

public final class ErrorMappingSource extends Single {

    public final SingleSource source;

    public final Consumer mapper;

    @Override
    public void subscribeActual(SingleObserver observer) {
        // Nothing runs until subscribe, and each call subscribes to source again with a new
        // wrapper.
        this.source.subscribe(new ErrorMappingSource.ErrorMappingObserver(observer));
    }

    public ErrorMappingSource(SingleSource source, Consumer mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public final class ErrorMappingObserver implements SingleObserver {
        public final SingleObserver downstream;

        public ErrorMappingObserver(SingleObserver downstream) {
            super();
            this.downstream = downstream;

        }

        @Override
        public void onSubscribe(Disposable d) {
            // Handing on the upstream Disposable itself lets a downstream dispose reach the source
            // directly.
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(Object t) {
            this.downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            // The mapper only observes the error. Downstream gets e itself, or, if the mapper
            // throws, a CompositeException holding both, after Exceptions.throwIfFatal has seen the
            // failure.
            Throwable exception = e;

            try {
                ErrorMappingSource.this.mapper.accept(e);
            } catch (Throwable callbackError) {
                // A fatal error such as OutOfMemoryError is rethrown here instead of being
                // combined, so downstream receives no onError for it.
                Exceptions.throwIfFatal(callbackError);
                exception = new CompositeException(e, callbackError);
            }

            this.downstream.onError(exception);
        }
    }
}
