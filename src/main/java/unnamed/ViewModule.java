/*
 * Declares a module contract that supplies the View of a ViewComponent.
 */
package unnamed;

import android.view.View;

/**
 * Provides the view of a ViewComponent.
 */
public interface ViewModule {
    View provideView();
}
