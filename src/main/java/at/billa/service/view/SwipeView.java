/*
 * A horizontal slide-out control made of an icon with a badge, plus a label strip whose width can
 * be dragged or animated open and closed. Tapping it opens the configured route, going through
 * login first when the config requires it. setConfig applies the config and adds a pre-draw
 * listener that measures the label, fixes the widths and records the largest widths seen, which
 * later bound dragging and the open animation. Receivers on the event bus re-apply the config when
 * the login state changes or the config's task message arrives. They are removed on detach and
 * registered again through setConfig on attach.
 */
package at.billa.service.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import at.billa.service.config.ISwipeViewConfig;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.utils.RouterConfig;

import bg.billa.app.R;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.readystatesoftware.viewbadger.BadgeView;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;

public class SwipeView extends FrameLayout {

    /**
     * The badge is attached to this container in addBadge, so it must be injected before addBadge
     * runs.
     */
    @InjectView(id = R.id.view_swipe_root_container)
    private LinearLayout rootContainer;
    /**
     * Created in code rather than injected; its width is part of every computed outer width.
     */
    private BadgeView badgeView;
    @InjectView(id = R.id.view_swipe_icon_container)
    private FrameLayout imageContainer;
    @InjectView(id = R.id.view_swipe_tv_label)
    private TextView label;

    @InjectView(id = R.id.view_swipe_animation_iv)
    private ImageView animationView;
    @InjectView(id = R.id.view_swipe_animation_container)
    private FrameLayout animationContainer;
    @InjectView(id = R.id.view_swipe_iv_icon)
    private ImageView icon;


    /**
     * Stays -1 until the first complete pre-draw pass; after that it holds the widest outer width
     * measured, which a drag to the right cannot exceed.
     */
    private int maxWidth = -1;
    /**
     * Widest strip width measured so far; getOpenAnimation animates up to this value.
     */
    private int maxWidthAnimationContainer = -1;
    private ISwipeViewConfig config;
    private Context context;
    /**
     * Toggled by onPause/onResume; while true, the login receiver keeps a pending route instead of
     * opening it.
     */
    private boolean paused = false;
    /**
     * Cleared the first time the intro animation starts, so the intro plays at most once per
     * instance even though the listener is added again on every setConfig.
     */
    private boolean runAnimation = true;
    /**
     * Its token is handed to config.setBadge; setConfig cancels it and makes a new one on each
     * call.
     */
    private CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
    /**
     * Set by the last ACTION_MOVE; runFinishAnimation uses it to pick open, close or nothing.
     */
    private DIRECTION currentDirection = DIRECTION.UNDEFINED;
    /**
     * Example: label laid out at 100 px but 140 px unconstrained gives a strip of 140; with a 48
     * px icon container and a 20 px badge the outer width becomes 208. The listener removes itself
     * only once all three widths are non-zero, so it retries on each pre-draw until layout has
     * happened, and it always returns true so drawing goes on.
     */
    private ViewTreeObserver.OnPreDrawListener viewTreeSetup = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            if (label.getWidth() != 0 && animationContainer.getWidth() != 0 && getWidth() != 0) {
                // Measures the label without constraints to get the full width its text needs.
                label.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                animationContainer.getLayoutParams().width =  label.getWidth() > label.getMeasuredWidth() ?
                        label.getWidth() : label.getMeasuredWidth();

                maxWidthAnimationContainer = animationContainer.getLayoutParams().width > maxWidthAnimationContainer ?
                        animationContainer.getLayoutParams().width : maxWidthAnimationContainer;

                getLayoutParams().width = animationContainer.getLayoutParams().width + imageContainer.getWidth() + badgeView.getWidth();

                maxWidth = getLayoutParams().width > maxWidth ? getLayoutParams().width : maxWidth;
                getViewTreeObserver().removeOnPreDrawListener(this);

                // The intro collapses the strip to zero after a one-second delay.
                if (runAnimation && config != null && config.isAnimatIn()) {
                    runAnimation = false;
                    getCloseAnimation(1000).start();

                }
                // The view starts INVISIBLE and is shown only after the widths have been fixed.
                setVisibility(View.VISIBLE);
                invalidate();
            }
            return true;
        }
    };


    /**
     * Registered under the config's task message; it simply re-applies the current config.
     */
    private EventReceiver<?> eventReceiver = new EventReceiver<Object>() {
        @Override
        public void onEvent(String name, Object data) {
            setConfig(config);

        }
    };

    /**
     * Route held back while the user goes through login; the login receiver opens it afterwards.
     */
    private String route;

    /**
     * Widths go back to WRAP_CONTENT so the next pre-draw pass measures the new content from
     * scratch. If the view is not paused, a pending route is opened only when the user is now
     * logged in, and is then dropped whether or not it was opened.
     */
    private EventReceiver<?> loginReceiver = new EventReceiver<Object>() {
        @Override
        public void onEvent(String name, Object data) {
            restoreDefaults();
            setConfig(config);
            if (route != null && !paused) {
                if (LoginHelper.getInstance(getContext()).isLogIn()) {
                    RouterConfig.getInstance().open(context, route);
                }
                route = null;
            }

        }
    };



    public SwipeView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor runs init and then postInit, so attribute backgrounds are
     * applied after the layout has been inflated and injected.
     */
    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        postInit(attrs);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setVisibility(View.INVISIBLE);
        init();
        postInit(attrs);
    }

    private void restoreDefaults() {
        animationContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        label.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Order matters: inflation must come before injection, because the injected views come from
     * the inflated layout, and addBadge needs rootContainer to be injected already.
     */
    private void init() {
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.slideout_layout, this, true);
        Injector.inject(this, this);
        // The description given to this view is copied onto the icon container; the badge text is
        // appended later in setContentDescription.
        CharSequence contentDescription = getContentDescription();
        imageContainer.setContentDescription(contentDescription);
        addBadge();
        setVisibility(View.INVISIBLE);

        // Only confirmed single taps open the route; other touches fall through to the drag
        // handling in onTouchEvent.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                openRoute();
                return true;
            }
        });
    }

    /**
     * Animates the strip from its current measured width up to maxWidthAnimationContainer over 500
     * ms, for example from 30 to 140, after the given delay.
     */
    private ValueAnimator getOpenAnimation(long delay) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(animationContainer.getMeasuredWidth(), maxWidthAnimationContainer);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                setWidth(val);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setStartDelay(delay);
        return valueAnimator;
    }

    /**
     * Same as the open animation but ends at zero width, which hides the strip and leaves the icon
     * and badge.
     */
    public ValueAnimator getCloseAnimation(long delay) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(animationContainer.getMeasuredWidth(), 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                setWidth(val);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setStartDelay(delay);
        return valueAnimator;
    }

    /**
     * The outer width tracks the strip plus the icon container and the badge on every animation
     * frame, as the pre-draw pass computes it.
     */
    private void setWidth(int width) {
        ViewGroup.LayoutParams layoutParams = animationContainer.getLayoutParams();
        layoutParams.width = width;
        // setLayoutParams triggers a new layout of the strip; the outer width is written into its
        // params directly.
        animationContainer.setLayoutParams(layoutParams);
        getLayoutParams().width = layoutParams.width + imageContainer.getWidth() + badgeView.getWidth();
    }

    /**
     * Requires setConfig to have been called. When login is required and the user is not logged
     * in, the target is stored in route and the login screen opens instead.
     */
    private void openRoute() {
        if (config.isLoginOnly() && !LoginHelper.getInstance(getContext()).isLogIn()) {
            route = config.getRoutingUrl();
            RouterConfig.getInstance().open(context, "inapp/login");
            return;
        }
        RouterConfig.getInstance().open(context, config.getRoutingUrl());
    }

    /**
     * Only views inflated with attributes get these backgrounds, and a later setConfig with RED or
     * WHITE replaces them.
     */
    private void postInit(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeView);
            Drawable imageBackground = attributes.getDrawable(R.styleable.SwipeView_swipeIconBackground);
            imageContainer.setBackground(imageBackground);

            Drawable animationBackground = attributes.getDrawable(R.styleable.SwipeView_swipeAnimationBackground);
            animationView.setBackground(animationBackground);
            attributes.recycle();
        }
    }


    /**
     * Non-focusable, so it does not take focus away from the icon container.
     */
    private void addBadge() {
        badgeView = new BadgeView(getContext(), rootContainer);
        badgeView.setFocusable(false);
        badgeView.setFocusableInTouchMode(false);

        badgeView.setTextColor(Color.WHITE);
        badgeView.setBadgeBackgroundColor(Color.RED);
        badgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
    }

    /**
     * Each call replaces the config, restarts the badge load, re-registers the receivers and
     * schedules a new measuring pass. It runs again on attach and from both receivers.
     */
    public void setConfig(final ISwipeViewConfig config) {
        this.config = config;


        // A lock image replaces the badge text while the route needs a login the user does not
        // have.
        if (config.isLoginOnly() && !LoginHelper.getInstance(getContext()).isLogIn()) {
            badgeView.setBackground(null);
            badgeView.setText(null);
            badgeView.setBackgroundResource(R.drawable.icon_lock);
            badgeView.show();

        }

        // The token given to the previous setBadge call is cancelled and a fresh source is used
        // for this one.
        if (!cancellationTokenSource.isCancellationRequested()) {
            cancellationTokenSource.cancel();
            cancellationTokenSource = new CancellationTokenSource();
        }

        // When the badge task succeeds, the icon's content description becomes the label followed
        // by the badge text.
        config.setBadge(cancellationTokenSource.getToken(), badgeView).onSuccess(new Continuation<BadgeView, Void>() {
            @Override
            public Void then(Task<BadgeView> task) throws Exception {

                if (task != null) {
                    setContentDescription(task, config);
                }

                return null;
            }
        });

        // Unregistering first keeps the receiver from being added twice, since setConfig runs many
        // times.
        EventBus.unregisterReceiver(loginReceiver);
        EventBus.registerReceiver(loginReceiver, "MESSAGE_LOGIN_STATE_CHANGED");

        // Only RED and WHITE change the backgrounds; any other value keeps the current ones.
        switch (config.getBackgroundColor()) {
            case RED:
                setRed();
                break;
            case WHITE:
                setWhite();
                break;
        }

        config.setIcon(icon);
        label.setText(config.getLabel());

        // A label containing "<b>" is parsed as HTML so the bold markup renders; otherwise it is
        // shown as plain text.
        if (config.getLabel().toString().contains("<b>")) {
            Spanned fromHtml = Html.fromHtml("" + config.getLabel());
            label.setText(fromHtml);
        }

        label.setTextColor(config.getTextColor());

        // A receiver is registered only when the config names a non-empty task message.
        if (!TextUtils.isEmpty(config.getTaskMessage())) {

            EventBus.unregisterReceiver(eventReceiver);
            EventBus.registerReceiver(eventReceiver, config.getTaskMessage());
        }
        requestLayout();
        // The label width is reset so the pre-draw pass measures the new text, not the width fixed
        // by an earlier pass.
        label.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        label.requestLayout();
        label.invalidate();
        setupViewTreeObserver();
    }

    private void setContentDescription(Task<BadgeView> task, ISwipeViewConfig config) {
        String badgeText = task.getResult().getText().toString();
        imageContainer.setContentDescription(config.getLabel() + " " + badgeText);
    }


    private void setupViewTreeObserver() {
        getViewTreeObserver().addOnPreDrawListener(viewTreeSetup);
    }

    /**
     * The host screen has to forward its lifecycle here; nothing in the view sets this on its own.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the receivers that onDetachedFromWindow removed, but only when a config has
        // already been set.
        if (config != null) setConfig(config);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Receivers leave the bus with the view; onAttachedToWindow registers them again.
        EventBus.unregisterReceiver(loginReceiver);
        EventBus.unregisterReceiver(eventReceiver);
    }

    private void setWhite() {
        imageContainer.setBackgroundResource(R.drawable.start_swipe_bg_white_grey);
        animationView.setBackgroundResource(R.drawable.swipe_bg_white_grey);
    }

    private void setRed() {
        imageContainer.setBackgroundResource(R.drawable.start_swipe_bg_red);
        animationView.setBackgroundResource(R.drawable.swipe_bg_red);
    }


    private GestureDetector gestureDetector;

    /**
     * Pointer whose x coordinate drives the drag; it is switched when that pointer lifts.
     */
    private int mActivePointerId;

    private float mLastTouchX;


    /**
     * The gesture detector sees every event first; when it consumes one, as a confirmed tap does,
     * the drag logic is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                mLastTouchX = MotionEventCompat.getX(ev, pointerIndex);
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }

            // Lifting the finger completes the motion in the last dragged direction; if the last
            // move did not change x, no animation runs.
            case MotionEvent.ACTION_UP:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                runFinishAnimation();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);

                // Example: last x 200 and current x 215 give deltaX 15, so the strip and the outer
                // view both grow by 15.
                float deltaX = x - mLastTouchX;

                if (deltaX > 0) {
                    currentDirection = DIRECTION.RIGHT;
                } else if (deltaX < 0) {
                    currentDirection = DIRECTION.LEFT;
                } else {
                    currentDirection = DIRECTION.UNDEFINED;
                }

                // Do not grow beyond the widest measured size
                if (getWidth() >= maxWidth && deltaX > 0) {
                    deltaX = 0;
                }
                ViewGroup.LayoutParams layoutParams = animationContainer.getLayoutParams();
                layoutParams.width += (int) deltaX;

                // When the strip reaches zero it is clamped there, and the outer width is not
                // reduced further.
                if (animationContainer.getLayoutParams().width <= 0) {
                    animationContainer.getLayoutParams().width = 0;
                } else {
                    getLayoutParams().width += (int) deltaX;
                }
                requestLayout();
                mLastTouchX = x;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                runFinishAnimation();
                break;
            }

            // When the active pointer lifts, tracking moves to the other of the first two
            // pointers, and the last x is reset to that pointer's x so the next delta does not
            // jump.
            case MotionEvent.ACTION_POINTER_UP: {

                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

                // The active pointer went up, continue tracking with another one
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
            // Returning false for other actions leaves those events to the parent.
            default:
                return false;
        }

        return true;
    }

    /**
     * Plays with no delay; with UNDEFINED the strip stays at its dragged width.
     */
    private void runFinishAnimation() {
        switch (currentDirection) {
            case LEFT:
                getCloseAnimation(0).start();
                break;
            case RIGHT:
                getOpenAnimation(0).start();
                break;
        }
    }

    private enum DIRECTION {
        LEFT, RIGHT, UNDEFINED

    }
}
