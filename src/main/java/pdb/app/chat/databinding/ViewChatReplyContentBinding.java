/*
 * Binds the reply-preview children of an already inflated view, so callers can reach them as typed
 * fields. bind looks up each child by ID in a fixed order and hands the found views to the
 * constructor. It throws when any child is absent. The view passed in becomes the root.
 */
package pdb.app.chat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.wigets.PBDTextView;
import pdb.app.chat.R;

/**
 * View binding for R$layout.view_chat_reply_content, a merge layout: it binds the children of the
 * view that the layout was inflated into.
 */
public final class ViewChatReplyContentBinding implements ViewBinding {

    /**
     * The view given to bind itself, not one of its children; getRoot returns it.
     */
    public final View rootView;

    public final View container;

    public final ImageView ivReplyImage;

    public final PBDTextView tvTitle;

    public final TextView tvSubtitle;

    @NonNull
    public static ViewChatReplyContentBinding bind(@NonNull View view) {
        // The first missing child stops binding; id holds its ID.
        int id = R.id.container;
        // findChildViewById searches the view's subtree. Each later lookup runs only after the
        // previous one succeeded, so id names the first missing child.
        View container = ViewBindings.findChildViewById(view, id);
        if (container != null) {
            id = R.id.ivReplyImage;
            ImageView ivReplyImage = ViewBindings.findChildViewById(view, id);
            if (ivReplyImage != null) {
                id = R.id.tvTitle;
                PBDTextView tvTitle = ViewBindings.findChildViewById(view, id);
                if (tvTitle != null) {
                    id = R.id.tvSubtitle;
                    TextView tvSubtitle = ViewBindings.findChildViewById(view, id);
                    if (tvSubtitle != null) {
                        return new ViewChatReplyContentBinding(view, container, ivReplyImage, tvTitle, tvSubtitle);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the remembered id into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public ViewChatReplyContentBinding(View view, View container, ImageView ivReplyImage, PBDTextView tvTitle, TextView tvSubtitle) {
        this.rootView = view;
        this.container = container;
        this.ivReplyImage = ivReplyImage;
        this.tvTitle = tvTitle;
        this.tvSubtitle = tvSubtitle;
    }
}
