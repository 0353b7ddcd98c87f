/*
 * TaskBase is an empty interface whose nested abstract class Impl implements it and adds nothing.
 */
package unnamed;

public interface TaskBase {
    abstract class Impl implements TaskBase {
    }
}
