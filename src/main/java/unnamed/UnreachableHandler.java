package unnamed;

/**
 * Handler that never returns normally, so callers get no value from handle.
 */
public final class UnreachableHandler implements ItemHandler {
    @Override  // ItemHandler
    public final Object handle(Item item) {
        WrappedItem wrappedItem = (WrappedItem)item;
        HandlerConfig config = HandlerDefaults.DEFAULT;
        ContentChecks.verify(wrappedItem.wrapper().content());
        // Always fails once the content was checked
        throw null;
    }
}
