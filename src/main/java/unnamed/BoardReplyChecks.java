/*
 * Decides whether the user may reply on a board, and shows a toast when the answer is no. A banned
 * board, or a join state of 1, shows a warning and returns false. Join state 2 returns true. In
 * any other state the reply is allowed unless the board's constraint list contains the given
 * constants string. In that case a toast with a join action is shown and false is returned, and
 * tapping the action opens JoinBoardSheet.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import pdb.app.base.toast.AppToast;
import pdb.app.base.toast.ToastHelpersKt;
import pdb.app.common.UserContext;
import pdb.app.profilebase.board.join.JoinBoardSheet;
import pdb.app.wording.R;

public abstract class BoardReplyChecks {
    /**
     * When bit 2 of mask is set, constants is replaced by "join_to_reply". marker is ignored.
     */
    public static boolean canReplyDefault(JoinableBoard board, Context context, String constants, int mask, Object marker) {
        // Example: mask 2 or 3 forces "join_to_reply", while mask 0 or 1 keeps the caller's
        // constants.
        if ((mask & 2) != 0) {
            constants = "join_to_reply";
        }
        return canReply(board, context, constants);
    }

    public static final boolean canReply(JoinableBoard board, Context context, String constants) {
        Intrinsics.checkNotNullParameter(board, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(constants, "constants");
        // The checks run in this order, so a banned board gets the banned warning whatever its
        // join state.
        if (board.isBanned()) {
            String bannedText = context.getString(R.string.board_can_not_reply_of_banned);
            Intrinsics.checkNotNullExpressionValue(bannedText, "getString(...)");
            ToastHelpersKt.showWarningText(AppToast.Companion, bannedText);
            return false;
        } else if (board.joinState() == 1) {
            String pendingText = context.getString(R.string.board_can_not_reply_of_join_pending);
            Intrinsics.checkNotNullExpressionValue(pendingText, "getString(...)");
            ToastHelpersKt.showWarningText(AppToast.Companion, pendingText);
            return false;
        } else if (board.joinState() == 2) {
            // Join state 2 skips the constraint check entirely, so no toast is shown.
            return true;
        } else {
            List<String> boardConstraints = board.boardConstraints();
            // A null constraint list, or one that does not contain constants, allows the reply
            // with no toast.
            if (!(boardConstraints != null && boardConstraints.contains(constants))) {
                return true;
            }
            // Held weakly so the pending toast action does not keep the board alive.
            final WeakReference weakReference = new WeakReference(board);
            AppToast.Builder builder = AppToast.Companion.builder();
            String joinToReplyText = context.getString(R.string.join_board_to_reply);
            Intrinsics.checkNotNullExpressionValue(joinToReplyText, "getString(...)");
            AppToast.Builder textBuilder = builder.text(joinToReplyText);
            String joinText = context.getString(R.string.common_join);
            Intrinsics.checkNotNullExpressionValue(joinText, "getString(...)");
            // The toast is only scheduled here, and canReply returns false at once without waiting
            // for the user to tap the action.
            textBuilder.actionText(joinText).gravity(Gravity.BOTTOM).duration(8).action(new ToastActionListener() {
                @Override
                public void onAction(View view, Activity activity) {
                    UserContext userContext;
                    FragmentActivity fragmentActivity;
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(activity, "activity");
                    // Only a FragmentActivity provides the support fragment manager the sheet
                    // needs, so any other activity makes the tap do nothing.
                    if (activity instanceof FragmentActivity) {
                        fragmentActivity = (FragmentActivity) activity;
                    } else {
                        fragmentActivity = null;
                    }
                    if (fragmentActivity == null) {
                        return;
                    }
                    // Any throwable from UserContext.current() is treated like a null context, and
                    // the action returns quietly.
                    try {
                        userContext = UserContext.Companion.current();
                    } catch (Throwable th) {
                        userContext = null;
                    }
                    if (userContext == null) {
                        return;
                    }
                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
                    JoinableBoard joinableBoard = (JoinableBoard) weakReference.get();
                    // The board may have been collected since the toast appeared, and in that case
                    // nothing is shown.
                    if (joinableBoard == null) {
                        return;
                    }
                    JoinBoardSheet.Companion.show(supportFragmentManager, userContext, joinableBoard, null);
                }
            }).show();
            return false;
        }
    }
}
