/*
 * Builds ViewState values, each pairing an optional data list with a ListState, the current time
 * in milliseconds and a boolean flag. The flag is true only in loadingOrSuccess. mergeInto works
 * the other way round: it applies a ViewState to a caller-owned list and reports the state the
 * screen should take.
 */
package pdb.app.base.ui;

import java.util.List;

import unnamed.ListState;
import kotlin.jvm.internal.Intrinsics;

public abstract class ViewStateKt {
    /**
     * The list decides the state. null gives LOADING, and any non-null list, even an empty one,
     * gives SUCCESS.
     */
    public static final ViewState loadingOrSuccess(ViewState.Companion companion, List list) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        if (list == null) {
            return new ViewState(list, ListState.LOADING, System.currentTimeMillis(), true, null);
        }
        return new ViewState(list, ListState.SUCCESS, System.currentTimeMillis(), true, null);
    }

    public static final ViewState emptyState(ViewState.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return new ViewState(null, ListState.EMPTY, System.currentTimeMillis(), false, null);
    }

    public static final ViewState errorState(ViewState.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return new ViewState(null, ListState.ERROR, System.currentTimeMillis(), false, null);
    }

    /**
     * hideError true yields NONE instead of ERROR, so no error state is shown.
     */
    public static final ViewState errorOrNone(ViewState.Companion companion, boolean hideError) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        if (hideError) {
            return new ViewState(null, ListState.NONE, System.currentTimeMillis(), false, null);
        }
        return new ViewState(null, ListState.ERROR, System.currentTimeMillis(), false, null);
    }

    /**
     * Mutates the caller's list, so it must be mutable. On refresh it is cleared before the new
     * data is appended. A null data list appends nothing. For example, a refresh state with
     * NO_MORE and null data clears the list, finds it empty and returns EMPTY. A non-refresh
     * NO_MORE state over an already filled list returns NO_MORE.
     */
    public static final ListState mergeInto(ViewState viewState, List list) {
        Intrinsics.checkNotNullParameter(viewState, "<this>");
        Intrinsics.checkNotNullParameter(list, "receiverList");
        if (viewState.isRefresh()) {
            list.clear();
        }
        List data = viewState.getData();
        if (data != null) {
            list.addAll(data);
        }
        // EMPTY replaces NO_MORE only when nothing at all is in the merged list. Other states are
        // returned unchanged even when the list is empty.
        if (list.isEmpty() && viewState.getState() == ListState.NO_MORE) {
            return ListState.EMPTY;
        }
        return viewState.getState();
    }

    public static final ViewState loadingState(ViewState.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return new ViewState(null, ListState.LOADING, System.currentTimeMillis(), false, null);
    }

    /**
     * When bit 0 of mask is set, the given list is dropped and null is passed. handler is ignored.
     */
    public static ViewState noMoreStateDefault(ViewState.Companion companion, List list, int mask, Object handler) {
        // For example, mask 1 always yields a NO_MORE state with null data, whatever list was
        // passed.
        if ((mask & 1) != 0) {
            list = null;
        }
        return noMoreState(companion, list);
    }

    public static final ViewState noneState(ViewState.Companion companion) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return new ViewState(null, ListState.NONE, System.currentTimeMillis(), false, null);
    }

    /**
     * Unlike loadingOrSuccess, this rejects a null list, and its flag is false.
     */
    public static final ViewState successState(ViewState.Companion companion, List list) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        Intrinsics.checkNotNullParameter(list, "data");
        return new ViewState(list, ListState.SUCCESS, System.currentTimeMillis(), false, null);
    }

    /**
     * data may be null here, which mergeInto treats as nothing to append.
     */
    public static final ViewState noMoreState(ViewState.Companion companion, List list) {
        Intrinsics.checkNotNullParameter(companion, "<this>");
        return new ViewState(list, ListState.NO_MORE, System.currentTimeMillis(), false, null);
    }
}
