/*
 * Builds the news list from CMS content. On each resume it requests the children of a fixed CMS
 * entry and converts each one into a News item with a headline, a name, the first image URL and
 * HTML text. It then sets a new NewsListAdapter on the UI thread. Until an adapter with items is
 * set, the list shows a tinted progress bar as its empty view.
 */
package at.billa.service.fragment.vtc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import at.billa.service.cms.getcmscontent.CmsContentConverter;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.importer.vtc.model.News;
import at.billa.service.view.adapter.NewsListAdapter;
import at.service.rewe.cms.model.Child;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.ui.ViewUtils;

import timber.log.Timber;

public class VtcNewsFragment extends VtcFragment implements View.OnClickListener {

    @InjectView(id = R.id.news_list)
    private ListView mNewsListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vtc_news, container, false);
        Injector.inject(view, this);
        // The spinner is the list's empty view, so it stays visible whenever the list has no
        // items, including when the CMS call returns nothing.
        ProgressBar progressBar = ViewUtils.findViewById(view, android.R.id.empty);
        // The drawable is wrapped so that DrawableCompat can apply the tint across platform
        // versions.
        Drawable drawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.billa_red_light_90));
        progressBar.setIndeterminateDrawable(drawable);
        mNewsListView.setEmptyView(progressBar);
        return view;
    }

    private void updateNews() {
        // Runs on every resume, so returning to the screen reloads the content and replaces the
        // list.
        new GetCmsContentTask(getContext(), null)
                .getChilds(109827)
                .onSuccess(new Continuation<List<Child>, Void>() {
                    @Override
                    public Void then(Task<List<Child>> task) throws Exception {
                        init(task.getResult());
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNews();
    }

    private void init(final List<Child> result) {
        // Null or empty content leaves the previous adapter, or the spinner, in place.
        if (result == null || result.isEmpty()) {
            return;
        }
        List<News> news = new ArrayList<News>();
        for (final Child model : result) {
            News newsObject = new News();
            newsObject.setHeadline(model.headline);
            try {
                // Only the first image is used. An item with no image, or one that cannot be
                // converted, gets no image URL but is still listed.
                newsObject.setImageUrl(CmsContentConverter.mapImages(model.images.get(0)).getUrl());
            } catch (Exception e) {
                Timber.e("Error extracting icon url");
            }
            newsObject.setName(model.name);
            setHtmlText(model, newsObject);
            news.add(newsObject);
        }

        final NewsListAdapter newsListAdapter = new NewsListAdapter(getContext(), news);
        mNewsListView.setAdapter(newsListAdapter);
    }

    private void setHtmlText(Child model, News newsObject) {
        try {
            // The first child supplies the link: its text becomes the href and its headline the
            // link text, appended after a line break. If there is no child, the exception path
            // keeps just the body text.
            newsObject.setText(model.text + "<br><a href=\"" + model.children.get(0).text + "\">" + model.children.get(0).headline + "</a>");
        } catch (Exception e) {
            newsObject.setText(model.text);
            Timber.e("Error extracting the link");
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.vtc_advantages_label);
    }

    @Override
    public void onClick(View v) {
    }

}
