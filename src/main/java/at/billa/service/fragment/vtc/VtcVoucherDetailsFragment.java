/*
 * Shows every voucher as a swipeable page, opening at the position passed to newInstance, with the
 * member's club card image and code drawn above it. onCreateView injects the views, prepares the
 * loader callback and reads the start position, and onAttach supplies the host activity whose
 * toolbar icon is used. onResume sends users who are not logged in to the overview; otherwise it
 * raises screen brightness and reloads vouchers, and onPause restores brightness. Each finished
 * load flattens all sections into one list, jumps to the start position only on the first load,
 * and then fills in the card data.
 */
package at.billa.service.fragment.vtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.IndexedMap;
import at.billa.service.view.ViewPagerNavigatorView;
import at.billa.service.view.adapter.VoucherPagerAdapter;

import bg.billa.app.R;

import java.util.List;
import java.util.Map;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.ui.ViewUtils;

import solid.collectors.ToArrayList;
import solid.stream.Stream;

/**
 * Displays the details Screen of coupons
 */
public class VtcVoucherDetailsFragment extends VtcVouchersFragment {

    /**
     * Argument key under which newInstance stores the start page and onCreateView reads it back.
     */
    private static final String VOUCHER_POSITION = "VOUCHER_POSITION";
    @InjectView(id = R.id.vouchers_view_pager)
    private ViewPager mVouchersViewPager;
    @InjectView(id = R.id.viewpager_navigator)
    private ViewPagerNavigatorView mVouchersViewPagerNavigator;
    @InjectView(id = R.id.fragment_vtc_card_iv_card)
    private ImageView clubCardView;
    @InjectView(id = R.id.fragment_vtc_card_tv_number)
    private TextView clubCardTextView;
    @InjectView(id = R.id.fragment_vtc_card_pb_progress)
    private ProgressBar progressBar;

    /**
     * Injected from this fragment's layout first, then replaced in onCreateView by the icon inside
     * the host's toolbar when the host is a NavigationContainer.
     */
    @InjectView(id = R.id.toolbar_vtc_iv_info_icon)
    private ImageView ivInfo;

    private NavigationContainer navigationContainer;
    /**
     * Start page still to be applied; -1 means none is pending, and onLoadFinished sets it back to
     * -1 once it has used it.
     */
    private int mCurrentPosition = -1;

    /**
     * The position is an index into the flat voucher list built in onLoadFinished, so it counts
     * across all sections and not within one section.
     */
    public static Fragment newInstance(int position) {
        Fragment vouchersFragment = new VtcVoucherDetailsFragment();
        Bundle args = new Bundle(1);
        args.putInt(VOUCHER_POSITION, position);
        vouchersFragment.setArguments(args);
        return vouchersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_details, container, false);
        // Injection must come before any use of the annotated view fields below.
        Injector.inject(view, this);

        // The callback has to exist before onResume passes mCallback to restartLoader.
        setCallback();

        mCurrentPosition = getArguments().getInt(VOUCHER_POSITION);
        mVouchersViewPager.setAdapter(new VoucherPagerAdapter(getActivity()));

        // onAttach runs before onCreateView, so navigationContainer is already set here when the
        // host implements NavigationContainer.
        if (navigationContainer != null) {
            ivInfo = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_vtc_iv_info_icon);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationContainer) {
            navigationContainer = (NavigationContainer) context;
        }
    }

    /**
     * Tints the info drawable white with SRC_ATOP, which keeps the icon's own transparency, and
     * keeps the toolbar icon hidden on this screen.
     */
    @Override
    public void setToolbarInfoIcon() {

        Drawable infoIcon = ContextCompat.getDrawable(getContext(), R.drawable.info);

        if (infoIcon != null) {
            infoIcon.setColorFilter(
                    new PorterDuffColorFilter(Color.WHITE,
                            PorterDuff.Mode.SRC_ATOP));
        }

        if (ivInfo != null) {
            ivInfo.setVisibility(View.GONE);
            ivInfo.setImageDrawable(infoIcon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user who is not logged in gets the overview instead, and the return skips the
        // brightness change and the voucher load.
        if (!LoginHelper.getInstance(getActivity()).isLogIn()) {
            if (getActivity() instanceof NavigationContainer) {
                ((NavigationContainer) getActivity()).replaceContent(new VtcOverviewFragment());
            } else {
                getParentFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new VtcOverviewFragment()).commit();
            }
            return;
        }

        maxScreenBrightness();

        // restartLoader drops any earlier loader with id 0 and forceLoad starts loading at once,
        // so each resume shows current vouchers.
        getLoaderManager().restartLoader(0, null, mCallback).forceLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with maxScreenBrightness in onResume so the raised brightness lasts only while
        // this screen is showing.
        restoreScreenBrightness();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationContainer = null;
        if (ivInfo != null) {
            ivInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoadFinished(IndexedMap<String, List<Voucher>> data) {
        // Joins the sections in the map's iteration order; for example sections A=[v1,v2] and
        // B=[v3] give [v1,v2,v3], so position 2 opens v3.
        List<Voucher> vouchers = Stream.stream(data.entrySet()).flatMap(Map.Entry::getValue).collect(ToArrayList.toArrayList());
        ((VoucherPagerAdapter) mVouchersViewPager.getAdapter()).setVouchers(vouchers);
        // The adapter is told about the new list before setCurrentItem so that the pager knows how
        // many pages it has.
        mVouchersViewPager.getAdapter().notifyDataSetChanged();

        if (mCurrentPosition >= 0) {
            mVouchersViewPager.setCurrentItem(mCurrentPosition);
            mVouchersViewPagerNavigator.setViewPager(mVouchersViewPager, vouchers.size(), mCurrentPosition);

            // Clearing the position stops later reloads, such as the next onResume, from jumping
            // back to the first page the user had opened.
            mCurrentPosition = -1;
        }

        setValidCardData();
    }

    /**
     * Uses the valid card if there is one, else the first stored card; with no card at all the
     * progress bar stays visible.
     */
    private void setValidCardData() {

        VtcDataEntityManager vtcDataEntityManager = new VtcDataEntityManager(getContext());

        CardData card = vtcDataEntityManager.getValidCardData();
        if (card == null) {
            List<CardData> cards = vtcDataEntityManager.getCardData();
            if (cards != null && !cards.isEmpty()) {
                card = cards.get(0);
            }
        }

        if (card != null) {
            // The card image is kept as encoded image bytes and decoded into a Bitmap here.
            Bitmap bMap = BitmapFactory.decodeByteArray(card.getBinaryCard(), 0, card.getBinaryCard().length);
            clubCardView.setImageBitmap(bMap);
            clubCardTextView.setText(card.getCode());
            progressBar.setVisibility(View.GONE);
        }
    }
}
