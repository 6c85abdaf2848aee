/*
 * Maps URL patterns such as "users/:id" to activity classes or callbacks, then opens a URL by
 * finding a pattern with the same segment count whose literal segments match. Segments starting
 * with a colon and query parameters are collected as string extras. A shared instance exists
 * alongside the public constructors. Each router keeps its routes and its resolved results in its
 * own unsynchronized maps. openExternal skips the routes and hands the URL to the system with
 * ACTION_VIEW.
 */
package at.billa.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.droidparts.util.L;

public class Router {

    private static final Router _router = new Router();
    /**
     * Keyed by the pattern as given. A leading slash is stripped only at match time.
     */
    private final Map<String, RouterOptions> _routes = new HashMap<>();
    /**
     * Successful resolutions, keyed by the cleaned URL including its query, and never cleared. A
     * URL resolved once keeps its result even if routes are added later.
     */
    private final Map<String, RouterParams> _cachedRoutes = new HashMap<>();
    /**
     * addFlagsToIntent compares a passed context against this one by identity.
     */
    private Context _context;

    public static Router sharedRouter() {
        return _router;
    }

    public Router() {
    }

    public Router(Context context) {
        _context = context;
    }

    /**
     * Sets default context.
     */
    public void setContext(Context context) {
        _context = context;
    }

    /**
     * Maps url to run a callback.
     */
    public void map(String url, RouterCallback callback) {
        // The callback route gets a null activity class, and open runs the callback instead of
        // starting anything.
        RouterOptions defaults = new RouterOptions();
        defaults.setCallback(callback);
        map(url, null, defaults);
    }

    /**
     * Maps url pattern to activity.
     */
    public void map(String url, Class<? extends Activity> klass) {
        map(url, klass, null);
    }

    /**
     * Maps url pattern to an activity and specified options.
     */
    public void map(String url, Class<? extends Activity> klass, RouterOptions options) {
        // Options passed by the caller are changed in place, because their open class is
        // overwritten. Mapping the same pattern again replaces the earlier entry.
        if (options == null) {
            options = new RouterOptions();
        }

        options.setOpenClass(klass);

        _routes.put(url, options);
    }

    /**
     * Opens URL as an external URL using the default context.
     */
    public void openExternal(String url) {
        openExternal(url, _context);
    }

    /**
     * Opens URL as an external URL using given context.
     */
    public void openExternal(String url, Context context) {
        openExternal(url, null, context);
    }

    /**
     * Opens URL as an external URL using given context and extra data bundle.
     */
    public void openExternal(String url, Bundle extras, Context context) {

        // Throws when neither an explicit context nor a default one is available.
        if (context == null) {
            throw new ContextNotProvided("You need to supply a context for Router " + toString());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        addFlagsToIntent(intent, context);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a Router route with the default context.
     */
    public void open(String url) {
        open(url, _context);
    }

    /**
     * Opens a Router route with the specified context.
     */
    public void open(String url, Context context) {
        open(url, null, context);
    }

    /**
     * Opens a Router route with specified context by using extra data bundle.
     */
    public void open(String url, Bundle extras, Context context) {
        if (context == null) {
            throw new ContextNotProvided("You need to supply a context for Router " + toString());
        }

        // Throws RouteNotFoundException when no pattern matches.
        RouterParams routerParams = paramsForUrl(url);
        RouterOptions options = routerParams.routerOptions;

        // execute callback if any
        if (options.getCallback() != null) {
            RouteContext routeContext = new RouteContext(routerParams.openParams, extras, context);
            options.getCallback().run(routeContext);
            return;
        }

        // start activity
        Intent intent = intentFor(context, routerParams);
        if (intent == null) {
            return;
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        context.startActivity(intent);
    }

    private void addFlagsToIntent(Intent intent, Context context) {
        // the default context may not be an activity, so start a new task
        if (context == _context) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Route default params go in first and URL params second, so a URL value overwrites a default
     * with the same key.
     */
    private Intent intentFor(RouterParams routerParams) {
        RouterOptions options = routerParams.routerOptions;
        Intent i = new Intent();
        if (options.getDefaultParams() != null) {
            for (Map.Entry<String, String> entry : options.getDefaultParams().entrySet()) {
                i.putExtra(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry : routerParams.openParams.entrySet()) {
            i.putExtra(entry.getKey(), entry.getValue());
        }

        return i;
    }

    public Intent intentFor(Context context, String url) {
        return intentFor(context, paramsForUrl(url));
    }

    private Intent intentFor(Context context, RouterParams params) {
        RouterOptions options = params.routerOptions;

        // Callback routes have no activity to start, so the public intentFor returns null for
        // them.
        if (options.getCallback() != null) {
            return null;
        }

        Intent i = intentFor(params);
        i.setClass(context, options.getOpenClass());
        addFlagsToIntent(i, context);

        return i;
    }

    /**
     * Returns the parameter data coded in a specified URL.
     */
    private RouterParams paramsForUrl(String url) {

        // Example: "/users/42?tab=info" cleans to "users/42?tab=info". The dummy host lets URI
        // split it into path "/users/42", urlPath "users/42" and query tab=info. URI.create throws
        // IllegalArgumentException on characters a URI disallows, such as an unencoded space.
        String cleanedUrl = cleanUrl(url);

        URI uri = URI.create("http://tempuri.org/" + cleanedUrl);
        String urlPath = uri.getPath().substring(1);

        // A cache hit returns the same RouterParams object, and the same openParams map, that
        // earlier callers got.
        if (_cachedRoutes.get(cleanedUrl) != null) {
            return _cachedRoutes.get(cleanedUrl);
        }

        RouterParams rp = null;
        String[] urlParts = urlPath.split("/");

        // Among several matching patterns, the one taken depends on HashMap iteration order, which
        // is not defined.
        for (Map.Entry<String, RouterOptions> entry : _routes.entrySet()) {

            String route = cleanUrl(entry.getKey());
            RouterOptions options = entry.getValue();

            // Example: route "users/:id" and urlPath "users/42" both split into two parts, so they
            // are compared, and "id" maps to "42".
            String[] parts = route.split("/");

            // skip route if its parts length mismatches
            if (parts.length != urlParts.length) {
                continue;
            }

            // skip route if param part extract fails
            Map<String, String> p = urlToParamsMap(urlParts, parts);
            if (p == null) {
                continue;
            }

            rp = new RouterParams();
            rp.openParams = p;
            rp.routerOptions = options;
            break;
        }

        if (rp == null) {
            throw new RouteNotFoundException("No route found for url " + url);
        }

        // decode and add extras
        Map<String, String> extras = decodeExtras(uri.toString());
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            rp.openParams.put(extra.getKey(), extra.getValue());
        }

        _cachedRoutes.put(cleanedUrl, rp);
        return rp;
    }

    /**
     * A literal segment must equal the URL segment exactly, case included. A segment starting with
     * ':' captures the URL segment under the name after the colon. The first mismatch returns
     * null.
     */
    private Map<String, String> urlToParamsMap(String[] parts, String[] partsRoute) {
        Map<String, String> p = new HashMap<>();

        for (int i = 0; i < partsRoute.length; i++) {

            String partRoute = partsRoute[i];
            String part = parts[i];

            if (partRoute.charAt(0) == ':') {
                p.put(partRoute.substring(1, partRoute.length()), part);
            } else if (!partRoute.equals(part)) {
                return null;
            }
        }

        return p;
    }

    /**
     * Strips only one leading slash, so "//a" becomes "/a".
     */
    private String cleanUrl(String url) {
        if (url.startsWith("/")) {
            url = url.substring(1, url.length());
        }
        return url;
    }

    /**
     * On a parse error the exception is logged and an empty map is returned, since splitQuery runs
     * before any entry is added.
     */
    private Map<String, String> decodeExtras(String path) {
        Map<String, String> extrasDictionary = new HashMap<>();

        try {

            URI uri = new URI(path);

            Map<String, String> extras = uri.getQuery() == null ? new HashMap<>() : splitQuery(new URL(uri.toString()));

            for (Map.Entry<String, String> extra : extras.entrySet()) {
                String parameterName = extra.getKey();
                int i = 0;
                while (extrasDictionary.containsKey(parameterName)) {
                    parameterName = extra.getKey() + ++i;
                }

                extrasDictionary.put(parameterName, extra.getValue());
            }

        } catch (URISyntaxException e) {
            L.w("Invalid syntax error while decoding extras data from server.");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return extrasDictionary;
    }

    /**
     * Splits on '&' and on the first '=' of each pair, URL-decoding both sides as UTF-8. A
     * repeated key keeps its last value, and entries follow query order. Example: "a=1&b=x%20y"
     * gives a mapped to "1" and b mapped to "x y". A pair without '=' makes indexOf return -1, and
     * substring then throws. The query must not be null, since it is split directly.
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {

        Map<String, String> params = new LinkedHashMap<>();

        String query = url.getQuery();

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
            params.put(key, value);
        }

        return params;
    }

    /**
     * Set through map(String, RouterCallback). When a callback is present, open runs it in place
     * of starting an activity.
     */
    public static abstract class RouterCallback {
        public abstract void run(RouteContext context);
    }

    /**
     * Per-route settings: the activity to start, a callback that takes precedence over it, and
     * default extras.
     */
    public static class RouterOptions {
        Class<? extends Activity> _klass;
        RouterCallback _callback;
        Map<String, String> _defaultParams;

        public void setOpenClass(Class<? extends Activity> klass) {
            _klass = klass;
        }

        public Class<? extends Activity> getOpenClass() {
            return _klass;
        }

        public RouterCallback getCallback() {
            return _callback;
        }

        public void setCallback(RouterCallback callback) {
            _callback = callback;
        }

        public Map<String, String> getDefaultParams() {
            return _defaultParams;
        }
    }

    public static class ContextNotProvided extends RuntimeException {
        public ContextNotProvided(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class RouteNotFoundException extends RuntimeException {
        public RouteNotFoundException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * The result of resolving one URL: the matched options and the merged path and query params.
     */
    private static class RouterParams {

        public Map<String, String> openParams;
        public RouterOptions routerOptions;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its Router. Callbacks
     * receive it with the params, the extras bundle, which may be null, and the context used to
     * open the route.
     */
    public class RouteContext {

        Map<String, String> _params;
        Bundle _extras;
        Context _context;

        public RouteContext(Map<String, String> params, Bundle extras, Context context) {
            _params = params;
            _extras = extras;
            _context = context;
        }

        public Map<String, String> getParams() {
            return _params;
        }

        public Bundle getExtras() {
            return _extras;
        }

        public Context getContext() {
            return _context;
        }
    }

}
