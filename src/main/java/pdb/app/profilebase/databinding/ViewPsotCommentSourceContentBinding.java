/*
 * Binds view_psot_comment_source_content, a LinearLayout that contains two nested layouts and
 * several direct children. bind resolves adsView, awardView and ivMyCover directly. It then finds
 * the postItem view and passes it to ItemPostContentBinding.bind, then finds the sortBar view and
 * passes it to ViewSortBarBinding.bind, and then resolves the last two direct children. Any absent
 * view, including one inside a nested layout, stops bind with an exception, so callers receive
 * either a complete binding or none. The resulting binding holds the nested bindings as fields.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.profilebase.widgets.AvatarView;
import pdb.app.profilebase.widgets.AwardView;

import pdb.app.profilebase.R;

/** View binding for R$layout.view_psot_comment_source_content: the views that the code binds. */
public final class ViewPsotCommentSourceContentBinding implements ViewBinding {

    public final LinearLayout rootView;

    /**
     * Typed as FrameLayout, so anything shown in it is added as child views by other code after
     * binding.
     */
    public final FrameLayout adsView;

    public final AwardView awardView;

    public final AvatarView ivMyCover;

    /**
     * Nested binding over the postItem subtree; its views are reached as postItem.imagesPager,
     * postItem.tvUsername and so on.
     */
    public final ItemPostContentBinding postItem;

    public final ViewSortBarBinding sortBar;

    public final LinearLayout sourceMakeCommentLayout;

    public final TextView tvMakeCommentHolder;

    /**
     * Inflates detached and adds the root only when asked, so a null parent with attachToParent
     * true fails at addView.
     */
    public static ViewPsotCommentSourceContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_psot_comment_source_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPsotCommentSourceContentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Delegates with a null parent and false, producing a detached root without parent layout
        // params.
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ViewPsotCommentSourceContentBinding bind(@NonNull View view) {
        // Reassigned in each lookup, so missing names the id just searched for. After a nested
        // bind it still holds that nested view's id until the next lookup.
        int id = 0;
        // Example: if adsView exists but awardView does not, the exception names awardView, and
        // neither nested binding is built.
        FrameLayout adsView = ViewBindings.findChildViewById(view, id = R.id.adsView);
        if (adsView == null) return missing(view, id);
        AwardView awardView = ViewBindings.findChildViewById(view, id = R.id.awardView);
        if (awardView == null) return missing(view, id);
        AvatarView ivMyCover = ViewBindings.findChildViewById(view, id = R.id.ivMyCover);
        if (ivMyCover == null) return missing(view, id);
        // Only the existence of the postItem view is checked here; its twelve children are checked
        // by the nested bind.
        View postItemView = ViewBindings.findChildViewById(view, id = R.id.postItem);
        if (postItemView == null) return missing(view, id);
        // ItemPostContentBinding.bind casts this view to ConstraintLayout and throws for its own
        // absent ids, so a fault in the nested layout surfaces here before sortBar is looked up.
        ItemPostContentBinding postItem = ItemPostContentBinding.bind(postItemView);
        View sortBarView = ViewBindings.findChildViewById(view, id = R.id.sortBar);
        if (sortBarView == null) return missing(view, id);
        // Whatever ViewSortBarBinding.bind checks runs before sourceMakeCommentLayout and
        // tvMakeCommentHolder are looked up.
        ViewSortBarBinding sortBar = ViewSortBarBinding.bind(sortBarView);
        LinearLayout sourceMakeCommentLayout = ViewBindings.findChildViewById(view, id = R.id.sourceMakeCommentLayout);
        if (sourceMakeCommentLayout == null) return missing(view, id);
        TextView tvMakeCommentHolder = ViewBindings.findChildViewById(view, id = R.id.tvMakeCommentHolder);
        if (tvMakeCommentHolder == null) return missing(view, id);
        // The outer root must be a LinearLayout; the cast runs only after both nested binds have
        // succeeded.
        return new ViewPsotCommentSourceContentBinding((LinearLayout) view, adsView, awardView, ivMyCover, postItem, sortBar, sourceMakeCommentLayout, tvMakeCommentHolder);
    }

    private static ViewPsotCommentSourceContentBinding missing(View view, int id) {
        // Always throws NullPointerException with the resource name of the id, not its raw
        // integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Stores the nested bindings and views as given, without checks, so only bind guarantees they
     * are non-null.
     */
    public ViewPsotCommentSourceContentBinding(LinearLayout rootView, FrameLayout adsView, AwardView awardView, AvatarView ivMyCover, ItemPostContentBinding postItem, ViewSortBarBinding sortBar, LinearLayout sourceMakeCommentLayout, TextView tvMakeCommentHolder) {
        this.rootView = rootView;
        this.adsView = adsView;
        this.awardView = awardView;
        this.ivMyCover = ivMyCover;
        this.postItem = postItem;
        this.sortBar = sortBar;
        this.sourceMakeCommentLayout = sourceMakeCommentLayout;
        this.tvMakeCommentHolder = tvMakeCommentHolder;
    }
}
