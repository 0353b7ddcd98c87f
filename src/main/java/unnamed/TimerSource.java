/*
 * TimerSource is an empty interface that declares no members.
 */
package unnamed;

public interface TimerSource {
}
