/*
 * Inflates or wraps the top bar's cover info layout and holds its three views, which the post
 * screen fills with the avatar, the name and the board text. inflate builds the tree and passes it
 * to bind. bind finds bgProfile, coverView and tvName in that order and throws on the first one
 * absent, so only one missing id is reported even when several are missing.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pdb.app.profilebase.widgets.AvatarView;

import pdb.app.profilebase.R;

/** View binding for R$layout.view_top_bar_cover_info: the views that the code binds. */
public final class ViewTopBarCoverInfoBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final TextView bgProfile;

    public final AvatarView coverView;

    public final TextView tvName;

    /**
     * Attaching after inflation keeps the parent's layout params. parent must be non-null when
     * attachToParent is true.
     */
    public static ViewTopBarCoverInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_top_bar_cover_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewTopBarCoverInfoBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ViewTopBarCoverInfoBinding bind(@NonNull View view) {
        int id = 0;
        TextView bgProfile = ViewBindings.findChildViewById(view, id = R.id.bgProfile);
        if (bgProfile == null) return missing(view, id);
        AvatarView coverView = ViewBindings.findChildViewById(view, id = R.id.coverView);
        if (coverView == null) return missing(view, id);
        TextView tvName = ViewBindings.findChildViewById(view, id = R.id.tvName);
        if (tvName == null) return missing(view, id);
        // The cast holds only when view is this layout's LinearLayout root; any other view throws
        // ClassCastException.
        return new ViewTopBarCoverInfoBinding((LinearLayout) view, bgProfile, coverView, tvName);
    }

    private static ViewTopBarCoverInfoBinding missing(View view, int id) {
        // Always throws and never returns, so its return type only lets bind write return
        // missing(...). The message carries the full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public ViewTopBarCoverInfoBinding(LinearLayout rootView, TextView bgProfile, AvatarView coverView, TextView tvName) {
        this.rootView = rootView;
        this.bgProfile = bgProfile;
        this.coverView = coverView;
        this.tvName = tvName;
    }
}
