// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe; not served by any registry): only the members this app calls.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout whose LAST child is the surface and whose other children lie under it. A child
 * registered with {@link #addDrag} for an edge is revealed by dragging the surface away from that
 * edge: {@code DragEdge.Left} views appear on the left when the surface is dragged to the right,
 * {@code DragEdge.Right} views on the right when it is dragged to the left.
 * <ul>
 * <li>{@link ShowMode#PullOut}: the revealed view slides in together with the surface.</li>
 * <li>{@link ShowMode#LayDown}: the revealed view stays put under the surface.</li>
 * </ul>
 * A horizontal drag of more than a quarter of the revealed view's width (or a fling) opens the
 * layout; dragging an open layout back by more than a quarter (or flinging back) closes it. A tap
 * on the surface of an open layout closes it. Listeners hear onStartOpen / onOpen / onStartClose /
 * onClose as the surface leaves and reaches its closed and open positions.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Right }

    public enum ShowMode { LayDown, PullOut }

    public enum Status { Open, Middle, Close }

    public interface SwipeListener {
        /** The surface left its closed position. */
        void onStartOpen(SwipeLayout layout);

        /** The surface reached its open position. */
        void onOpen(SwipeLayout layout);

        /** The surface left its open position. */
        void onStartClose(SwipeLayout layout);

        /** The surface reached its closed position. */
        void onClose(SwipeLayout layout);
    }

    private static final int ANIMATION_MS = 200;

    private final Map<DragEdge, View> dragViews = new LinkedHashMap<>();
    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;

    /** Horizontal displacement of the surface: positive reveals the Left view, negative the Right view. */
    private int offset;
    private DragEdge currentEdge;
    private Status status = Status.Close;
    private DragEdge pendingOpenEdge;
    private int surfaceBaseLeft;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private int offsetAtDown;
    private Status statusAtDown;
    private DragEdge edgeAtDown;
    private boolean dragging;
    private boolean gestureRejected;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    // ---- configuration ----

    /** Registers child (a direct child, not the surface) as the view revealed at edge. Calling it again with the same view is harmless. */
    public void addDrag(DragEdge edge, View child) {
        if (edge == null || child == null) {
            throw new IllegalArgumentException("addDrag needs an edge and a view");
        }
        if (child.getParent() == null) {
            addView(child, 0);
        } else if (child.getParent() != this) {
            throw new IllegalArgumentException("addDrag: the view must be a direct child of the SwipeLayout");
        }
        for (Map.Entry<DragEdge, View> entry : new ArrayList<>(dragViews.entrySet())) {
            if (entry.getValue() == child && entry.getKey() != edge) {
                dragViews.remove(entry.getKey());
            }
        }
        View previous = dragViews.put(edge, child);
        if (previous != child) {
            requestLayout();
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            dragging = false;
        }
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setShowMode(ShowMode mode) {
        if (mode != null && mode != showMode) {
            showMode = mode;
            positionChildren();
            invalidate();
        }
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    /** The edge that is (or was last) revealed; before any swipe, the first edge added. */
    public DragEdge getDragEdge() {
        if (currentEdge != null) {
            return currentEdge;
        }
        return dragViews.isEmpty() ? null : dragViews.keySet().iterator().next();
    }

    public Status getOpenStatus() {
        return status;
    }

    /** The top child that the user drags (the last child), or null when empty. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    // ---- programmatic open / close ----

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        open(smooth, getDragEdge());
    }

    /**
     * Opens towards edge. When the layout is not measured yet, or no view is registered for edge
     * yet, the opening is applied on the next layout (if by then a view is registered for edge).
     */
    public void open(boolean smooth, DragEdge edge) {
        if (edge == null) {
            return;
        }
        int width = revealWidth(edge);
        if (width <= 0 || getSurfaceView() == null) {
            pendingOpenEdge = edge;
            requestLayout();
            return;
        }
        pendingOpenEdge = null;
        slideTo(edge == DragEdge.Left ? width : -width, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        pendingOpenEdge = null;
        slideTo(0, smooth);
    }

    // ---- layout ----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surfaceBaseLeft = surface.getLeft();
        int target = offset;
        if (pendingOpenEdge != null && dragViews.containsKey(pendingOpenEdge)) {
            int width = dragViews.get(pendingOpenEdge).getMeasuredWidth();
            target = pendingOpenEdge == DragEdge.Left ? width : -width;
            pendingOpenEdge = null;
        }
        offset = clamp(offset);
        positionChildren();
        moveSurfaceTo(target);
    }

    private void positionChildren() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int width = surface.getMeasuredWidth();
        int surfaceLeft = surfaceBaseLeft + offset;
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + width, surface.getBottom());
        View leftView = dragViews.get(DragEdge.Left);
        if (leftView != null && leftView != surface) {
            int w = leftView.getMeasuredWidth();
            int l = showMode == ShowMode.PullOut ? surfaceLeft - w : surfaceBaseLeft;
            leftView.layout(l, leftView.getTop(), l + w, leftView.getBottom());
        }
        View rightView = dragViews.get(DragEdge.Right);
        if (rightView != null && rightView != surface) {
            int w = rightView.getMeasuredWidth();
            int l = showMode == ShowMode.PullOut ? surfaceLeft + width : surfaceBaseLeft + width - w;
            rightView.layout(l, rightView.getTop(), l + w, rightView.getBottom());
        }
    }

    private int revealWidth(DragEdge edge) {
        View view = edge == null ? null : dragViews.get(edge);
        return view == null || view == getSurfaceView() ? 0 : view.getMeasuredWidth();
    }

    private int clamp(int value) {
        return Math.max(-revealWidth(DragEdge.Right), Math.min(revealWidth(DragEdge.Left), value));
    }

    private Status computeStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        int full = revealWidth(offset > 0 ? DragEdge.Left : DragEdge.Right);
        return Math.abs(offset) >= full ? Status.Open : Status.Middle;
    }

    // ---- moving the surface ----

    private void slideTo(int target, boolean smooth) {
        cancelAnimation();
        target = clamp(target);
        if (!smooth || !isAttachedToWindow() || getWidth() == 0 || target == offset) {
            moveSurfaceTo(target);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> moveSurfaceTo((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /** Moves the surface (passing through the closed position when it changes side) and reports status changes. */
    private void moveSurfaceTo(int target) {
        target = clamp(target);
        if ((offset > 0 && target < 0) || (offset < 0 && target > 0)) {
            setOffset(0);
        }
        setOffset(target);
    }

    private void setOffset(int value) {
        if (value != offset) {
            offset = value;
            if (value != 0) {
                currentEdge = value > 0 ? DragEdge.Left : DragEdge.Right;
            }
            positionChildren();
            invalidate();
        }
        Status newStatus = computeStatus();
        if (newStatus == status) {
            return;
        }
        Status old = status;
        status = newStatus;
        List<SwipeListener> snapshot = new ArrayList<>(listeners);
        if (old == Status.Close) {
            for (SwipeListener l : snapshot) {
                l.onStartOpen(this);
            }
        }
        if (old == Status.Open) {
            for (SwipeListener l : snapshot) {
                l.onStartClose(this);
            }
        }
        if (newStatus == Status.Open) {
            for (SwipeListener l : snapshot) {
                l.onOpen(this);
            }
        }
        if (newStatus == Status.Close) {
            for (SwipeListener l : snapshot) {
                l.onClose(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.end();
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    private boolean canSwipe() {
        return swipeEnabled && getSurfaceView() != null && !dragViews.isEmpty();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // An open layout owns touches on its surface: a tap closes it, a drag moves it.
                return status != Status.Close && isOnSurface(ev);
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && !gestureRejected) {
                    checkStartDrag(ev);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging && !gestureRejected) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    moveSurfaceTo(offsetAtDown + Math.round(ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (dragging) {
                    settle();
                } else if (statusAtDown != Status.Close && isOnSurface(ev)) {
                    close(true);
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        if (animator != null) {
            cancelAnimation();
        }
        downX = ev.getX();
        downY = ev.getY();
        offsetAtDown = offset;
        statusAtDown = status;
        edgeAtDown = offset > 0 ? DragEdge.Left : offset < 0 ? DragEdge.Right : null;
        dragging = false;
        gestureRejected = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            if (clamp(offsetAtDown + Math.round(dx)) == offsetAtDown) {
                // Nothing to reveal in this direction: leave the gesture to others.
                gestureRejected = true;
                return;
            }
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if (Math.abs(dy) > touchSlop) {
            gestureRejected = true;
        }
    }

    /** After a drag: open or close depending on how far (and how fast) the surface moved. */
    private void settle() {
        DragEdge edge = offset > 0 ? DragEdge.Left : offset < 0 ? DragEdge.Right : null;
        if (edge == null) {
            return;
        }
        int full = revealWidth(edge);
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        boolean open;
        if (Math.abs(velocity) > minFlingVelocity) {
            open = edge == DragEdge.Left ? velocity > 0 : velocity < 0;
        } else {
            boolean wasOpenHere = statusAtDown == Status.Open && edgeAtDown == edge;
            int threshold = wasOpenHere ? full * 3 / 4 : full / 4;
            open = Math.abs(offset) > threshold;
        }
        slideTo(open ? (edge == DragEdge.Left ? full : -full) : 0, true);
    }

    private void endGesture() {
        dragging = false;
        gestureRejected = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        return x >= surface.getLeft() && x < surface.getRight() && y >= surface.getTop() && y < surface.getBottom();
    }
}
