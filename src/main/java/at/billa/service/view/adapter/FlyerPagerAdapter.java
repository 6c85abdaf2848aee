/*
 * Supplies zoomable image pages to a ViewPager from a list of flyers and loads each page's image
 * by URL through an injected Picasso. Replacing the data first invalidates the old list's URLs in
 * Picasso's cache. Pages are created on demand and removed when the pager drops them, and the page
 * view itself serves as the page key.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import at.billa.service.cms.flyer.model.Flyer;
import at.billa.service.webservices.ultis.CollectionUtils;

import bg.billa.app.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;

import uk.co.senab.photoview.PhotoView;

public class FlyerPagerAdapter extends PagerAdapter {

    @InjectDependency
    private Picasso picasso;

    private List<Flyer> flyerImagedata;

    public FlyerPagerAdapter(Context context, List<Flyer> flyerImagedata) {
        // Injection must come before setData, because setData calls clearMemory, which uses
        // picasso.
        Injector.inject(context, this);
        setData(flyerImagedata);
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to do so after replacing the list.
     */
    public void setData(List<Flyer> flyerImagedata) {
        clearMemory();
        this.flyerImagedata = flyerImagedata;
    }

    public void clearMemory() {
        // Null entries and entries without a URL are skipped, since there is nothing to invalidate
        // for them.
        if (!CollectionUtils.isEmpty(flyerImagedata)) {
            for (Flyer flyer : flyerImagedata) {
                if (flyer != null && !TextUtils.isEmpty(flyer.getUrl())) {
                    picasso.invalidate(flyer.getUrl());
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (CollectionUtils.isEmpty(flyerImagedata)) {
            return 0;
        }
        return flyerImagedata.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns a PhotoView, which is an ImageView.
        container.removeView((ImageView) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        ImageView imageView = new PhotoView(context);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        // For position 0 this reads as the flyer label, the page label and "1", separated by
        // spaces.
        imageView.setContentDescription(context.getString(R.string.quickbar_flyer) + " "
                + context.getString(R.string.page) + " " + (position + 1));
        // An entry with an empty URL leaves its page blank instead of starting a load.
        if (!TextUtils.isEmpty(flyerImagedata.get(position).getUrl())) {
            picasso.load(flyerImagedata.get(position).getUrl())
                    .into(imageView);
        }
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the key object, so an identity check is enough.
        return view == object;
    }

}
