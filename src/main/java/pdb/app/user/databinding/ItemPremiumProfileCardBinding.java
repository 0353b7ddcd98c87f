package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.user.R;

/**
 * View binding for R$layout.item_premium_profile_card. The root is a FrameLayout.
 */
public final class ItemPremiumProfileCardBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final TextView tvAdd;

    public final TextView tvTitle;

    public static ItemPremiumProfileCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_premium_profile_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPremiumProfileCardBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.tvAdd;
        TextView tvAdd = ViewBindings.findChildViewById(view, id);
        if (tvAdd != null) {
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(view, id);
            if (tvTitle != null) {
                return new ItemPremiumProfileCardBinding((FrameLayout) view, tvAdd, tvTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public ItemPremiumProfileCardBinding(FrameLayout rootView, TextView tvAdd, TextView tvTitle) {
        this.rootView = rootView;
        this.tvAdd = tvAdd;
        this.tvTitle = tvTitle;
    }
}
