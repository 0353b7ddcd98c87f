/*
 * Binds the rating sheet's logo and five star images to typed fields. inflate creates the layout
 * unattached and adds it to the parent only when asked. bind then looks up each child by ID and
 * wraps the root, which must be a LinearLayout.
 */
package pdb.app.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.common.R;

/**
 * View binding for R$layout.sheet_in_app_rate: the logo and the five stars of the rating sheet.
 */
public final class SheetInAppRateBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final ImageView ivLogo;

    public final ImageView ivRateStar1;

    public final ImageView ivRateStar2;

    public final ImageView ivRateStar3;

    public final ImageView ivRateStar4;

    public final ImageView ivRateStar5;

    public static SheetInAppRateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false and adding the view by hand means bind always receives the layout's
        // own root, not the parent.
        View root = inflater.inflate(R.layout.sheet_in_app_rate, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SheetInAppRateBinding bind(@NonNull View view) {
        // The lookups run in a fixed order; the first missing child stops binding and is named.
        int[] ids = {R.id.ivLogo, R.id.ivRateStar1, R.id.ivRateStar2, R.id.ivRateStar3, R.id.ivRateStar4, R.id.ivRateStar5};
        // The slots follow ids: index 0 is the logo, and 1 to 5 are the stars in order.
        ImageView[] views = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // The cast throws ClassCastException if the root is not a LinearLayout.
        return new SheetInAppRateBinding((LinearLayout) view, views[0], views[1], views[2], views[3], views[4], views[5]);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public SheetInAppRateBinding(LinearLayout rootView, ImageView ivLogo, ImageView ivRateStar1, ImageView ivRateStar2, ImageView ivRateStar3, ImageView ivRateStar4, ImageView ivRateStar5) {
        this.rootView = rootView;
        this.ivLogo = ivLogo;
        this.ivRateStar1 = ivRateStar1;
        this.ivRateStar2 = ivRateStar2;
        this.ivRateStar3 = ivRateStar3;
        this.ivRateStar4 = ivRateStar4;
        this.ivRateStar5 = ivRateStar5;
    }
}
