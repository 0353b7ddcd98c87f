/*
 * Wraps an inflated fragment_post_comments_detail tree and exposes four of its children
 * (AppTopBar, BottomActionBar, RecyclerView, StateLayout) as final fields. Every way of creating a
 * binding ends in bind. The one-argument inflate calls the three-argument inflate, which calls
 * bind. bind finds each child by id and throws before construction if any is absent, so a binding
 * returned by bind never holds a null view. The fields are set once in the constructor, so a
 * binding stays tied to the single view tree it was built from.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.base.wigets.StateLayout;
import pdb.app.profilebase.widgets.AppTopBar;
import pdb.app.profilebase.widgets.BottomActionBar;

import pdb.app.profilebase.R;

/** View binding for R$layout.fragment_post_comments_detail: the views that the code binds. */
public final class FragmentPostCommentsDetailBinding implements ViewBinding {

    /**
     * Same object as the view handed to bind and the one getRoot returns; the layout's root must
     * therefore be a LinearLayout, or the cast in bind fails.
     */
    public final LinearLayout rootView;

    public final AppTopBar appTopBar;

    public final BottomActionBar bottomBar;

    public final RecyclerView recyclerView;

    public final StateLayout stateLayout;

    /**
     * The layout is always inflated with attachToRoot false and only added afterwards. When parent
     * is non-null it still supplies layout params for the root during inflation. parent must be
     * non-null whenever attachToParent is true, because addView is called on it.
     */
    public static FragmentPostCommentsDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_post_comments_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPostCommentsDetailBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root is inflated without layout params derived from a parent, and it
        // is never attached.
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static FragmentPostCommentsDetailBinding bind(@NonNull View view) {
        // Each lookup assigns its id to this variable inside the call, so when missing runs, id
        // holds exactly the id that was just not found.
        int id = 0;
        AppTopBar appTopBar = ViewBindings.findChildViewById(view, id = R.id.appTopBar);
        if (appTopBar == null) return missing(view, id);
        // Example: if appTopBar is found but bottomBar is not, the exception names bottomBar, and
        // recyclerView and stateLayout are never looked up.
        BottomActionBar bottomBar = ViewBindings.findChildViewById(view, id = R.id.bottomBar);
        if (bottomBar == null) return missing(view, id);
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id = R.id.recyclerView);
        if (recyclerView == null) return missing(view, id);
        StateLayout stateLayout = ViewBindings.findChildViewById(view, id = R.id.stateLayout);
        if (stateLayout == null) return missing(view, id);
        return new FragmentPostCommentsDetailBinding((LinearLayout) view, appTopBar, bottomBar, recyclerView, stateLayout);
    }

    private static FragmentPostCommentsDetailBinding missing(View view, int id) {
        // Never returns normally; the return type only lets bind write each failure as a single
        // return statement.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Stores the references without checks, so a binding built here directly rather than through
     * bind may hold nulls.
     */
    public FragmentPostCommentsDetailBinding(LinearLayout rootView, AppTopBar appTopBar, BottomActionBar bottomBar, RecyclerView recyclerView, StateLayout stateLayout) {
        this.rootView = rootView;
        this.appTopBar = appTopBar;
        this.bottomBar = bottomBar;
        this.recyclerView = recyclerView;
        this.stateLayout = stateLayout;
    }
}
