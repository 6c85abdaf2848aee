/*
 * Pages through vouchers, one ImageView per page, and that view is also the key object the pager
 * uses for the page. Each image path is stored as the view's tag, and a tap starts
 * FullScreenActivity with that path. setVouchers keeps the caller's list reference and does not
 * notify the pager.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import at.billa.service.activity.FullScreenActivity;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;

public class VoucherPagerAdapter extends PagerAdapter implements View.OnClickListener {


    private List<Voucher> mVouchers;

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    @InjectDependency
    private Picasso picasso;

    public VoucherPagerAdapter(Context c) {
        Injector.inject(c, this);
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.mVouchers = vouchers;
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mVouchers == null ? 0 : mVouchers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so the two are compared
        // directly.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final ImageView img = (ImageView) object;
        container.removeView(img);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        Context c = container.getContext();

        final ImageView img = new ImageView(c);
        img.setBackgroundResource(R.drawable.voucher_bg);
        // The 20 px padding is applied on every side.
        img.setPadding(20, 20, 20, 20);


        String imagePath = mVouchers.get(position).getImagePath();
        // onClick reads the path from this tag, so the same listener works for every page.
        img.setTag(imagePath);
        img.setOnClickListener(this);

        container.setFocusableInTouchMode(false);
        container.setFocusable(false);


        // An empty or null path loads nothing, and the page shows only the voucher background.
        if(!TextUtils.isEmpty(imagePath)){
            //cms images are digit only id`s, rest of them are urls
            if (TextUtils.isDigitsOnly(imagePath)) {
                cmsImageLoader.loadImage(img, imagePath);
            } else {

                picasso.load(imagePath).into(img);

            }
        }

        // The content description joins the campaign text and the validity text with a space.
        img.setContentDescription(mVouchers.get(position).getCampaignText() + " " + VoucherRecycleAdapter.getValidText(c, mVouchers.get(position)));
        container.setFocusableInTouchMode(false);
        container.setFocusable(false);
        container.addView(img);

        return img;
    }


    @Override
    public void onClick(View view) {
        Context c = view.getContext();
        String imagePath = (String) view.getTag();
        // The path is passed under the "INTENT_EXTRA_VOUCHER" extra even when it is empty or null.
        c.startActivity(new Intent(c, FullScreenActivity.class).putExtra("INTENT_EXTRA_VOUCHER", imagePath));
    }
}
