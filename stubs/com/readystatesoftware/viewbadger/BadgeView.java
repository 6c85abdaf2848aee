// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger; not served by any registry): only the members this app calls.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label (text on a rounded background) shown over a corner of a target view.
 * <p>
 * Built with a target, the badge puts the target into a FrameLayout that takes the target's place
 * in its parent (same index, same layout params) and adds itself on top of the target, at the
 * corner given by {@link #setBadgePosition}. A later badge for the same target joins the same
 * frame. Built from XML (no target), it is an ordinary label that {@link #show()} and
 * {@link #hide()} make visible or gone where the layout put it.
 * <p>
 * A new badge is hidden until {@link #show()}. When it has no background at that point it gets a
 * rounded one in the badge colour ({@link #setBadgeBackgroundColor}); a background set with
 * setBackground/setBackgroundResource (e.g. an icon) is kept.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int DEFAULT_MARGIN_DP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DP = 8;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;
    private int badgeColor = DEFAULT_BADGE_COLOR;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.target = null;
        init(attrs == null);
    }

    /** A badge for target; it is attached over target right away when target has a parent, else on {@link #show()}. */
    public BadgeView(Context context, View target) {
        super(context, null, android.R.attr.textViewStyle);
        this.target = target;
        init(true);
        attachToTarget();
    }

    private void init(boolean applyTextStyle) {
        badgeMargin = dp(DEFAULT_MARGIN_DP);
        if (applyTextStyle) {
            setTextColor(Color.WHITE);
            setTypeface(Typeface.DEFAULT_BOLD);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        if (getPaddingLeft() == 0 && getPaddingRight() == 0 && getPaddingTop() == 0 && getPaddingBottom() == 0) {
            setPadding(dp(5), 0, dp(5), 0);
        }
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /** The view this badge sits on, or null for a badge from XML. */
    public View getTarget() {
        return target;
    }

    /** Makes the badge visible (over its target, when it has one). */
    public void show() {
        if (getBackground() == null) {
            setBackground(roundedBackground(badgeColor));
        }
        if (target != null) {
            attachToTarget();
            applyPosition();
        }
        setVisibility(View.VISIBLE);
    }

    /** Removes the badge from sight; it keeps its place, text and settings for the next show(). */
    public void hide() {
        setVisibility(View.GONE);
    }

    /** Sets the badge colour and gives the badge a rounded background in it (replacing any background). */
    public void setBadgeBackgroundColor(int color) {
        badgeColor = color;
        setBackground(roundedBackground(color));
    }

    /** One of the POSITION_ constants: the corner (or centre) of the target the badge sits on. */
    public void setBadgePosition(int position) {
        if (position < POSITION_TOP_LEFT || position > POSITION_CENTER) {
            throw new IllegalArgumentException("Unknown badge position " + position);
        }
        badgePosition = position;
        applyPosition();
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    /** Distance in pixels between the badge and the target's edges (not used for POSITION_CENTER). */
    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyPosition();
    }

    // ---- attaching to the target ----

    /** The frame that holds a target and its badges. */
    private static final class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }

    private void attachToTarget() {
        if (target == null || getParent() != null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        BadgeFrame frame;
        if (parent instanceof BadgeFrame) {
            frame = (BadgeFrame) parent;
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeViewAt(index);
            frame = new BadgeFrame(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (params != null) {
                group.addView(frame, index, params);
            } else {
                group.addView(frame, index);
            }
        }
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    private void applyPosition() {
        if (target == null || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int m = badgeMargin;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.setMargins(m, m, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.setMargins(m, 0, 0, m);
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins(0, 0, m, m);
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                params.setMargins(0, 0, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.setMargins(0, m, m, 0);
                break;
        }
        setLayoutParams(params);
    }

    private GradientDrawable roundedBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(DEFAULT_CORNER_RADIUS_DP));
        drawable.setColor(color);
        return drawable;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
