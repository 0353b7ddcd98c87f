/*
 * Holds typed references to the item_add_profile_card layout: a BadgeView, an icon and three
 * TextViews for add, title and label, under a FrameLayout root. inflate builds the item and hands
 * it to bind. bind finds the five children by ID and throws at the first one that is missing, so
 * every field of a binding refers to a real view.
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
import pdb.app.base.wigets.BadgeView;
import pdb.app.user.R;

/**
 * View binding for R$layout.item_add_profile_card. The root is a FrameLayout.
 */
public final class ItemAddProfileCardBinding implements ViewBinding {

    /**
     * The FrameLayout at the top of the item, which getRoot returns.
     */
    public final FrameLayout rootView;

    /**
     * The project's own BadgeView, looked up first.
     */
    public final BadgeView badge;

    public final ImageView ivIcon;

    public final TextView tvAdd;

    public final TextView tvTitle;

    public final TextView tvLabel;

    public static ItemAddProfileCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here, and the item is added to it below only
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.item_add_profile_card, parent, false);
        if (attachToParent) {
            // Fails when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAddProfileCardBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.badge;
        // The order is badge, ivIcon, tvAdd, tvTitle, then tvLabel, and the first missing one ends
        // the search.
        BadgeView badge = ViewBindings.findChildViewById(view, id);
        if (badge != null) {
            id = R.id.ivIcon;
            ImageView ivIcon = ViewBindings.findChildViewById(view, id);
            if (ivIcon != null) {
                id = R.id.tvAdd;
                TextView tvAdd = ViewBindings.findChildViewById(view, id);
                if (tvAdd != null) {
                    id = R.id.tvTitle;
                    TextView tvTitle = ViewBindings.findChildViewById(view, id);
                    if (tvTitle != null) {
                        id = R.id.tvLabel;
                        TextView tvLabel = ViewBindings.findChildViewById(view, id);
                        if (tvLabel != null) {
                            // The root must be a FrameLayout for this cast to succeed.
                            return new ItemAddProfileCardBinding((FrameLayout) view, badge, ivIcon, tvAdd, tvTitle, tvLabel);
                        }
                    }
                }
            }
        }
        // The message names the resource of the missing ID. If only tvLabel is absent, it names
        // tvLabel.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Stores the views as passed with no checks; bind is the route that makes sure they are
     * present.
     */
    public ItemAddProfileCardBinding(FrameLayout rootView, BadgeView badge, ImageView ivIcon, TextView tvAdd, TextView tvTitle, TextView tvLabel) {
        this.rootView = rootView;
        this.badge = badge;
        this.ivIcon = ivIcon;
        this.tvAdd = tvAdd;
        this.tvTitle = tvTitle;
        this.tvLabel = tvLabel;
    }
}
