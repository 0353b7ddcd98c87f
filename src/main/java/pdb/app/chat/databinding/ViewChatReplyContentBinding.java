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

    public final View rootView;

    public final View container;

    public final ImageView ivReplyImage;

    public final PBDTextView tvTitle;

    public final TextView tvSubtitle;

    @NonNull
    public static ViewChatReplyContentBinding bind(@NonNull View view) {
        // The first missing child stops binding; i holds its ID.
        int i = R.id.container;
        View container = ViewBindings.findChildViewById(view, i);
        if (container != null) {
            i = R.id.ivReplyImage;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.tvTitle;
                PBDTextView pBDTextView = (PBDTextView) ViewBindings.findChildViewById(view, i);
                if (pBDTextView != null) {
                    i = R.id.tvSubtitle;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView != null) {
                        return new ViewChatReplyContentBinding(view, container, imageView, pBDTextView, textView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public ViewChatReplyContentBinding(View view, View container, ImageView imageView, PBDTextView pBDTextView, TextView textView) {
        this.rootView = view;
        this.container = container;
        this.ivReplyImage = imageView;
        this.tvTitle = pBDTextView;
        this.tvSubtitle = textView;
    }
}
