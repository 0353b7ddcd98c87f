package unnamed;

import dagger.internal.Factory;

/**
 * Factory of the ViewSession a ViewComponent belongs to.
 */
public interface ViewSessionFactory extends Factory<ViewSession> {
}
