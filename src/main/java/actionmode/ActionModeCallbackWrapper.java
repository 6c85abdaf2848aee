package actionmode;

import android.view.MenuItem;

import actionmode.k0_2;
import actionmode.p_2;
import actionmode.z_2;

import w3.m1_2;

/**
 * Wraps an action mode callback. Besides forwarding every call, it requests new insets
 * for the delegate's view group and, when the mode is destroyed, resets the delegate's
 * action mode state and notifies its listener.
 */
public final class ActionModeCallbackWrapper implements l.b_2 {
    public final l.b_2 callback;
    public final k0_2 delegate;

    /**
     * Constructor for ActionModeCallbackWrapper.
     *
     * @param delegate The delegate that owns the action mode.
     * @param callback The callback to be wrapped.
     */
    public ActionModeCallbackWrapper(k0_2 delegate, l.b_2 callback) {
        this.callback = callback;
        this.delegate = delegate;
    }

    /**
     * Requests new insets for the delegate's view group, then forwards to the wrapped callback.
     *
     * @param actionMode The action mode.
     * @param menuBuilder The mode's menu.
     * @return The wrapped callback's result.
     */
    @Override
    public final boolean a(l.c_2 actionMode, m.o_2 menuBuilder) {
        // Insets are requested on every call, before the wrapped callback runs.
        w3.n0_2.c(delegate.U);
        return callback.a(actionMode, menuBuilder);
    }

    /**
     * Forwards a menu item click to the wrapped callback.
     *
     * @param actionMode The action mode.
     * @param menuItem The clicked menu item.
     * @return The wrapped callback's result.
     */
    @Override
    public final boolean b(l.c_2 actionMode, MenuItem menuItem) {
        return callback.b(actionMode, menuItem);
    }

    /**
     * Forwards to the wrapped callback.
     *
     * @param actionMode The action mode.
     * @param menuBuilder The mode's menu.
     * @return The wrapped callback's result.
     */
    @Override
    public final boolean c(l.c_2 actionMode, m.o_2 menuBuilder) {
        return this.callback.c(actionMode, menuBuilder);
    }

    /**
     * Called when the action mode is being destroyed.
     *
     * @param actionMode The ActionMode being destroyed.
     */
    @Override
    public final void d(l.c_2 actionMode) {
        // The wrapped callback is notified first, while the delegate's mode state is still set.
        callback.d(actionMode);

        // delegate.R is removed from the decor view only when Q is set.
        if (delegate.Q != null) {
            delegate.F.getDecorView().removeCallbacks(delegate.R);
        }

        if (delegate.P != null) {
            // An earlier m1_2 held in S gets b() before it is replaced.
            m1_2 runningFade = delegate.S;
            if (runningFade != null) runningFade.b();

            m1_2 fadeOut = w3.b1_2.a(delegate.P);
            // The new m1_2 targets 0.0 and is kept in S, so a later destroy can reach it through
            // the check above.
            fadeOut.a(0.0f);
            delegate.S = fadeOut;

            fadeOut.d(new z_2(this, 2));
        }

        // The listener receives O before O is cleared to null.
        p_2 listener = delegate.H;
        if (listener != null) {
            listener.onSupportActionModeFinished(delegate.O);
        }
        delegate.O = null;
        // Insets are requested again only after O is cleared. J runs last.
        w3.n0_2.c(delegate.U);
        delegate.J();
    }

}
