package pdb.app.chat.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.chat.R;

/**
 * View binding for R$layout.view_chat_input_panel_v2, a merge layout: it binds the children of the
 * view that the layout was inflated into.
 */
public final class ViewChatInputPanelV2Binding implements ViewBinding {

    public final View rootView;

    public final EditText etChatInput;

    public final ImageView ivAddMore;

    public final ImageView ivAward;

    public final ImageView ivGif;

    public final ImageView ivSend;

    public final TextView tvAction;

    @NonNull
    public static ViewChatInputPanelV2Binding bind(@NonNull View view) {
        // The first missing child stops binding; i holds its ID.
        int i = R.id.etChatInput;
        EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
        if (editText != null) {
            i = R.id.ivAddMore;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.ivAward;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = R.id.ivGif;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView3 != null) {
                        i = R.id.ivSend;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (imageView4 != null) {
                            i = R.id.tvAction;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                            if (textView != null) {
                                return new ViewChatInputPanelV2Binding(view, editText, imageView, imageView2, imageView3, imageView4, textView);
                            }
                        }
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

    public ViewChatInputPanelV2Binding(View view, EditText editText, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, TextView textView) {
        this.rootView = view;
        this.etChatInput = editText;
        this.ivAddMore = imageView;
        this.ivAward = imageView2;
        this.ivGif = imageView3;
        this.ivSend = imageView4;
        this.tvAction = textView;
    }
}
