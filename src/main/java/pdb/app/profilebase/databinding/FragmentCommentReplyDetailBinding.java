/*
 * Holds the views of the reply thread screen's layout, each found once by id so the fragment can
 * reach them as fields. inflate builds the layout, and bind looks up the bottom input, list, state
 * layout and top bar under its root. bind fails at once if one of them is missing.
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

import pdb.app.profilebase.R;

/** View binding for R$layout.fragment_comment_reply_detail: the views that the code binds. */
public final class FragmentCommentReplyDetailBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ViewCommentBottomInputBinding bottomInput;

    public final RecyclerView recyclerView;

    public final StateLayout stateLayout;

    public final AppTopBar titleBar;

    public static FragmentCommentReplyDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the root's layout params come from the parent; it is
        // added by hand only when attachToParent is set, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_comment_reply_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static FragmentCommentReplyDetailBinding bind(@NonNull View view) {
        // Each lookup first stores the id it seeks here, so missing names the very view that was
        // not found.
        int id = 0;
        View bottomInputView = ViewBindings.findChildViewById(view, id = R.id.bottomInput);
        if (bottomInputView == null) return missing(view, id);
        // The bottom input has its own binding, which may fail in its own bind.
        ViewCommentBottomInputBinding bottomInput = ViewCommentBottomInputBinding.bind(bottomInputView);
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, id = R.id.recyclerView);
        if (recyclerView == null) return missing(view, id);
        StateLayout stateLayout = ViewBindings.findChildViewById(view, id = R.id.stateLayout);
        if (stateLayout == null) return missing(view, id);
        AppTopBar titleBar = ViewBindings.findChildViewById(view, id = R.id.titleBar);
        if (titleBar == null) return missing(view, id);
        // The root view itself must be a LinearLayout, or the cast throws.
        return new FragmentCommentReplyDetailBinding((LinearLayout) view, bottomInput, recyclerView, stateLayout, titleBar);
    }

    private static FragmentCommentReplyDetailBinding missing(View view, int id) {
        // Always throws, naming the missing view by its resource name, so the return in bind never
        // hands back a value.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public FragmentCommentReplyDetailBinding(LinearLayout rootView, ViewCommentBottomInputBinding bottomInput, RecyclerView recyclerView, StateLayout stateLayout, AppTopBar titleBar) {
        this.rootView = rootView;
        this.bottomInput = bottomInput;
        this.recyclerView = recyclerView;
        this.stateLayout = stateLayout;
        this.titleBar = titleBar;
    }
}
