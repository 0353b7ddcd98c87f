/*
 * Binds view_comment_reply_source_content, a LinearLayout holding a subtree under the commentReply
 * id and a TextView under tvTotal. bind finds the subtree and hands it to
 * ItemCommentReplySourceBinding.bind, so the whole nested layout is checked before tvTotal is
 * searched. The result holds the nested binding as a field rather than its individual views.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.profilebase.R;

/** View binding for R$layout.view_comment_reply_source_content: the views that the code binds. */
public final class ViewCommentReplySourceContentBinding implements ViewBinding {

    public final LinearLayout rootView;

    /**
     * A full nested binding whose root is the view found under commentReply, reached as
     * commentReply.getRoot() or through its own fields.
     */
    public final ItemCommentReplySourceBinding commentReply;

    public final TextView tvTotal;

    /**
     * Inflates detached and attaches only on request. A null parent with attachToParent true fails
     * at addView.
     */
    public static ViewCommentReplySourceContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_comment_reply_source_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ViewCommentReplySourceContentBinding bind(@NonNull View view) {
        int id = 0;
        // Only the presence of the commentReply view is checked here; its children are checked by
        // the nested bind on the next line.
        View commentReplyView = ViewBindings.findChildViewById(view, id = R.id.commentReply);
        if (commentReplyView == null) return missing(view, id);
        // Throws its own NullPointerException naming the inner id. If both an inner view and
        // tvTotal are absent, the inner one is reported, because tvTotal is looked up afterwards.
        ItemCommentReplySourceBinding commentReply = ItemCommentReplySourceBinding.bind(commentReplyView);
        TextView tvTotal = ViewBindings.findChildViewById(view, id = R.id.tvTotal);
        if (tvTotal == null) return missing(view, id);
        // The outer root must be a LinearLayout, and the commentReply view must also be one for
        // the nested bind to succeed.
        return new ViewCommentReplySourceContentBinding((LinearLayout) view, commentReply, tvTotal);
    }

    private static ViewCommentReplySourceContentBinding missing(View view, int id) {
        // Always throws; id still holds the lookup that just failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public ViewCommentReplySourceContentBinding(LinearLayout rootView, ItemCommentReplySourceBinding commentReply, TextView tvTotal) {
        this.rootView = rootView;
        this.commentReply = commentReply;
        this.tvTotal = tvTotal;
    }
}
