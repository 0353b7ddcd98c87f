/*
 * Holds typed references to the six child views of fragment_user_profile_setting, whose root is a
 * ScrollView. There is a ComposeView for the cells, the IRL preview's eye icon, text and
 * background, a RecyclerView of stories, and an IRLMusicActionView. inflate creates the layout and
 * passes it to bind, which finds every child by ID in order and throws at the first absence. A
 * binding never holds a null view.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.user.R;
import pdb.app.user.setting.IRLMusicActionView;

/**
 * View binding for R$layout.fragment_user_profile_setting. The root is a ScrollView.
 */
public final class FragmentUserProfileSettingBinding implements ViewBinding {

    /**
     * The ScrollView at the top of the layout, which getRoot returns.
     */
    public final ScrollView rootView;

    public final ComposeView cells;

    public final ImageView ivPreviewEye;

    public final TextView tvIRLPreview;

    /**
     * bgIRL is typed only as View, so it is looked up without assuming any subclass.
     */
    public final View bgIRL;

    public final RecyclerView rvStories;

    public final IRLMusicActionView irlMusicAction;

    public static FragmentUserProfileSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching lets the root get the parent's layout params. The
        // addView below does the attaching, only when asked.
        View root = inflater.inflate(R.layout.fragment_user_profile_setting, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentUserProfileSettingBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.cells;
        // Lookups go in field order, from cells through irlMusicAction, so a missing view is only
        // reported after every earlier one was found.
        ComposeView cells = ViewBindings.findChildViewById(view, id);
        if (cells != null) {
            id = R.id.ivPreviewEye;
            ImageView ivPreviewEye = ViewBindings.findChildViewById(view, id);
            if (ivPreviewEye != null) {
                id = R.id.tvIRLPreview;
                TextView tvIRLPreview = ViewBindings.findChildViewById(view, id);
                if (tvIRLPreview != null) {
                    id = R.id.bgIRL;
                    View bgIRL = ViewBindings.findChildViewById(view, id);
                    if (bgIRL != null) {
                        id = R.id.rvStories;
                        RecyclerView rvStories = ViewBindings.findChildViewById(view, id);
                        if (rvStories != null) {
                            id = R.id.irlMusicAction;
                            // The found view must be an IRLMusicActionView, the last of the six
                            // lookups.
                            IRLMusicActionView irlMusicAction = ViewBindings.findChildViewById(view, id);
                            if (irlMusicAction != null) {
                                // The cast requires bind's view to be a ScrollView, or a
                                // ClassCastException is thrown instead of the missing-view error.
                                return new FragmentUserProfileSettingBinding((ScrollView) view, cells, ivPreviewEye, tvIRLPreview, bgIRL, rvStories, irlMusicAction);
                            }
                        }
                    }
                }
            }
        }
        // The message names the resource of the first missing ID. With cells and ivPreviewEye
        // present but tvIRLPreview absent, it names tvIRLPreview.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Stores the seven views unchecked; going through bind is what makes sure none of them is
     * null.
     */
    public FragmentUserProfileSettingBinding(ScrollView rootView, ComposeView cells, ImageView ivPreviewEye, TextView tvIRLPreview, View bgIRL, RecyclerView rvStories, IRLMusicActionView irlMusicAction) {
        this.rootView = rootView;
        this.cells = cells;
        this.ivPreviewEye = ivPreviewEye;
        this.tvIRLPreview = tvIRLPreview;
        this.bgIRL = bgIRL;
        this.rvStories = rvStories;
        this.irlMusicAction = irlMusicAction;
    }
}
