package pdb.app.base.toast;

import pdb.app.base.R;
import pdb.app.wording.R.string;

import unnamed.AppContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extensions on AppToast.Companion. Each one builds a toast with a fixed icon and shows it
 * immediately.
 */
public abstract class ToastHelpersKt {
    public static final void showDefaultError(AppToast.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        companion.create().icon(R.drawable.ic_error).message(string.common_error_state).show();
    }

    public static final void showErrorRes(AppToast.Companion companion, int i) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        AppToast.Builder builder = companion.create().icon(R.drawable.ic_error);
        // The string is resolved through the application context, so i must be a valid string
        // resource ID.
        String string = AppContext.get().getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        builder.message(string).show();
    }

    public static final void showErrorText(AppToast.Companion companion, String str) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(str, "text");
        companion.create().icon(R.drawable.ic_error).message(str).show();
    }

    public static final void showSuccess(AppToast.Companion companion, int i) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        companion.create().icon(R.drawable.ic_done).message(i).show();
    }

    public static final void showSuccessText(AppToast.Companion companion, String str) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(str, "text");
        companion.create().icon(R.drawable.ic_done).message(str).show();
    }

    public static final void showWarningText(AppToast.Companion companion, String str) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(str, "text");
        companion.create().icon(R.drawable.ic_warning).message(str).show();
    }

    /**
     * This bridges a default argument. When bit 0 of i2 is set, the passed i is replaced with
     * common_succes. obj is ignored.
     */
    public static void showSuccessDefault(AppToast.Companion companion, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = string.common_succes;
        }
        showSuccess(companion, i);
    }
}
