/*
 * Binds item_my_posted_analysis, a LinearLayout-rooted layout whose four TextView children
 * (ivEdit, tvCharacterCount, tvContent, tvCreatedAt) become final fields. Callers inflate through
 * the three-argument inflate or bind an existing root; both paths check each id in order and throw
 * at the first that is absent.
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

import pdb.app.profilebase.R;

/** View binding for R$layout.item_my_posted_analysis: the views that the code binds. */
public final class ItemMyPostedAnalysisBinding implements ViewBinding {

    public final LinearLayout rootView;

    /**
     * Held as a TextView even though the other three fields are also TextView; any text or
     * drawable set on it goes through TextView methods.
     */
    public final TextView ivEdit;

    public final TextView tvCharacterCount;

    public final TextView tvContent;

    public final TextView tvCreatedAt;

    /**
     * The only inflate overload, so callers always state a parent and the attach flag. The root is
     * added to parent only after inflation, and only when the flag is true.
     */
    public static ItemMyPostedAnalysisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_my_posted_analysis, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ItemMyPostedAnalysisBinding bind(@NonNull View view) {
        // Each lookup writes its id here, so missing names the one that failed.
        int id = 0;
        // Example: if ivEdit and tvCharacterCount exist but tvContent does not, the message names
        // tvContent and tvCreatedAt is never searched.
        TextView ivEdit = ViewBindings.findChildViewById(view, id = R.id.ivEdit);
        if (ivEdit == null) return missing(view, id);
        TextView tvCharacterCount = ViewBindings.findChildViewById(view, id = R.id.tvCharacterCount);
        if (tvCharacterCount == null) return missing(view, id);
        TextView tvContent = ViewBindings.findChildViewById(view, id = R.id.tvContent);
        if (tvContent == null) return missing(view, id);
        TextView tvCreatedAt = ViewBindings.findChildViewById(view, id = R.id.tvCreatedAt);
        if (tvCreatedAt == null) return missing(view, id);
        // Casts the root to LinearLayout; a differently typed root fails here after all lookups
        // have passed.
        return new ItemMyPostedAnalysisBinding((LinearLayout) view, ivEdit, tvCharacterCount, tvContent, tvCreatedAt);
    }

    private static ItemMyPostedAnalysisBinding missing(View view, int id) {
        // Never returns; its return type just lets bind end each check with return.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public ItemMyPostedAnalysisBinding(LinearLayout rootView, TextView ivEdit, TextView tvCharacterCount, TextView tvContent, TextView tvCreatedAt) {
        this.rootView = rootView;
        this.ivEdit = ivEdit;
        this.tvCharacterCount = tvCharacterCount;
        this.tvContent = tvContent;
        this.tvCreatedAt = tvCreatedAt;
    }
}
