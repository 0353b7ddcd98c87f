package unnamed;

public final class ErrorMappingSource extends SingleValueStream {

    public final SingleValueSource source;

    public final ValueConsumer mapper;

    @Override
    public void subscribeActual(SingleValueObserver observer) {
        // Each subscriber gets its own wrapping observer.
        this.source.subscribe(new ErrorMappingSource.ErrorMappingObserver(observer));
    }

    public ErrorMappingSource(SingleValueSource source, ValueConsumer mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public final class ErrorMappingObserver implements SingleValueObserver {
        public final SingleValueObserver downstream;

        public ErrorMappingObserver(SingleValueObserver downstream) {
            super();
            this.downstream = downstream;

        }

        @Override
        public void onSubscribe(SubscriptionHandle d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(Object t) {
            this.downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            // The mapper only observes the error. Downstream gets e itself, or, if the mapper
            // throws, a CombinedException holding both, after ErrorUtils.checkFatal has seen the
            // failure.
            Throwable exception = e;

            try {
                ErrorMappingSource.this.mapper.accept(e);
            } catch (Throwable callbackError) {
                ErrorUtils.checkFatal(callbackError);
                exception = new CombinedException(e, callbackError);
            }

            this.downstream.onError(exception);
        }
    }
}
