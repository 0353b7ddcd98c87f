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

    public static SheetInAppRateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean z) {
        View inflate = inflater.inflate(R.layout.sheet_in_app_rate, parent, false);
        if (z) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static SheetInAppRateBinding bind(@NonNull View view) {
        // The lookups run in a fixed order; the first missing child stops binding and is named.
        int[] ids = {R.id.ivLogo, R.id.ivRateStar1, R.id.ivRateStar2, R.id.ivRateStar3, R.id.ivRateStar4, R.id.ivRateStar5};
        ImageView[] views = new ImageView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        return new SheetInAppRateBinding((LinearLayout) view, views[0], views[1], views[2], views[3], views[4], views[5]);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public SheetInAppRateBinding(LinearLayout linearLayout, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6) {
        this.rootView = linearLayout;
        this.ivLogo = imageView;
        this.ivRateStar1 = imageView2;
        this.ivRateStar2 = imageView3;
        this.ivRateStar3 = imageView4;
        this.ivRateStar4 = imageView5;
        this.ivRateStar5 = imageView6;
    }
}
