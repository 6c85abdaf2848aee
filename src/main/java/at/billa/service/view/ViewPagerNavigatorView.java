/*
 * Shows a page counter ("current / total") between previous and next arrows for a ViewPager. Every
 * constructor reads the tint colour and text appearance, then init inflates the layout, injects
 * the child views and wires the arrows to move the stored pager by one page. setViewPager stores
 * the pager, writes the first counter values, applies the text appearance and registers a scroll
 * listener. That listener keeps the counter current and greys out and disables the arrow at either
 * end.
 */
package at.billa.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import at.billa.service.utils.VersionUtils;

import bg.billa.app.R;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class ViewPagerNavigatorView extends FrameLayout {

    /**
     * Tint for enabled arrows and counter text. It is applied only inside onPageScrolled; a
     * disabled arrow is filtered with Color.GRAY instead.
     */
    private int mColorArrowAvailable;
    private int mViewPagerTextAppearance;
    private ViewPager mViewPager;

    @InjectView(id = R.id.view_pager_divide)
    private TextView mPagerDivide;

    @InjectView(id = R.id.view_pager_size)
    private TextView mPagerSize;

    @InjectView(id = R.id.view_pager_current_page)
    private TextView mCurrentPage;

    @InjectView(id = R.id.viewpager_media_next)
    private LinearLayout mNext;

    @InjectView(id = R.id.viewpager_media_next_image)
    private ImageView mNextImage;

    @InjectView(id = R.id.viewpager_media_previous)
    private LinearLayout mPrevious;

    @InjectView(id = R.id.viewpager_media_previous_image)
    private ImageView mPreviousImage;

    public ViewPagerNavigatorView(Context context, ViewPager viewPager) {
        super(context);
        initAttrsValues(context, null);
        init();
        // The pager is stored after init, which works because the arrow listeners read mViewPager
        // only when clicked. No page change listener is added here, so the counter and arrow
        // states stay unset unless setViewPager is also called.
        mViewPager = viewPager;
    }

    public ViewPagerNavigatorView(Context context) {
        super(context);
        initAttrsValues(context, null);
        init();
    }

    public ViewPagerNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrsValues(context, attrs);
        init();
    }

    /**
     * Reads the arrow and counter colour, default black, and the counter's text appearance style,
     * default TextAppearance_Small. The array must be recycled after reading.
     */
    private void initAttrsValues(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, at.billa.service.R.styleable.PagerNavigator);
        mColorArrowAvailable = attributes.getColor(at.billa.service.R.styleable.PagerNavigator_pagerTintColor, Color.BLACK);
        mViewPagerTextAppearance = attributes.getResourceId(at.billa.service.R.styleable.PagerNavigator_pagerTextAppearance, R.style.TextAppearance_Small);
        attributes.recycle();
    }

    public ViewPagerNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrsValues(context, attrs);
        init();
    }

    /**
     * Needs the inflated children (any constructor provides them) and a pager that already has an
     * adapter. itemsCount is taken as given and not read from the adapter. currentItem is
     * zero-based, so 0 shows "1". Each call adds one more listener and never removes earlier ones.
     */
    public void setViewPager(final ViewPager viewPager, final int itemsCount, final int currentItem) {
        mViewPager = viewPager;

        if (mViewPager.getAdapter() == null) {
            throw new RuntimeException("ViewPager must have Adapter before use this component");
        }

        // These first values keep the text appearance colour until the first scroll callback
        // applies mColorArrowAvailable.
        mPagerSize.setText(String.valueOf(itemsCount));
        mCurrentPage.setText(String.valueOf(currentItem + 1));

        VersionUtils.setTextAppearance(mPagerSize, mViewPagerTextAppearance);
        VersionUtils.setTextAppearance(mPagerDivide, mViewPagerTextAppearance);
        VersionUtils.setTextAppearance(mCurrentPage, mViewPagerTextAppearance);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page. While swiping forward from index 2, the
                // counter keeps showing 3 until index 3 fully settles.
                mCurrentPage.setText(String.valueOf(position + 1));
                if (itemsCount > 0) {
                    mPagerSize.setTextColor(mColorArrowAvailable);
                    mPagerDivide.setTextColor(mColorArrowAvailable);
                    mCurrentPage.setTextColor(mColorArrowAvailable);
                    // The three checks run in order and a later match overrides an earlier one.
                    // With itemsCount 5: position 0 greys previous; 1 to 3 enable both arrows; 4
                    // passes the middle check and then the last one, which greys next.
                    if (position == 0) {
                        mPreviousImage.setColorFilter(Color.GRAY);
                        mPrevious.setClickable(false);
                        mNextImage.setColorFilter(mColorArrowAvailable);
                        mNext.setClickable(true);
                    }
                    if (position > 0 && position < itemsCount) {
                        mPreviousImage.setColorFilter(mColorArrowAvailable);
                        mPrevious.setClickable(true);
                        mNextImage.setColorFilter(mColorArrowAvailable);
                        mNext.setClickable(true);
                    }
                    if (position == itemsCount - 1) {
                        mNextImage.setColorFilter(Color.GRAY);
                        mNext.setClickable(false);
                        mPreviousImage.setColorFilter(mColorArrowAvailable);
                        mPrevious.setClickable(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }


    private void init() {
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_view_pager_navigator, this, true);
        Injector.inject(this, this);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until a pager is stored (setViewPager or the pager constructor).
                if (mViewPager != null) {
                    // The step is relative to the pager's own current item, not to the number
                    // shown in the counter.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
    }
}
