/*
 * Holds typed references to the views of the fragment_story_editor layout: the story EditText, a
 * ComposeView named promo and a NestedScrollView. inflate builds the layout and hands it to bind.
 * bind looks up each child by ID and throws at the first one missing, so a binding only exists
 * when all three children were found.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.user.R;

/**
 * View binding for R$layout.fragment_story_editor. The root is a FrameLayout.
 */
public final class FragmentStoryEditorBinding implements ViewBinding {

    /**
     * This is the inflated layout itself, and getRoot returns it.
     */
    public final FrameLayout rootView;

    public final EditText etStory;

    public final ComposeView promo;

    public final NestedScrollView scrollView;

    public static FragmentStoryEditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root layout params from the
        // parent. Adding it to the parent happens separately, and only when asked.
        View root = inflater.inflate(R.layout.fragment_story_editor, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStoryEditorBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so it holds the ID whose lookup failed.
        int id = R.id.etStory;
        // Lookups run in a fixed order: etStory, then promo, then scrollView.
        EditText etStory = ViewBindings.findChildViewById(view, id);
        if (etStory != null) {
            id = R.id.promo;
            ComposeView promo = ViewBindings.findChildViewById(view, id);
            if (promo != null) {
                id = R.id.scrollView;
                NestedScrollView scrollView = ViewBindings.findChildViewById(view, id);
                if (scrollView != null) {
                    // The cast requires the view given to bind to be a FrameLayout; any other view
                    // throws a ClassCastException here.
                    return new FragmentStoryEditorBinding((FrameLayout) view, etStory, promo, scrollView);
                }
            }
        }
        // The message names the resource of the first missing ID. If etStory is found but promo is
        // not, it names promo.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Fields are stored as given with no checks; only bind makes sure none is null.
     */
    public FragmentStoryEditorBinding(FrameLayout rootView, EditText etStory, ComposeView promo, NestedScrollView scrollView) {
        this.rootView = rootView;
        this.etStory = etStory;
        this.promo = promo;
        this.scrollView = scrollView;
    }
}
