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

    public final FrameLayout rootView;

    public final EditText etStory;

    public final ComposeView promo;

    public final NestedScrollView scrollView;

    public static FragmentStoryEditorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.fragment_story_editor, parent, false);
        if (attachToParent) {
            parent.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public static FragmentStoryEditorBinding bind(@NonNull View view) {
        // i is reassigned before each lookup, so it holds the ID whose lookup failed.
        int i = R.id.etStory;
        EditText etStory = (EditText) ViewBindings.findChildViewById(view, i);
        if (etStory != null) {
            i = R.id.promo;
            ComposeView promo = (ComposeView) ViewBindings.findChildViewById(view, i);
            if (promo != null) {
                i = R.id.scrollView;
                NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, i);
                if (scrollView != null) {
                    return new FragmentStoryEditorBinding((FrameLayout) view, etStory, promo, scrollView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public FragmentStoryEditorBinding(FrameLayout rootView, EditText etStory, ComposeView promo, NestedScrollView scrollView) {
        this.rootView = rootView;
        this.etStory = etStory;
        this.promo = promo;
        this.scrollView = scrollView;
    }
}
