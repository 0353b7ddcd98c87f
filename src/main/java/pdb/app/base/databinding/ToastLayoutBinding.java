/*
 * Gives typed access to the views of the toast layout. inflate creates the layout and hands its
 * root to bind. bind looks up each required child by ID, then passes the references to the
 * constructor, which stores them in public final fields. Because bind throws on the first missing
 * child, a binding that it returns always has every field non-null.
 */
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
 * Each instance is tied to one inflated view tree and holds direct references into it.
 */
public final class ToastLayoutBinding implements ViewBinding {

    /**
     * This is the view given to bind, cast to FrameLayout, and it is the same object as
     * frameLayout.
     */
    public final FrameLayout rootView;

    public final ConstraintLayout contentRoot;

    public final ImageView endIcon;

    public final ImageView icon;

    public final LinearLayout layoutSingleLine;

    public final LinearLayout rightContent;

    public final PBDTextView singleContent;

    public final PBDTextView singleTitle;

    /**
     * This holds the same reference as rootView, because bind passes the one cast root for both
     * arguments.
     */
    public final FrameLayout frameLayout;

    public final PBDTextView tvEndLabelAction;

    /**
     * The layout is always inflated unattached. It is added to parent only when attachToParent is
     * true, so parent must be non-null in that case.
     */
    public static ToastLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the inflater build layout params for root from
        // parent's type. With a null parent, root gets no such params.
        View root = inflater.inflate(R.layout.toast_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToastLayoutBinding bind(@NonNull View view) {
        // id is reassigned before each lookup. That way it always holds the ID whose lookup failed.
        // Lookups run in a fixed order, and the first missing child stops binding.
        int id = R.id.contentRoot;
        ConstraintLayout contentRoot = ViewBindings.findChildViewById(view, id);
        if (contentRoot != null) {
            id = R.id.end_icon;
            ImageView endIcon = ViewBindings.findChildViewById(view, id);
            if (endIcon != null) {
                id = R.id.icon;
                ImageView icon = ViewBindings.findChildViewById(view, id);
                if (icon != null) {
                    id = R.id.layout_single_line;
                    LinearLayout layoutSingleLine = ViewBindings.findChildViewById(view, id);
                    if (layoutSingleLine != null) {
                        id = R.id.rightContent;
                        LinearLayout rightContent = ViewBindings.findChildViewById(view, id);
                        if (rightContent != null) {
                            id = R.id.single_content;
                            PBDTextView singleContent = ViewBindings.findChildViewById(view, id);
                            if (singleContent != null) {
                                id = R.id.single_title;
                                PBDTextView singleTitle = ViewBindings.findChildViewById(view, id);
                                if (singleTitle != null) {
                                    // The root itself must be a FrameLayout, or this cast throws
                                    // ClassCastException. It is not an ID lookup, so id is left
                                    // unchanged here.
                                    FrameLayout frameLayout = (FrameLayout) view;
                                    id = R.id.tvEndLabelAction;
                                    PBDTextView tvEndLabelAction = ViewBindings.findChildViewById(view, id);
                                    if (tvEndLabelAction != null) {
                                        // frameLayout is passed twice, once as rootView and once
                                        // as frameLayout.
                                        return new ToastLayoutBinding(frameLayout, contentRoot, endIcon, icon, layoutSingleLine, rightContent, singleContent, singleTitle, frameLayout, tvEndLabelAction);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. The message names the resource held in
        // id at that point.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * The return type is narrowed to FrameLayout, so callers need no cast.
     */
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the caller must add the returned root to a
     * view hierarchy itself.
     */
    @NonNull
    public static ToastLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Stores the references without checking them. Only bind guarantees that they are non-null and
     * come from the same tree.
     */
    public ToastLayoutBinding(FrameLayout rootView, ConstraintLayout contentRoot, ImageView endIcon, ImageView icon, LinearLayout layoutSingleLine, LinearLayout rightContent, PBDTextView singleContent, PBDTextView singleTitle, FrameLayout frameLayout, PBDTextView tvEndLabelAction) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
        this.endIcon = endIcon;
        this.icon = icon;
        this.layoutSingleLine = layoutSingleLine;
        this.rightContent = rightContent;
        this.singleContent = singleContent;
        this.singleTitle = singleTitle;
        this.frameLayout = frameLayout;
        this.tvEndLabelAction = tvEndLabelAction;
    }
}
