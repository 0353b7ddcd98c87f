/*
 * Binds the item_comment_cell layout and exposes twelve of its children as final fields, typed as
 * LinearLayout, ComposeView, TextView, ImageView, AvatarView, SummaryReplyView and
 * ExpandableTextView. Both inflate overloads end in bind, and callers holding an already inflated
 * root can call bind directly. bind resolves the children in the order the fields are declared and
 * throws at the first absent id, so a binding it returns is either complete or not created at all.
 * No state is kept beyond these final references, so a fresh binding is needed for each inflated
 * tree.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.profilebase.widgets.AvatarView;
import pdb.app.profilebase.widgets.ExpandableTextView;
import pdb.app.profilebase.widgets.SummaryReplyView;

import pdb.app.profilebase.R;

/** View binding for R$layout.item_comment_cell: the views that the code binds. */
public final class ItemCommentCellBinding implements ViewBinding {

    /**
     * The same LinearLayout that bind received; getRoot returns it unchanged.
     */
    public final LinearLayout rootView;

    public final LinearLayout actionsRow;

    /**
     * A Compose host held only as a reference; whatever it shows is set on it by other code after
     * binding.
     */
    public final ComposeView actionsBar;

    /**
     * Held as a TextView, as are ivVote and the two count views, so only TextView methods are
     * available on it without a cast.
     */
    public final TextView ivDownVote;

    public final ImageView ivMore;

    public final AvatarView ivUserCover;

    public final TextView ivVote;

    public final SummaryReplyView summayReplyView;

    public final ExpandableTextView tvCommentContent;

    public final TextView tvDownVoteCount;

    public final TextView tvTime;

    public final TextView tvUsername;

    public final TextView tvVoteCount;

    /**
     * The layout is inflated detached and added only when attachToParent is true, so a null parent
     * with true fails at addView. A non-null parent still lends its layout params during
     * inflation.
     */
    public static ItemCommentCellBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_comment_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCommentCellBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes a null parent and false, so the root is neither attached nor given parent-derived
        // layout params.
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ItemCommentCellBinding bind(@NonNull View view) {
        // Reassigned inside every lookup call so that missing receives the id of the view that was
        // just not found.
        int id = 0;
        // Example: if actionsRow and actionsBar resolve but ivDownVote does not, the exception
        // names ivDownVote, and the nine lookups after it never run.
        LinearLayout actionsRow = ViewBindings.findChildViewById(view, id = R.id.actionsRow);
        if (actionsRow == null) return missing(view, id);
        ComposeView actionsBar = ViewBindings.findChildViewById(view, id = R.id.actionsBar);
        if (actionsBar == null) return missing(view, id);
        TextView ivDownVote = ViewBindings.findChildViewById(view, id = R.id.ivDownVote);
        if (ivDownVote == null) return missing(view, id);
        ImageView ivMore = ViewBindings.findChildViewById(view, id = R.id.ivMore);
        if (ivMore == null) return missing(view, id);
        AvatarView ivUserCover = ViewBindings.findChildViewById(view, id = R.id.ivUserCover);
        if (ivUserCover == null) return missing(view, id);
        TextView ivVote = ViewBindings.findChildViewById(view, id = R.id.ivVote);
        if (ivVote == null) return missing(view, id);
        SummaryReplyView summayReplyView = ViewBindings.findChildViewById(view, id = R.id.summayReplyView);
        if (summayReplyView == null) return missing(view, id);
        ExpandableTextView tvCommentContent = ViewBindings.findChildViewById(view, id = R.id.tvCommentContent);
        if (tvCommentContent == null) return missing(view, id);
        TextView tvDownVoteCount = ViewBindings.findChildViewById(view, id = R.id.tvDownVoteCount);
        if (tvDownVoteCount == null) return missing(view, id);
        TextView tvTime = ViewBindings.findChildViewById(view, id = R.id.tvTime);
        if (tvTime == null) return missing(view, id);
        TextView tvUsername = ViewBindings.findChildViewById(view, id = R.id.tvUsername);
        if (tvUsername == null) return missing(view, id);
        TextView tvVoteCount = ViewBindings.findChildViewById(view, id = R.id.tvVoteCount);
        if (tvVoteCount == null) return missing(view, id);
        // The cast requires the layout's root to be a LinearLayout; otherwise bind throws
        // ClassCastException after all twelve lookups have succeeded.
        return new ItemCommentCellBinding((LinearLayout) view, actionsRow, actionsBar, ivDownVote, ivMore, ivUserCover, ivVote, summayReplyView, tvCommentContent, tvDownVoteCount, tvTime, tvUsername, tvVoteCount);
    }

    private static ItemCommentCellBinding missing(View view, int id) {
        // Always throws; the resource name comes from the root view's Resources, so the message
        // shows the id's full resource name rather than the raw integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Public and unchecked, so only bindings built through bind are guaranteed to hold non-null
     * views.
     */
    public ItemCommentCellBinding(LinearLayout rootView, LinearLayout actionsRow, ComposeView actionsBar, TextView ivDownVote, ImageView ivMore, AvatarView ivUserCover, TextView ivVote, SummaryReplyView summayReplyView, ExpandableTextView tvCommentContent, TextView tvDownVoteCount, TextView tvTime, TextView tvUsername, TextView tvVoteCount) {
        this.rootView = rootView;
        this.actionsRow = actionsRow;
        this.actionsBar = actionsBar;
        this.ivDownVote = ivDownVote;
        this.ivMore = ivMore;
        this.ivUserCover = ivUserCover;
        this.ivVote = ivVote;
        this.summayReplyView = summayReplyView;
        this.tvCommentContent = tvCommentContent;
        this.tvDownVoteCount = tvDownVoteCount;
        this.tvTime = tvTime;
        this.tvUsername = tvUsername;
        this.tvVoteCount = tvVoteCount;
    }
}
