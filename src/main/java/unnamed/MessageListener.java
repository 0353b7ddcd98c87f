package unnamed;

/**
 * Callback receiving a string message together with its MessagePayload data.
 */
public interface MessageListener {
    void onMessage(String message, MessagePayload data);
}
