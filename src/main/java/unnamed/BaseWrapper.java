/*
 * Adds no members of its own, so subclasses get TaskBase.Impl's behavior unchanged.
 */
package unnamed;

public abstract class BaseWrapper extends TaskBase.Impl {}
