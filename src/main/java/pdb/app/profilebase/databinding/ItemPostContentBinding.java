/*
 * Binds item_post_content, a ConstraintLayout-rooted layout, exposing twelve children: an
 * ImagesPager, two ImageViews, an AvatarView, an ExpandableTextView, a LinearLayout and six
 * TextViews. Both inflate overloads end in bind, and ViewPsotCommentSourceContentBinding.bind also
 * calls bind on the view it finds under postItem, so that view must be a ConstraintLayout root.
 * bind throws at the first absent id, so a returned binding always has all twelve views.
 * References are final and fixed at construction.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.profilebase.widgets.AvatarView;
import pdb.app.profilebase.widgets.ExpandableTextView;
import pdb.app.profilebase.widgets.ImagesPager;

import pdb.app.profilebase.R;

/** View binding for R$layout.item_post_content: the views that the code binds. */
public final class ItemPostContentBinding implements ViewBinding {

    /**
     * Unlike most bindings in this package, the root is a ConstraintLayout, and getRoot returns
     * that type.
     */
    public final ConstraintLayout rootView;

    public final ImagesPager imagesPager;

    public final ImageView ivMore;

    public final ImageView ivQuoteBoardCover;

    public final AvatarView ivUserCover;

    /**
     * Typed as TextView, so any audio-related behaviour lives in code that drives this view, not
     * in the binding.
     */
    public final TextView postAudioView;

    /**
     * ivQuoteBoardCover and tvQuoteBoardName are looked up from the root, not from this container,
     * so bind does not check that they sit inside it.
     */
    public final LinearLayout quoteBoard;

    public final ExpandableTextView tvCommentContent;

    public final TextView tvFeedTitle;

    public final TextView tvQuoteBoardName;

    public final TextView tvTranslateViaGoogle;

    public final TextView tvUserExtra;

    public final TextView tvUsername;

    /**
     * Inflates detached and adds the root only when attachToParent is true, which requires a
     * non-null parent.
     */
    public static ItemPostContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_post_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPostContentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Delegates with a null parent, so the root gets no parent-derived layout params and stays
        // detached.
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ItemPostContentBinding bind(@NonNull View view) {
        // Assigned inside each lookup, so missing always receives the id that was just not found.
        int id = 0;
        // Example: if imagesPager resolves but ivMore does not, the exception names ivMore and the
        // remaining ten lookups are skipped.
        ImagesPager imagesPager = ViewBindings.findChildViewById(view, id = R.id.imagesPager);
        if (imagesPager == null) return missing(view, id);
        ImageView ivMore = ViewBindings.findChildViewById(view, id = R.id.ivMore);
        if (ivMore == null) return missing(view, id);
        ImageView ivQuoteBoardCover = ViewBindings.findChildViewById(view, id = R.id.ivQuoteBoardCover);
        if (ivQuoteBoardCover == null) return missing(view, id);
        AvatarView ivUserCover = ViewBindings.findChildViewById(view, id = R.id.ivUserCover);
        if (ivUserCover == null) return missing(view, id);
        TextView postAudioView = ViewBindings.findChildViewById(view, id = R.id.postAudioView);
        if (postAudioView == null) return missing(view, id);
        LinearLayout quoteBoard = ViewBindings.findChildViewById(view, id = R.id.quoteBoard);
        if (quoteBoard == null) return missing(view, id);
        ExpandableTextView tvCommentContent = ViewBindings.findChildViewById(view, id = R.id.tvCommentContent);
        if (tvCommentContent == null) return missing(view, id);
        TextView tvFeedTitle = ViewBindings.findChildViewById(view, id = R.id.tvFeedTitle);
        if (tvFeedTitle == null) return missing(view, id);
        TextView tvQuoteBoardName = ViewBindings.findChildViewById(view, id = R.id.tvQuoteBoardName);
        if (tvQuoteBoardName == null) return missing(view, id);
        TextView tvTranslateViaGoogle = ViewBindings.findChildViewById(view, id = R.id.tvTranslateViaGoogle);
        if (tvTranslateViaGoogle == null) return missing(view, id);
        TextView tvUserExtra = ViewBindings.findChildViewById(view, id = R.id.tvUserExtra);
        if (tvUserExtra == null) return missing(view, id);
        TextView tvUsername = ViewBindings.findChildViewById(view, id = R.id.tvUsername);
        if (tvUsername == null) return missing(view, id);
        // The ConstraintLayout cast runs after all lookups; when bind is called from
        // ViewPsotCommentSourceContentBinding, a non-ConstraintLayout postItem view fails here.
        return new ItemPostContentBinding((ConstraintLayout) view, imagesPager, ivMore, ivQuoteBoardCover, ivUserCover, postAudioView, quoteBoard, tvCommentContent, tvFeedTitle, tvQuoteBoardName, tvTranslateViaGoogle, tvUserExtra, tvUsername);
    }

    private static ItemPostContentBinding missing(View view, int id) {
        // Always throws; a failure inside a nested bind surfaces from the outer bind with this
        // layout's id name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Accepts any references, including nulls, without checks; only bind guarantees completeness.
     */
    public ItemPostContentBinding(ConstraintLayout rootView, ImagesPager imagesPager, ImageView ivMore, ImageView ivQuoteBoardCover, AvatarView ivUserCover, TextView postAudioView, LinearLayout quoteBoard, ExpandableTextView tvCommentContent, TextView tvFeedTitle, TextView tvQuoteBoardName, TextView tvTranslateViaGoogle, TextView tvUserExtra, TextView tvUsername) {
        this.rootView = rootView;
        this.imagesPager = imagesPager;
        this.ivMore = ivMore;
        this.ivQuoteBoardCover = ivQuoteBoardCover;
        this.ivUserCover = ivUserCover;
        this.postAudioView = postAudioView;
        this.quoteBoard = quoteBoard;
        this.tvCommentContent = tvCommentContent;
        this.tvFeedTitle = tvFeedTitle;
        this.tvQuoteBoardName = tvQuoteBoardName;
        this.tvTranslateViaGoogle = tvTranslateViaGoogle;
        this.tvUserExtra = tvUserExtra;
        this.tvUsername = tvUsername;
    }
}
