package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import actionmode.b1_2;

import java.lang.ref.WeakReference;

/**
 * An action mode shown in its owner's context view; it also receives the callbacks of its menu.
 */
public final class ActionModeImpl extends l.c_2 implements m.m_2 {
    public final m.o_2 menu;
    public final Context context;
    public l.b_2 callback;
    public WeakReference customView;
    public final b1_2 owner;

    /**
     * Constructor for ActionModeImpl.
     *
     * @param owner The b1_2 owner of this ActionMode.
     * @param context The Context this ActionMode is associated with.
     * @param callback The callback wrapper to be used for callbacks.
     */
    public ActionModeImpl(b1_2 owner, Context context, ActionModeCallbackWrapper callback) {
        // Setting menu.y to this routes the menu's callbacks to h and k.
        this.menu = new m.o_2(context);
        this.menu.F = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.owner = owner;
        this.context = context;
        this.callback = callback;
        this.menu.y = this;
    }

    /**
     * Finish the ActionMode.
     */
    @Override
    public final void a() {
        b1_2 owner = this.owner;

        // Only the owner's current mode may finish. A stale mode returns with nothing changed.
        if (owner.i != this) return;

        boolean hiddenByApp = owner.p;
        boolean hiddenBySystem = owner.q;

        // When p or q is set, the callback's d is not called now. The mode and its callback are
        // stored in j and k instead.
        if (hiddenByApp || hiddenBySystem) {
            owner.j = this;
            owner.k = this.callback;
        } else {
            this.callback.d(this);
        }

        // With callback null, later calls to h report unhandled and k returns early.
        this.callback = null;
        owner.z(false);
        ActionBarContextView contextView = owner.f;
        // The context view's e() is called only while its E is null.
        if (contextView.E == null) {
            contextView.e();
        }
        owner.c.setHideOnContentScrollEnabled(owner.v);
        // This is cleared last, so a repeat call is stopped by the guard at the top, and so is a
        // later g().
        owner.i = null;
    }

    /**
     * Get the custom view from this ActionMode.
     *
     * @return The custom view.
     */
    @Override
    public final View b() {

        WeakReference weakReference = this.customView;

        return weakReference != null ? (View) weakReference.get() : null;
    }

    /**
     * Get the menu associated with this ActionMode.
     *
     * @return The menu.
     */
    @Override
    public final Menu c() {
        return this.menu;
    }

    /**
     * Get the MenuInflater associated with this ActionMode.
     *
     * @return The MenuInflater.
     */
    @Override
    public final MenuInflater d() {
        return new l.k_2(this.context);
    }

    @Override
    public final CharSequence e() {
        return this.owner.f.getSubtitle();
    }

    @Override
    public final CharSequence f() {
        return this.owner.f.getTitle();
    }

    /**
     * Invalidate the ActionMode.
     */
    @Override
    public final void g() {

        // A mode that is no longer the owner's current one skips invalidation.
        if (this.owner.i != this) return;

        m.o_2 menu = this.menu;
        // w and v bracket the callback. The finally block makes v run even if the callback throws.
        menu.w();

        try {
            this.callback.a(this, menu);
        } finally {
            menu.v();
        }
    }

    /**
     * Handle a menu item selection.
     *
     * @param menu The menu that was invoked.
     * @param item The menu item that was invoked.
     * @return True if the menu item was handled.
     */
    @Override
    public final boolean h(m.o_2 menu, MenuItem item) {
        l.b_2 callback = this.callback;
        // After finish the callback is null, so selections are reported unhandled.
        return callback != null && callback.b(this, item);
    }

    /**
     * Whether the context view's title is optional.
     *
     * @return The context view's flag.
     */
    @Override
    public final boolean i() {
        return this.owner.f.M;
    }

    /**
     * Set the custom view for this ActionMode.
     *
     * @param view The view to use as the custom view.
     */
    @Override
    public final void j(View view) {
        this.owner.f.setCustomView(view);
        // Only a weak reference is kept, so b() returns null once the view has been collected.
        this.customView = new WeakReference(view);
    }

    /**
     * Invalidates the mode and updates the context view's menu, if any.
     *
     * @param menuBuilder The menu that was changed.
     */
    @Override
    public final void k(m.o_2 menuBuilder) {

        // This is skipped once the mode has finished and its callback is null.
        if (this.callback == null) return;

        g();

        n.o_2 popup = this.owner.f.x;

        if (popup == null) return;

        popup.n();
    }

    /**
     * Set the subtitle for this ActionMode.
     *
     * @param resId The resource ID of the subtitle string.
     */
    @Override
    public final void l(int resId) {
        // The resource is resolved with owner.a's resources, then set through the CharSequence
        // overload.
        m(this.owner.a.getResources().getString(resId));
    }

    /**
     * Set the subtitle for this ActionMode.
     *
     * @param subtitle The subtitle string.
     */
    @Override
    public final void m(CharSequence subtitle) {
        this.owner.f.setSubtitle(subtitle);
    }

    /**
     * Set the title for this ActionMode.
     *
     * @param resId The resource ID of the title string.
     */
    @Override
    public final void n(int resId) {
        o(this.owner.a.getResources().getString(resId));
    }

    /**
     * Set the title for this ActionMode.
     *
     * @param title The title string.
     */
    @Override
    public final void o(CharSequence title) {
        this.owner.f.setTitle(title);
    }

    /**
     * Set the title optional for this ActionMode.
     *
     * @param titleOptional The title optional value.
     */
    @Override
    public final void p(boolean titleOptional) {
        // The flag is stored on this mode as well as on the context view.
        this.v = titleOptional;
        this.owner.f.setTitleOptional(titleOptional);
    }
}
