/*
 * Shows the flyer either in a WebView or as a paged image gallery, depending on whether Config
 * supplies a flyer URL. With a URL the page loads in the WebView and the pager is hidden. Without
 * one, flyer pages are fetched through GetCmsContentTask and handed to setAdapter on the UI
 * thread, which fills the ViewPager and keeps a page counter. The mode flag set in onCreateView is
 * reused by onResume to configure a FlyerActivity toolbar, where pager mode adds an icon that puts
 * the current page on the shopping list via RouterConfig.
 */
package at.billa.service.fragment.flyer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.activity.FlyerActivity;
import at.billa.service.cms.flyer.model.Flyer;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.config.Config;
import at.billa.service.domain.shoppinglist.model.ShoppingListAddable;
import at.billa.service.fragment.TrackingFragment;
import at.billa.service.utils.RouterConfig;
import at.billa.service.utils.Tracker;
import at.billa.service.view.SearchHandler;
import at.billa.service.view.adapter.FlyerPagerAdapter;
import at.billa.service.view.animation.CustomViewPagerTransformer;
import at.billa.service.webservices.ultis.CollectionUtils;

import bg.billa.app.R;

import bolts.Task;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;
import org.droidparts.util.ui.ViewUtils;

public class FlyerFragment extends TrackingFragment {

    @InjectView(id = R.id.fragment_flyer_vp_pager)
    private ViewPager pager;

    /**
     * Created on the first data delivery, reused afterwards, and cleared and dropped in
     * onDestroyView.
     */
    private FlyerPagerAdapter flyerPagerAdapter;

    @InjectView(id = R.id.fragment_flyer_tx_name)
    private TextView txInfo;

    /**
     * Kept so the shopping-list entry can look up the image URL of the page it was created for.
     */
    private List<Flyer> flyerImages;

    private ViewPager.OnPageChangeListener mPageChangeListener;

    @InjectView(id = R.id.flyer_webview)
    private WebView webView;

    private boolean isWebView = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.i("XXX:Created View");
        View root = inflater.inflate(R.layout.fragment_flyer, container, false);
        Injector.inject(root, this);

        // updateFlyer uses the injected pager and WebView, so it must run after injection; its
        // result selects the toolbar mode.
        isWebView = updateFlyer();
        setupToolbar(isWebView);
        pager.setPageTransformer(false, new CustomViewPagerTransformer(CustomViewPagerTransformer.TransformType.DEPTH));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar setup is repeated on each resume with the mode stored in isWebView.
        setupToolbar(isWebView);
    }

    @Override
    public void onTrackPageView() {
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("Flugblatt", "Flugblatt");

    }

    private void setupToolbar(Boolean isWebView) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FlyerActivity) {
            FlyerActivity flyerActivity = (FlyerActivity) activity;
            TextView title = ViewUtils.findViewById(flyerActivity.getToolbar(), R.id.toolbar_flyer_tv_title);
            title.setText(R.string.quickbar_flyer);
            ImageView iv = ViewUtils.findViewById(flyerActivity.getToolbar(), R.id.toolbar_flyer_iv_offers);
            // In web mode the shopping-list icon is hidden, since there is no current pager page
            // to add.
            if (isWebView) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setImageResource(R.drawable.shopping_list);
                iv.setOnClickListener(v -> addToShoppingList());
            }
            SearchHandler searchHandler = flyerActivity.getSearchHandler();
            if (searchHandler != null) searchHandler.setBarVisibility(View.GONE);
        }
    }

    private boolean updateFlyer() {
        Config config = new Config(getContext());
        String url = config.getFlyerUrl();
        L.i("XXX:" + url);
        if (url == null) {
            GetCmsContentTask getCmsContentTask = new GetCmsContentTask(getContext(), null);
            getCmsContentTask.setupFlyer()
                    .continueWithTask(task -> {
                        List<Flyer> flyer = task.getResult();
                        setAdapter(flyer);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
            // false means pager mode; the pager stays visible and is filled once the asynchronous
            // fetch completes.
            return false;
        } else {
            pager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // JavaScript is enabled before loadUrl so the flyer page's scripts run on its first
            // load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            return true;
        }

    }

    private void setAdapter(List<Flyer> data) {
        // the view may already be destroyed when the flyer data arrives
        if (pager == null) {
            return;
        }
        // An existing adapter is reused with new data, so a repeated fetch does not build a second
        // adapter.
        if (flyerPagerAdapter == null) {
            flyerPagerAdapter = new FlyerPagerAdapter(getContext(), data);
        } else {
            flyerPagerAdapter.setData(data);
        }
        flyerImages = data;
        pager.setAdapter(flyerPagerAdapter);
        flyerPagerAdapter.notifyDataSetChanged();
        // The counter starts at the first page; with five flyer pages it reads "1/5".
        txInfo.setText("1/" + data.size());
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the third of five pages shows "3/5".
                txInfo.setText((position + 1) + "/" + data.size());
            }
        };
        pager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void onDestroyView() {
        if (flyerPagerAdapter != null) {
            flyerPagerAdapter.clearMemory();
        }
        // Nulling pager makes a fetch that finishes after the view is gone return early in
        // setAdapter.
        pager = null;
        flyerPagerAdapter = null;
        super.onDestroyView();
    }

    private void addToShoppingList() {
        // The page index is captured at click time, so the entry keeps referring to that page even
        // if the user swipes on.
        final int currentFlyer = pager.getCurrentItem();
        ShoppingListAddable addable = new ShoppingListAddable() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public String getName() {
                String nameString = getResources().getString(R.string.add_flyer_to_shopping_list);
                // The name is the localized label plus the one-based page number; page index 2
                // gives the label followed by " 3".
                return nameString + " " + (currentFlyer + 1);
            }

            @Override
            public String getImageUrl() {
                // Returns null when no flyer data has loaded yet, so the entry then has no image.
                if (flyerImages != null && !CollectionUtils.isEmpty(flyerImages)) {
                    Flyer flyer = flyerImages.get(currentFlyer);
                    if (flyer != null) {
                        return flyer.getUrl();
                    }
                }
                return null;
            }
        };
        RouterConfig.getInstance().addToShoppingList(getActivity(), addable);
    }
}
