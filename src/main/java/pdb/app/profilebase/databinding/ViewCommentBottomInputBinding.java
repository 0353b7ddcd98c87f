/*
 * Binds view_comment_bottom_input, exposing its EditText and TextView as final fields on a
 * LinearLayout root. inflate passes the inflated root to bind, which checks etInput then tvComment
 * and throws at the first absent id.
 */
package pdb.app.profilebase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.profilebase.R;

/** View binding for R$layout.view_comment_bottom_input: the views that the code binds. */
public final class ViewCommentBottomInputBinding implements ViewBinding {

    public final LinearLayout rootView;

    public final EditText etInput;

    public final TextView tvComment;

    /**
     * The only inflate overload; it inflates detached and then adds the root to parent when the
     * flag is true, which needs a non-null parent.
     */
    public static ViewCommentBottomInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.view_comment_bottom_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** The lookups run in a fixed order; the first missing view stops binding and is named. */
    @NonNull
    public static ViewCommentBottomInputBinding bind(@NonNull View view) {
        // Each lookup assigns its id here so the thrown message can name it.
        int id = 0;
        // Example: without etInput, the exception names etInput even if tvComment is present,
        // because tvComment is never searched.
        EditText etInput = ViewBindings.findChildViewById(view, id = R.id.etInput);
        if (etInput == null) return missing(view, id);
        TextView tvComment = ViewBindings.findChildViewById(view, id = R.id.tvComment);
        if (tvComment == null) return missing(view, id);
        // Requires the root to be a LinearLayout; otherwise the cast throws after both lookups
        // succeed.
        return new ViewCommentBottomInputBinding((LinearLayout) view, etInput, tvComment);
    }

    private static ViewCommentBottomInputBinding missing(View view, int id) {
        // Never returns normally; it exists so each failed lookup ends bind with one return.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public ViewCommentBottomInputBinding(LinearLayout rootView, EditText etInput, TextView tvComment) {
        this.rootView = rootView;
        this.etInput = etInput;
        this.tvComment = tvComment;
    }
}
