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

    public final ScrollView rootView;

    public final ComposeView cells;

    public final ImageView ivPreviewEye;

    public final TextView tvIRLPreview;

    public final View bgIRL;

    public final RecyclerView rvStories;

    public final IRLMusicActionView irlMusicAction;

    public static FragmentUserProfileSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.fragment_user_profile_setting, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static FragmentUserProfileSettingBinding bind(@NonNull View view) {
        // i is reassigned before each lookup, so it holds the ID whose lookup failed.
        int i = R.id.cells;
        ComposeView cells = (ComposeView) ViewBindings.findChildViewById(view, i);
        if (cells != null) {
            i = R.id.ivPreviewEye;
            ImageView ivPreviewEye = (ImageView) ViewBindings.findChildViewById(view, i);
            if (ivPreviewEye != null) {
                i = R.id.tvIRLPreview;
                TextView tvIRLPreview = (TextView) ViewBindings.findChildViewById(view, i);
                if (tvIRLPreview != null) {
                    i = R.id.bgIRL;
                    View bgIRL = (View) ViewBindings.findChildViewById(view, i);
                    if (bgIRL != null) {
                        i = R.id.rvStories;
                        RecyclerView rvStories = (RecyclerView) ViewBindings.findChildViewById(view, i);
                        if (rvStories != null) {
                            i = R.id.irlMusicAction;
                            IRLMusicActionView irlMusicAction = (IRLMusicActionView) ViewBindings.findChildViewById(view, i);
                            if (irlMusicAction != null) {
                                return new FragmentUserProfileSettingBinding((ScrollView) view, cells, ivPreviewEye, tvIRLPreview, bgIRL, rvStories, irlMusicAction);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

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
