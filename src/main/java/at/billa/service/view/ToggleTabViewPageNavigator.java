/*
 * A two-tab header, whose tabs show a selector line under the active one. Colours and titles come
 * from XML attributes, and the setters can change titles, descriptions and click handlers.
 * setViewPager ties the header to a pager with exactly two pages: page changes move the selector
 * and tab clicks step the pager. setFirstTabClickListener/setSecondTabClickListener and
 * setViewPager both set the tab click listeners, so the later call replaces the earlier one's
 * handlers.
 */
package at.billa.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import bg.billa.app.R;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class ToggleTabViewPageNavigator extends LinearLayout {

    @InjectView(id = R.id.tab_view_first)
    private RelativeLayout firstTab;
    @InjectView(id = R.id.tab_view_second)
    private RelativeLayout secondTab;
    @InjectView(id = R.id.tab_view_first_title)
    private TextView firstTabTitleView;
    @InjectView(id = R.id.tab_view_second_title)
    private TextView secondTabTitleView;
    @InjectView(id = R.id.tab_view_first_selector)
    private View firstTabSelector;
    @InjectView(id = R.id.tab_view_second_selector)
    private View secondTabSelector;

    /**
     * Null until setViewPager is called; the pager click listeners check for that.
     */
    private ViewPager mViewPager;

    /**
     * These white defaults last only with the one-argument constructor; the attribute constructor
     * replaces them with 0, transparent, when the attribute is missing.
     */
    private int mTabsColor = Color.WHITE;
    private int mSeparatorColor = Color.WHITE;
    private String firstTitleTab;
    private String secondTitleTab;

    /**
     * This path reads no attributes, so the titles stay null until the setters are used.
     */
    public ToggleTabViewPageNavigator(Context context) {
        super(context);
        init();
    }

    public ToggleTabViewPageNavigator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleTabViewPageNavigator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ToggleTab, defStyle, 0);
        this.mTabsColor = attributes.getColor(R.styleable.ToggleTab_tabsColor,0);
        this.mSeparatorColor = attributes.getColor(R.styleable.ToggleTab_tabSeparatorColor,0);
        this.firstTitleTab = attributes.getString(R.styleable.ToggleTab_tabFirstTitle);
        this.secondTitleTab = attributes.getString(R.styleable.ToggleTab_tabSecondTitle);
        attributes.recycle();
        init();
    }

    /**
     * With attachToRoot true, inflate returns this view itself, so the tab colour is set on the
     * navigator.
     */
    private void init() {
        setWillNotDraw(false);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.toggle_tab_view_navigator, this, true);
        Injector.inject(this, this);
        v.setBackgroundColor(mTabsColor);
        firstTabSelector.setBackgroundColor(mSeparatorColor);
        secondTabSelector.setBackgroundColor(mSeparatorColor);

        firstTabTitleView.setText(firstTitleTab);
        secondTabTitleView.setText(secondTitleTab);

    }


    public void setFirstTitle(String titel) {
        setTitel(firstTabTitleView, titel);
    }

    public void setSecondTitle(String titel) {
        setTitel(secondTabTitleView, titel);
    }

    public void setFirstTabClickListener(View.OnClickListener clickListener) {
        setClickListener(firstTab, clickListener);
    }

    public void setSecondTabClickListener(View.OnClickListener clickListener) {
        setClickListener(secondTab, clickListener);
    }

    /**
     * The null check covers views that injection did not find in the inflated layout.
     */
    private void setTitel(TextView title, String titel) {
        if (title != null) {
            title.setText(titel);
        }
    }


    /**
     * Wrapping makes the selector follow the clicked tab before the caller's listener runs.
     */
    private void setClickListener(View tab, OnClickListener clickListener) {
        if (tab != null) {
            tab.setOnClickListener(new OnClickWrapper(clickListener));
        }
    }


    public void setFirstTabContentDescription(String description) {
        firstTabTitleView.setContentDescription(description);
    }

    public void setSecondTabContentDescription(String description) {
        secondTabTitleView.setContentDescription(description);
    }

    /**
     * Throws RuntimeException when the pager has no adapter or its adapter does not hold exactly
     * two pages, so the adapter must be set first.
     */
    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
        if (this.mViewPager.getAdapter() == null) {
            throw new RuntimeException("ViewPager must have Adapter before use this component");
        }
        if(mViewPager.getAdapter().getCount()!=2){
            throw new RuntimeException("ViewPager must to contain 2 elements");
        }
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        firstTabSelector.setVisibility(View.VISIBLE);
                        secondTabSelector.setVisibility(View.GONE);
                        break;
                    case 1:
                        firstTabSelector.setVisibility(View.GONE);
                        secondTabSelector.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        firstTab.setOnClickListener(viewPagerFirstTabListener);
        secondTab.setOnClickListener(viewPagerSecondTabListener);

    }

    /**
     * Steps back one page, which from page 1 selects page 0.
     */
    private OnClickListener viewPagerFirstTabListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mViewPager != null) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        }
    };

    /**
     * Steps forward one page, which from page 0 selects page 1.
     */
    private OnClickListener viewPagerSecondTabListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        }
    };


    // Updates the selector indicators before delegating the click
    private final class OnClickWrapper implements OnClickListener {
        private OnClickListener listener;

        OnClickWrapper(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The selector changes even if the wrapped listener does not change the page.
            if (view == firstTab) {
                firstTabSelector.setVisibility(View.VISIBLE);
                secondTabSelector.setVisibility(View.GONE);
            } else if (view == secondTab) {
                firstTabSelector.setVisibility(View.GONE);
                secondTabSelector.setVisibility(View.VISIBLE);
            }
            listener.onClick(view);
        }
    }

}
