package unnamed;

/**
 * Base of the app's lite messages (ProtoMessage, phk, nhk), on LiteMessage.
 */
public abstract class GeneratedLiteMessage extends LiteMessage {
}
