/*
 * Pairs a ContextSource with the TaskExecutor for its work; the constructor sets both fields once
 * and checks neither.
 */
package unnamed;

/**
 * A context source bound to the executor its work runs on.
 */
public final class ContextBinding {
    public final ContextSource source;

    public final TaskExecutor executor;

    public ContextBinding(ContextSource source, TaskExecutor executor) {
        this.source = source;
        this.executor = executor;
    }
}
