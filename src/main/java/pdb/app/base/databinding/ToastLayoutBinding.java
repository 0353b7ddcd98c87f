package pdb.app.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.R;
import pdb.app.base.wigets.PBDTextView;

/**
 * View binding for R$layout.toast_layout. The root is a FrameLayout, and it is also exposed as
 * frameLayout.
 */
public final class ToastLayoutBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final ConstraintLayout contentRoot;

    public final ImageView endIcon;

    public final ImageView icon;

    public final LinearLayout layoutSingleLine;

    public final LinearLayout rightContent;

    public final PBDTextView singleContent;

    public final PBDTextView singleTitle;

    public final FrameLayout frameLayout;

    public final PBDTextView tvEndLabelAction;

    /**
     * The layout is always inflated unattached. It is added to parent only when z is true, so
     * parent must be non-null in that case.
     */
    public static ToastLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean z) {
        View inflate = inflater.inflate(R.layout.toast_layout, parent, false);
        if (z) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static ToastLayoutBinding bind(@NonNull View view) {
        // i is reassigned before each lookup. That way it always holds the ID whose lookup failed.
        // Lookups run in a fixed order, and the first missing child stops binding.
        int i = R.id.contentRoot;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, i);
        if (constraintLayout != null) {
            i = R.id.end_icon;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
            if (imageView != null) {
                i = R.id.icon;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                if (imageView2 != null) {
                    i = R.id.layout_single_line;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                    if (linearLayout != null) {
                        i = R.id.rightContent;
                        LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                        if (linearLayout2 != null) {
                            i = R.id.single_content;
                            PBDTextView pBDTextView = (PBDTextView) ViewBindings.findChildViewById(view, i);
                            if (pBDTextView != null) {
                                i = R.id.single_title;
                                PBDTextView pBDTextView2 = (PBDTextView) ViewBindings.findChildViewById(view, i);
                                if (pBDTextView2 != null) {
                                    // This cast requires the layout root to be a FrameLayout. Any
                                    // other root throws ClassCastException.
                                    FrameLayout frameLayout = (FrameLayout) view;
                                    i = R.id.tvEndLabelAction;
                                    PBDTextView pBDTextView3 = (PBDTextView) ViewBindings.findChildViewById(view, i);
                                    if (pBDTextView3 != null) {
                                        return new ToastLayoutBinding(frameLayout, constraintLayout, imageView, imageView2, linearLayout, linearLayout2, pBDTextView, pBDTextView2, frameLayout, pBDTextView3);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. The message names the resource held in
        // i at that point.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * This inflates with no parent, so the root gets no parent-derived layout params.
     */
    @NonNull
    public static ToastLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public ToastLayoutBinding(FrameLayout frameLayout, ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, LinearLayout linearLayout, LinearLayout linearLayout2, PBDTextView pBDTextView, PBDTextView pBDTextView2, FrameLayout frameLayout2, PBDTextView pBDTextView3) {
        this.rootView = frameLayout;
        this.contentRoot = constraintLayout;
        this.endIcon = imageView;
        this.icon = imageView2;
        this.layoutSingleLine = linearLayout;
        this.rightContent = linearLayout2;
        this.singleContent = pBDTextView;
        this.singleTitle = pBDTextView2;
        // frameLayout and rootView always refer to the same view object.
        this.frameLayout = frameLayout2;
        this.tvEndLabelAction = pBDTextView3;
    }
}
