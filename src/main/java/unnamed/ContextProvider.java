package unnamed;

public final class ContextProvider implements InstanceFactory {
    public final InstanceProvider instanceProvider;

    public ContextProvider(InstanceProvider provider, InstanceProvider secondProvider) {
        this.instanceProvider = provider;
    }

    @Override
    public final Object get() {
        ContextSource source = (ContextSource) this.instanceProvider.get();
        TaskExecutor executor = ExecutorRegistry.defaultExecutor();
        return new ContextBinding(source, executor);
    }
}
