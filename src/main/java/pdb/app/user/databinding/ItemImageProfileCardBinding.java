package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.user.R;

/**
 * View binding for R$layout.item_image_profile_card. The root is a FrameLayout.
 */
public final class ItemImageProfileCardBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final TextView tvState;

    public final ImageView ivMusic;

    public final ImageView ivProfile;

    public final TextView tvLabel;

    public final View tvOverlay;

    public static ItemImageProfileCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.item_image_profile_card, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ItemImageProfileCardBinding bind(@NonNull View view) {
        // i is reassigned before each lookup, so it holds the ID whose lookup failed.
        int i = R.id.tvState;
        TextView tvState = (TextView) ViewBindings.findChildViewById(view, i);
        if (tvState != null) {
            i = R.id.ivMusic;
            ImageView ivMusic = (ImageView) ViewBindings.findChildViewById(view, i);
            if (ivMusic != null) {
                i = R.id.ivProfile;
                ImageView ivProfile = (ImageView) ViewBindings.findChildViewById(view, i);
                if (ivProfile != null) {
                    i = R.id.tvLabel;
                    TextView tvLabel = (TextView) ViewBindings.findChildViewById(view, i);
                    if (tvLabel != null) {
                        i = R.id.tvOverlay;
                        View tvOverlay = (View) ViewBindings.findChildViewById(view, i);
                        if (tvOverlay != null) {
                            return new ItemImageProfileCardBinding((FrameLayout) view, tvState, ivMusic, ivProfile, tvLabel, tvOverlay);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public ItemImageProfileCardBinding(FrameLayout rootView, TextView tvState, ImageView ivMusic, ImageView ivProfile, TextView tvLabel, View tvOverlay) {
        this.rootView = rootView;
        this.tvState = tvState;
        this.ivMusic = ivMusic;
        this.ivProfile = ivProfile;
        this.tvLabel = tvLabel;
        this.tvOverlay = tvOverlay;
    }
}
