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
        // The first missing child stops binding; id holds its ID.
        int id = R.id.etChatInput;
        EditText etChatInput = ViewBindings.findChildViewById(view, id);
        if (etChatInput != null) {
            id = R.id.ivAddMore;
            ImageView ivAddMore = ViewBindings.findChildViewById(view, id);
            if (ivAddMore != null) {
                id = R.id.ivAward;
                ImageView ivAward = ViewBindings.findChildViewById(view, id);
                if (ivAward != null) {
                    id = R.id.ivGif;
                    ImageView ivGif = ViewBindings.findChildViewById(view, id);
                    if (ivGif != null) {
                        id = R.id.ivSend;
                        ImageView ivSend = ViewBindings.findChildViewById(view, id);
                        if (ivSend != null) {
                            id = R.id.tvAction;
                            TextView tvAction = ViewBindings.findChildViewById(view, id);
                            if (tvAction != null) {
                                return new ViewChatInputPanelV2Binding(view, etChatInput, ivAddMore, ivAward, ivGif, ivSend, tvAction);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public ViewChatInputPanelV2Binding(View view, EditText etChatInput, ImageView ivAddMore, ImageView ivAward, ImageView ivGif, ImageView ivSend, TextView tvAction) {
        this.rootView = view;
        this.etChatInput = etChatInput;
        this.ivAddMore = ivAddMore;
        this.ivAward = ivAward;
        this.ivGif = ivGif;
        this.ivSend = ivSend;
        this.tvAction = tvAction;
    }
}
