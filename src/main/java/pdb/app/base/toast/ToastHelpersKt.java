/*
 * Provides static shortcuts on AppToast.Companion that each start a builder with create(), set one
 * icon (error, done or warning) and one message, then call show(). Messages come from a fixed
 * wording string, a string resource ID or plain text. Each method first checks that the companion
 * receiver is non-null, and the text variants also reject null text.
 */
package pdb.app.base.toast;

import pdb.app.base.R;
import pdb.app.wording.R.string;

import unnamed.AppContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ToastHelpersKt {
    /**
     * The message is always the fixed common_error_state wording, so callers pass nothing but the
     * receiver.
     */
    public static final void showDefaultError(AppToast.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        companion.create().icon(R.drawable.ic_error).message(string.common_error_state).show();
    }

    /**
     * Unlike showSuccess, this resolves the resource to a String before calling message.
     */
    public static final void showErrorRes(AppToast.Companion companion, int resId) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        AppToast.Builder builder = companion.create().icon(R.drawable.ic_error);
        // The string is resolved through the application context, so resId must be a valid string
        // resource ID.
        String text = AppContext.get().getString(resId);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        builder.message(text).show();
    }

    public static final void showErrorText(AppToast.Companion companion, String text) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        companion.create().icon(R.drawable.ic_error).message(text).show();
    }

    /**
     * The resource ID goes straight to the builder's message(int) overload, without being resolved
     * here.
     */
    public static final void showSuccess(AppToast.Companion companion, int resId) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        companion.create().icon(R.drawable.ic_done).message(resId).show();
    }

    public static final void showSuccessText(AppToast.Companion companion, String text) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        companion.create().icon(R.drawable.ic_done).message(text).show();
    }

    public static final void showWarningText(AppToast.Companion companion, String text) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        companion.create().icon(R.drawable.ic_warning).message(text).show();
    }

    /**
     * This bridges a default argument. When bit 0 of mask is set, the passed resId is replaced
     * with common_succes. handler is ignored.
     */
    public static void showSuccessDefault(AppToast.Companion companion, int resId, int mask, Object handler) {
        // For example, mask 1 with resId 0 shows common_succes, while mask 0 keeps the passed
        // resId.
        if ((mask & 1) != 0) {
            resId = string.common_succes;
        }
        showSuccess(companion, resId);
    }
}
