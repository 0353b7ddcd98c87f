/*
 * Declares no members and only tags a class as a payload type.
 */
package unnamed;

public interface MessagePayload {
}
