/*
 * Animates pager pages with the DEPTH effect. Pages at 0 or to the left stay in place at full
 * size, while pages between 0 and 1 fade, shrink and are held in place as the pager slides.
 */
package at.billa.service.view.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animations. DEPTH: the leaving page fades and shrinks behind the coming one.
 */
public class CustomViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;

    private final TransformType type;

    public CustomViewPagerTransformer(TransformType type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        // Any type other than DEPTH leaves the page untouched.
        if (type != TransformType.DEPTH) {
            return;
        }
        // Pages at or beyond -1 or 1 are fully off screen and are hidden. Pages between -1 and 0
        // stay opaque, unscaled and unshifted.
        if (position <= 0 || position >= 1) {
            page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // Shifting against the pager's motion keeps this page still on screen while the
            // neighbouring page moves over it.
            page.setTranslationX(page.getWidth() * -position);
            // Scale falls linearly from 1 at position 0 to 0.75 at position 1. At 0.4, it is 0.75
            // + 0.25 × 0.6 = 0.9, with alpha 0.6.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
