/*
 * Inflates or wraps the sort bar layout and holds its views. inflate builds the view tree and
 * hands it to bind, which looks up the one required child and throws with the missing view's
 * resource name. The root must be the layout's FrameLayout, because bind casts it.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.profilebase.widgets.SortFilterView;

import pdb.app.profilebase.R;

/** View binding for R$layout.view_sort_bar: the views that the code binds. */
public final class ViewSortBarBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final SortFilterView sortFilterView;

    /**
     * Inflates without attaching so the parent's layout params still apply, then adds the view
     * itself. When attachToParent is true, parent must not be null.
     */
    public static ViewSortBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_sort_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewSortBarBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ViewSortBarBinding bind(@NonNull View view) {
        int id = 0;
        // The id is assigned inside the call so that missing() can name the view that was not
        // found.
        SortFilterView sortFilterView = ViewBindings.findChildViewById(view, id = R.id.sortFilterView);
        if (sortFilterView == null) return missing(view, id);
        return new ViewSortBarBinding((FrameLayout) view, sortFilterView);
    }

    private static ViewSortBarBinding missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public ViewSortBarBinding(FrameLayout rootView, SortFilterView sortFilterView) {
        this.rootView = rootView;
        this.sortFilterView = sortFilterView;
    }
}
