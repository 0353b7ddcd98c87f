/*
 * Gives typed access to the Discover layout's views. inflate builds the layout and, if asked, adds
 * it to the parent by hand. bind then looks up each required child by id and passes them to the
 * constructor in a fixed order. The root has to be a FrameLayout, or the cast in bind fails.
 */
package pdb.app.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import pdb.app.search.R;
import pdb.app.search.discover.CoinView;
import pdb.app.search.discover.ModeSwitch;

/**
 * View binding for R$layout.fragment_home_discover: the Discover header views over the Compose list.
 */
public final class FragmentHomeDiscoverBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final ImageView ivBackground;

    public final ComposeView composeView;

    public final ImageView ivUserCover;

    public final TextView tvTitle;

    public final LottieAnimationView lavOfferGift;

    public final CoinView coinView;

    public final ModeSwitch modeSwitch;

    public final ImageView ivInbox;

    public static FragmentHomeDiscoverBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent lets the inflater build the root's layout params for it; attaching is left to
        // the next step. When attachToParent is true, parent has to be non-null.
        View root = inflater.inflate(R.layout.fragment_home_discover, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeDiscoverBinding bind(@NonNull View view) {
        // The lookups run in a fixed order; the first missing child stops binding and is named.
        int[] ids = {R.id.ivBackground, R.id.composeView, R.id.ivUserCover, R.id.tvTitle, R.id.lavOfferGift, R.id.coinView, R.id.modeSwitch, R.id.ivInbox};
        // Holds the found views in the same order as ids; the constructor call below takes them by
        // those indexes.
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Searches the root's descendants for a view with this id.
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // The resource name gives the missing id in readable form.
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // The argument order follows ids: index 0 is the background, and index 7 is the inbox
        // icon.
        return new FragmentHomeDiscoverBinding((FrameLayout) view, (ImageView) views[0], (ComposeView) views[1], (ImageView) views[2],
                (TextView) views[3], (LottieAnimationView) views[4], (CoinView) views[5], (ModeSwitch) views[6], (ImageView) views[7]);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Stores each view in its field; bind is the usual way in, and it guarantees that none of them
     * is null.
     */
    public FragmentHomeDiscoverBinding(FrameLayout frameLayout, ImageView imageView, ComposeView composeView, ImageView imageView2, TextView textView,
            LottieAnimationView lottieAnimationView, CoinView coinView, ModeSwitch modeSwitch, ImageView imageView3) {
        this.rootView = frameLayout;
        this.ivBackground = imageView;
        this.composeView = composeView;
        this.ivUserCover = imageView2;
        this.tvTitle = textView;
        this.lavOfferGift = lottieAnimationView;
        this.coinView = coinView;
        this.modeSwitch = modeSwitch;
        this.ivInbox = imageView3;
    }
}
