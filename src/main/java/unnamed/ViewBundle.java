package unnamed;

import android.view.View;

import java.util.Set;

/**
 * Immutable carrier grouping a view with its session state, signal set and timer, each exposed
 * through a getter. toSnapshot builds a new Snapshot from the given set alone, without using any
 * of these fields.
 */
public class ViewBundle {
    public final View view;
    public final SessionState sessionState;
    public final SignalSet signals;
    public final TimerSource timer;

    public ViewBundle(View view, SessionState sessionState, SignalSet signals, TimerSource timer) {
        this.view = view;
        this.sessionState = sessionState;
        this.signals = signals;
        this.timer = timer;
    }

    public final View getView() {
        return this.view;
    }

    public final SessionState getSessionState() {
        return this.sessionState;
    }

    public final SignalSet getSignals() {
        return this.signals;
    }

    public Snapshot toSnapshot(Set set) {
        return new Snapshot(set);
    }

    public final TimerSource getTimer() {
        return this.timer;
    }
}
