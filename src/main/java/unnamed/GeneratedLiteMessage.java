package unnamed;

/**
 * Base of the app's lite messages (ProtoMessage, EntryCountMessage, EntryMessage), on LiteMessage.
 */
public abstract class GeneratedLiteMessage extends LiteMessage {
}
