/*
 * Adapts a list of news items to rows showing a headline, HTML body text with clickable links and
 * an image. Rows are recycled through a ViewHolder held in the view tag. Images load through
 * CmsImageLoader, and Picasso cancels any pending load when an item has no image.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import at.billa.service.importer.vtc.model.News;
import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.droidparts.Injector;

public class NewsListAdapter extends ArrayAdapter<News> {

    private CmsImageLoader cmsImageLoader;

    public NewsListAdapter(Context context, List<News> newsList) {
        // The resource ids are 0 because getView inflates its own layout and does not use
        // ArrayAdapter's default row creation.
        super(context, 0, 0, newsList);
        Injector.inject(context, this);
        cmsImageLoader = new CmsImageLoader(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child lookups are cached in the tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.view_newslist_item_iv);
            viewHolder.headline = convertView.findViewById(R.id.view_newslist_item_tv_headline);
            viewHolder.text = convertView.findViewById(R.id.view_newslist_item_tv_text);
            viewHolder.arrow = convertView.findViewById(R.id.view_newslist_item_iv_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        News news = getItem(position);

        // Both fields render HTML markup into styled text: the headline with Html.fromHtml, the
        // body with HtmlCompat in legacy mode.
        viewHolder.headline.setText(Html.fromHtml(news.getHeadline()));
        viewHolder.text.setText(HtmlCompat.fromHtml(news.getText(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // LinkMovementMethod makes links inside the body text respond to taps.
        viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.arrow.setVisibility(View.INVISIBLE);

        String imageUrl = news.getImageUrl();
        // An empty or null URL skips the loader and clears what a recycled row showed or loads.
        if (!TextUtils.isEmpty(imageUrl)) {
            cmsImageLoader.loadImage(viewHolder.image, imageUrl);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Holds the child views so findViewById runs once per inflated row instead of on every bind.
     */
    private static class ViewHolder {
        ImageView image;
        TextView headline;
        TextView text;
        ImageView arrow;
    }

}
