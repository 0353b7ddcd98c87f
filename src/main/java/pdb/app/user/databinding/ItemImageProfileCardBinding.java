/*
 * Holds typed references to the item_image_profile_card layout: a state text, music and profile
 * images, a label and an overlay, under a FrameLayout root. inflate creates the item and passes it
 * to bind. bind resolves the five children by ID one after another and throws for the first
 * missing one, so a binding always has all of them.
 */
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

    /**
     * The FrameLayout at the top of the item, which getRoot returns.
     */
    public final FrameLayout rootView;

    public final TextView tvState;

    public final ImageView ivMusic;

    public final ImageView ivProfile;

    public final TextView tvLabel;

    /**
     * tvOverlay is typed only as View, so any TextView method needs a cast by the caller.
     */
    public final View tvOverlay;

    public static ItemImageProfileCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the item the parent's layout
        // params. It is attached below only when asked.
        View root = inflater.inflate(R.layout.item_image_profile_card, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemImageProfileCardBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.tvState;
        // The order is tvState, ivMusic, ivProfile, tvLabel, then tvOverlay, and the search stops
        // at the first gap.
        TextView tvState = ViewBindings.findChildViewById(view, id);
        if (tvState != null) {
            id = R.id.ivMusic;
            ImageView ivMusic = ViewBindings.findChildViewById(view, id);
            if (ivMusic != null) {
                id = R.id.ivProfile;
                ImageView ivProfile = ViewBindings.findChildViewById(view, id);
                if (ivProfile != null) {
                    id = R.id.tvLabel;
                    TextView tvLabel = ViewBindings.findChildViewById(view, id);
                    if (tvLabel != null) {
                        id = R.id.tvOverlay;
                        View tvOverlay = ViewBindings.findChildViewById(view, id);
                        if (tvOverlay != null) {
                            // The view given to bind has to be a FrameLayout, or this cast throws.
                            return new ItemImageProfileCardBinding((FrameLayout) view, tvState, ivMusic, ivProfile, tvLabel, tvOverlay);
                        }
                    }
                }
            }
        }
        // The message names the resource of the ID whose lookup failed. If only ivMusic is absent,
        // it names ivMusic.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * The constructor stores whatever it is given; only bind's lookups make sure no field is null.
     */
    public ItemImageProfileCardBinding(FrameLayout rootView, TextView tvState, ImageView ivMusic, ImageView ivProfile, TextView tvLabel, View tvOverlay) {
        this.rootView = rootView;
        this.tvState = tvState;
        this.ivMusic = ivMusic;
        this.ivProfile = ivProfile;
        this.tvLabel = tvLabel;
        this.tvOverlay = tvOverlay;
    }
}
