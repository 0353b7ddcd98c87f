package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.user.R;
import pdb.app.user.irl.PlayerTouchEventView;

/**
 * View binding for R$layout.item_profile_feed_compose. The root is a FrameLayout.
 */
public final class ItemProfileFeedComposeBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final PlayerTouchEventView playerTouchEventView;

    public final ComposeView profilePager;

    public static ItemProfileFeedComposeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_profile_feed_compose, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProfileFeedComposeBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.playerTouchEventView;
        PlayerTouchEventView playerTouchEventView = ViewBindings.findChildViewById(view, id);
        if (playerTouchEventView != null) {
            id = R.id.profilePager;
            ComposeView profilePager = ViewBindings.findChildViewById(view, id);
            if (profilePager != null) {
                return new ItemProfileFeedComposeBinding((FrameLayout) view, playerTouchEventView, profilePager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public ItemProfileFeedComposeBinding(FrameLayout rootView, PlayerTouchEventView playerTouchEventView, ComposeView profilePager) {
        this.rootView = rootView;
        this.playerTouchEventView = playerTouchEventView;
        this.profilePager = profilePager;
    }
}
