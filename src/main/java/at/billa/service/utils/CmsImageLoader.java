/*
 * Loads CMS images into views with Picasso, building each request URL as a base URL from KeyUtils
 * plus a relative path. The constructor injects the Picasso instance through droidparts, so a
 * loader must be constructed before any request is built. Icon requests are also resized to the
 * menu item height on both sides, and get a placeholder when loaded into a view.
 */
package at.billa.service.utils;

import android.content.Context;
import android.widget.ImageView;

import at.billa.service.webservices.KeyUtils;

import bg.billa.app.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;

public class CmsImageLoader {

    /**
     * Static and overwritten by every constructor call, so all instances share the value read most
     * recently.
     */
    private static String BASE_URL;

    @InjectDependency
    private Picasso picasso;

    public CmsImageLoader(Context context) {

        Injector.inject(context, this);
        BASE_URL = KeyUtils.getBillaImagesUrl();
    }

    public void loadImage(ImageView imageView, String path) {

        // A null view is ignored and no request is made.
        if (imageView != null) {
            RequestCreator request = getRequest(path);
            request.into(imageView);
        }
    }

    public void loadImage(ImageView imageView, String path, int placeholder) {

        if (imageView != null) {
            RequestCreator request = getRequestForIcons(path);
            request.placeholder(placeholder);
            request.into(imageView);
        }
    }

    public RequestCreator getRequest(String path) {

        // Plain concatenation with no separator added, so the path must supply any slash the base
        // URL lacks.
        return picasso.load(BASE_URL + path);

    }

    public RequestCreator getRequestForIcons(String path) {

        RequestCreator creator = picasso.load(BASE_URL + path);
        creator.resizeDimen(R.dimen.menu_item_height, R.dimen.menu_item_height);

        return creator;

    }
}
