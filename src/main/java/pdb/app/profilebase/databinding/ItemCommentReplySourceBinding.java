/*
 * Binds the item_comment_reply_source layout, exposing nineteen children whose types range from
 * plain View through ImageView and TextView to app widgets such as AwardView, AvatarView,
 * UsernameView, VotesView and VoteLabelsView. It is built either by inflate or by a direct bind on
 * an existing root. ViewCommentReplySourceContentBinding.bind also calls bind on the view found
 * under its commentReply id, so this class doubles as a nested binding. bind checks all nineteen
 * ids in declaration order before construction, and throws at the first absent one. All references
 * are final and fixed at construction.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.profilebase.widgets.AvatarView;
import pdb.app.profilebase.widgets.AwardView;
import pdb.app.profilebase.widgets.ExpandableTextView;
import pdb.app.profilebase.widgets.SummaryReplyView;
import pdb.app.profilebase.widgets.UsernameView;
import pdb.app.profilebase.widgets.VoteLabelsView;
import pdb.app.profilebase.widgets.VotesView;

import pdb.app.profilebase.R;

/** View binding for R$layout.item_comment_reply_source: the views that the code binds. */
public final class ItemCommentReplySourceBinding implements ViewBinding {

    /**
     * Always the view passed to bind, cast to LinearLayout; when the binding is nested, this is
     * the view found under commentReply in the outer layout.
     */
    public final LinearLayout rootView;

    public final AwardView awardView;

    /**
     * Typed as plain View, like contentAlignLine and ivComment, so callers can use only View
     * methods (visibility, layout, listeners) without casting.
     */
    public final View bgProfile;

    public final View contentAlignLine;

    public final View ivComment;

    /**
     * Looked up from this binding's root only, so views with the same id in other layouts'
     * bindings resolve independently.
     */
    public final ImageView ivMore;

    public final ImageView ivProfileCatIcon;

    public final ImageView ivProfileCover;

    public final AvatarView ivUserCover;

    public final SummaryReplyView summayReplyView;

    public final ExpandableTextView tvCommentContent;

    public final TextView tvCommentCount;

    public final TextView tvDeleted;

    public final TextView tvProfileName;

    public final TextView tvProfileSubCat;

    public final TextView tvTime;

    /**
     * Uses the base module's PBDTextView type, so callers get whatever that class adds on top of
     * the view type it extends.
     */
    public final PBDTextView tvUserExtra;

    public final UsernameView tvUsername;

    public final VoteLabelsView voteLabelsView;

    public final VotesView votesView;

    /**
     * The only inflate overload here; it inflates detached and then adds the root when asked. A
     * null parent combined with attachToParent true fails at addView.
     */
    public static ItemCommentReplySourceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_comment_reply_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ItemCommentReplySourceBinding bind(@NonNull View view) {
        // Set by each lookup as it runs, so a failure report carries the id that was just searched
        // for.
        int id = 0;
        // Example: a root that has awardView, bgProfile and contentAlignLine but no ivComment
        // throws naming ivComment, and the fifteen lookups after it are skipped.
        AwardView awardView = ViewBindings.findChildViewById(view, id = R.id.awardView);
        if (awardView == null) return missing(view, id);
        View bgProfile = ViewBindings.findChildViewById(view, id = R.id.bgProfile);
        if (bgProfile == null) return missing(view, id);
        View contentAlignLine = ViewBindings.findChildViewById(view, id = R.id.contentAlignLine);
        if (contentAlignLine == null) return missing(view, id);
        // Found as a plain View, so any widget type under this id satisfies bind.
        View ivComment = ViewBindings.findChildViewById(view, id = R.id.ivComment);
        if (ivComment == null) return missing(view, id);
        ImageView ivMore = ViewBindings.findChildViewById(view, id = R.id.ivMore);
        if (ivMore == null) return missing(view, id);
        ImageView ivProfileCatIcon = ViewBindings.findChildViewById(view, id = R.id.ivProfileCatIcon);
        if (ivProfileCatIcon == null) return missing(view, id);
        ImageView ivProfileCover = ViewBindings.findChildViewById(view, id = R.id.ivProfileCover);
        if (ivProfileCover == null) return missing(view, id);
        AvatarView ivUserCover = ViewBindings.findChildViewById(view, id = R.id.ivUserCover);
        if (ivUserCover == null) return missing(view, id);
        SummaryReplyView summayReplyView = ViewBindings.findChildViewById(view, id = R.id.summayReplyView);
        if (summayReplyView == null) return missing(view, id);
        ExpandableTextView tvCommentContent = ViewBindings.findChildViewById(view, id = R.id.tvCommentContent);
        if (tvCommentContent == null) return missing(view, id);
        TextView tvCommentCount = ViewBindings.findChildViewById(view, id = R.id.tvCommentCount);
        if (tvCommentCount == null) return missing(view, id);
        TextView tvDeleted = ViewBindings.findChildViewById(view, id = R.id.tvDeleted);
        if (tvDeleted == null) return missing(view, id);
        TextView tvProfileName = ViewBindings.findChildViewById(view, id = R.id.tvProfileName);
        if (tvProfileName == null) return missing(view, id);
        TextView tvProfileSubCat = ViewBindings.findChildViewById(view, id = R.id.tvProfileSubCat);
        if (tvProfileSubCat == null) return missing(view, id);
        TextView tvTime = ViewBindings.findChildViewById(view, id = R.id.tvTime);
        if (tvTime == null) return missing(view, id);
        // The generic findChildViewById result is assigned to PBDTextView; a different widget
        // under this id fails with ClassCastException, not with the missing-view message.
        PBDTextView tvUserExtra = ViewBindings.findChildViewById(view, id = R.id.tvUserExtra);
        if (tvUserExtra == null) return missing(view, id);
        UsernameView tvUsername = ViewBindings.findChildViewById(view, id = R.id.tvUsername);
        if (tvUsername == null) return missing(view, id);
        VoteLabelsView voteLabelsView = ViewBindings.findChildViewById(view, id = R.id.voteLabelsView);
        if (voteLabelsView == null) return missing(view, id);
        VotesView votesView = ViewBindings.findChildViewById(view, id = R.id.votesView);
        if (votesView == null) return missing(view, id);
        // Reached only when all nineteen lookups succeeded; the root must be a LinearLayout for
        // the cast to pass.
        return new ItemCommentReplySourceBinding((LinearLayout) view, awardView, bgProfile, contentAlignLine, ivComment, ivMore, ivProfileCatIcon, ivProfileCover, ivUserCover, summayReplyView, tvCommentContent, tvCommentCount, tvDeleted, tvProfileName, tvProfileSubCat, tvTime, tvUserExtra, tvUsername, voteLabelsView, votesView);
    }

    private static ItemCommentReplySourceBinding missing(View view, int id) {
        // Always throws NullPointerException; when called from a nested bind, the exception
        // propagates out of the outer binding's bind as well.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Takes every reference as given with no null checks; only bind enforces that all views exist.
     */
    public ItemCommentReplySourceBinding(LinearLayout rootView, AwardView awardView, View bgProfile, View contentAlignLine, View ivComment, ImageView ivMore, ImageView ivProfileCatIcon, ImageView ivProfileCover, AvatarView ivUserCover, SummaryReplyView summayReplyView, ExpandableTextView tvCommentContent, TextView tvCommentCount, TextView tvDeleted, TextView tvProfileName, TextView tvProfileSubCat, TextView tvTime, PBDTextView tvUserExtra, UsernameView tvUsername, VoteLabelsView voteLabelsView, VotesView votesView) {
        this.rootView = rootView;
        this.awardView = awardView;
        this.bgProfile = bgProfile;
        this.contentAlignLine = contentAlignLine;
        this.ivComment = ivComment;
        this.ivMore = ivMore;
        this.ivProfileCatIcon = ivProfileCatIcon;
        this.ivProfileCover = ivProfileCover;
        this.ivUserCover = ivUserCover;
        this.summayReplyView = summayReplyView;
        this.tvCommentContent = tvCommentContent;
        this.tvCommentCount = tvCommentCount;
        this.tvDeleted = tvDeleted;
        this.tvProfileName = tvProfileName;
        this.tvProfileSubCat = tvProfileSubCat;
        this.tvTime = tvTime;
        this.tvUserExtra = tvUserExtra;
        this.tvUsername = tvUsername;
        this.voteLabelsView = voteLabelsView;
        this.votesView = votesView;
    }
}
