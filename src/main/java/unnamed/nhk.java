package unnamed;

/**
 * The entry that ProtoMessageBuilder.setEntry puts into its message.
 */
public final class nhk {
}
