/*
 * Maps route strings to app screens and callbacks on a shared Router, then opens links through it.
 * setup must run first: it gives the router the application context and registers the cross-app
 * route, the shopping-list callback route and three route patterns for each key of ACTIVITY_MAP.
 * open and openFromNotification ask the router for an Intent and start it, or let the router
 * handle a route that yields none. Links outside the in-app prefixes go to a Custom Tab or the
 * router's external opener. addToShoppingList packs items into a bundle that the shopping-list
 * callback unpacks.
 */
package at.billa.service.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import at.billa.service.activity.AccountActivity;
import at.billa.service.activity.ContactActivity;
import at.billa.service.activity.FlyerActivity;
import at.billa.service.activity.LoginActivity;
import at.billa.service.activity.MainActivity;
import at.billa.service.activity.MoreActivity;
import at.billa.service.activity.ShoppingListActivity;
import at.billa.service.activity.StoresActivity;
import at.billa.service.activity.VtcActivity;
import at.billa.service.domain.shoppinglist.model.ShoppingListAddable;
import at.billa.service.fragment.shoppingList.AddToShoppinglistDialog;
import at.billa.service.model.ShopItemBuilder;

import bg.billa.app.R;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.droidparts.util.L;

/**
 * Router configuration to open different elements of the app
 */
public class RouterConfig {
    private static RouterConfig ourInstance = new RouterConfig();
    /**
     * Route keys and the screen each opens; setup turns a key such as "stores" into
     * "inapp/stores", "inapp/stores/:fragment" and "inapp/stores/:fragment/:backstack".
     */
    private static final HashMap<String, Class<? extends Activity>> ACTIVITY_MAP = new HashMap<String, Class<? extends Activity>>() {{
        put("main", MainActivity.class);
        put("stores", StoresActivity.class);
        put("flyer", FlyerActivity.class);
        put("shoppingList", ShoppingListActivity.class);
        put("contacts", ContactActivity.class);
        put("more", MoreActivity.class);
        put("vtc", VtcActivity.class);
        put("login", LoginActivity.class);
        put("account", AccountActivity.class);
    }};

    /**
     * Runs for the "ADD_TO_SHOPPINGLIST" route; its extras are the bundle built by
     * ShopItemBuilder.wrapItems in addToShoppingList, so wrapping and unwrapping must stay in
     * step.
     */
    private static final Router.RouterCallback ADD_TO_SHOPPINGLIST_CALLBACK = new Router.RouterCallback() {
        @Override
        public void run(Router.RouteContext context) {
            Bundle extras = context.getExtras();

            new AddToShoppinglistDialog(context.getContext(),
                    ShopItemBuilder.getInstance().unWrapItems(extras)).start();

        }
    };

    /**
     * Handles "app/:packagename" routes; the ":packagename" segment arrives as the "packagename"
     * param, and a missing context, param map or value makes it do nothing.
     */
    private Router.RouterCallback crossAppLinks = new Router.RouterCallback() {
        @Override
        public void run(Router.RouteContext context) {
            if (context != null && context.getParams() != null) {
                String packageName = context.getParams().get("packagename");
                if(packageName != null) {
                    Context ctx = context.getContext();
                    ctx.startActivity(
                            PlayStoreUtils.getLaunchIntent(ctx, packageName)
                    );
                }
            }
        }
    };

    /**
     * Private constructor
     */
    private RouterConfig() {

    }

    public static RouterConfig getInstance() {
        return ourInstance;
    }

    /**
     * Open the link, supports both internal and external links.
     * Intent flags for internal links depend on the calling type of context and the remaining memory.
     * @param context Context to open the link
     * @param link Link to open
     */
    public void open(Context context, String link) {
        // Null or empty links are rejected before any routing.
        if (TextUtils.isEmpty(link)) {
            L.e("unable to open empty action");
            return;
        }
        try {
            // Only these two prefixes go through the router; any other string, such as a web
            // address, takes the external branch.
            if (link.startsWith("inapp/") || link.startsWith("app/")) {
                L.i("XXX:1");
                // Throws RouteNotFoundException when setup mapped no matching pattern; that and
                // ActivityNotFoundException are caught below, while other exceptions reach the
                // caller.
                Intent intent = Router.sharedRouter().intentFor(context, link);
                if (intent != null) {
                    if (context instanceof Activity) {
                        // percentage of the heap still available before reaching the max memory
                        int availableMemory = (int) (100 * (1 - ((float) Runtime.getRuntime().totalMemory() / (float) Runtime.getRuntime().maxMemory())));
                        L.i("XXX:3");
                        // Example: totalMemory 96 MB of maxMemory 100 MB gives 100 * (1 - 0.96) =
                        // 4, below 5, so a fresh task replaces the current one instead of
                        // reordering an existing screen to the front.
                        if (availableMemory >= 5) {
                            L.i("XXX:4");
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else {
                            L.i("XXX:5");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }

                        L.i("XXX:6");
                        // The zero animations passed right after turn off the transition.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);

                    } else {
                        L.i("XXX:startign activity");
                        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context
                        // starts an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        L.i("unable to open empty action");
                        context.startActivity(intent);
                    }
                } else {
                    // Reached for callback routes such as "app/:packagename", which the router
                    // runs itself instead of returning an intent.
                    Router.sharedRouter().open(link);
                }
            } else {
                if (context instanceof Activity) {
                    // Custom Tabs are launched only from an Activity, with the app's yellow
                    // toolbar and slide animations for entering and leaving.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(context, R.color.billa_yellow_primary));
                    builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
                    builder.setShowTitle(true);
                    builder.build().launchUrl(context, Uri.parse(link));
                } else {
                    // Without an Activity, the router's external opener handles the link.
                    Router.sharedRouter().openExternal(link);
                }
            }
        } catch (Router.RouteNotFoundException | ActivityNotFoundException e) {
            L.i("XXX:2");
            L.e(e);
            // Failures are reported instead of crashing, so a bad link opens nothing.
            Crashlytics.logException(e);
        }
    }

    /**
     * Dedicated method to open an action from a notification
     *
     * @param activityContext Context to start the activity from
     * @param action Action to open
     */
    public void openFromNotification(Context activityContext, String action) {
        //first get the intent and get it to the activity
        try {
            // Unlike open, this method sets no intent flags and needs no in-app prefix.
            Intent intent = Router.sharedRouter().intentFor(activityContext, action);
            // A callback route has no intent to start: the router runs its callback instead.
            if (intent == null) {
                Router.sharedRouter().open(action, activityContext);
                return;
            }
            // The action string travels with the intent under the "notification" key.
            intent.putExtra("notification", action);
            activityContext.startActivity(intent);
            L.e("XXX");
        } catch (Router.RouteNotFoundException | ActivityNotFoundException e) {
            L.e("XXX" + e);
            Crashlytics.logException(e);
        }
    }

    public void addToShoppingList(Context context, ShoppingListAddable addable) {
        // The wrapped bundle becomes the extras read by ADD_TO_SHOPPINGLIST_CALLBACK.
        Router.sharedRouter().open("ADD_TO_SHOPPINGLIST", ShopItemBuilder.getInstance().wrapItems(addable), context);
    }

    public void setup(Context context) {
        // The application context keeps the router from holding a short-lived Activity.
        Router.sharedRouter().setContext(context.getApplicationContext());
        Router.sharedRouter().map("app/:packagename", crossAppLinks);
        Router.sharedRouter().map("ADD_TO_SHOPPINGLIST", ADD_TO_SHOPPINGLIST_CALLBACK);
        // Nine keys times three patterns gives 27 activity routes, plus the two callback routes
        // above.
        for (Map.Entry<String, Class<? extends Activity>> entry : ACTIVITY_MAP.entrySet()) {
            Router.sharedRouter().map(getRouteName(entry.getKey()), entry.getValue());
            Router.sharedRouter().map(getRouteDeepLinkName(entry.getKey()), entry.getValue());
            Router.sharedRouter().map(getRouteDeepBackstackLinkName(entry.getKey()), entry.getValue());
        }
    }

    private String getRouteName(String k) {
        return "inapp/" + k;
    }

    private String getRouteDeepLinkName(String k) {
        // Builds on getRouteName, so "more" becomes "inapp/more/:fragment".
        return getRouteName(k) + "/:fragment";
    }

    private String getRouteDeepBackstackLinkName(String k) {
        // "more" becomes "inapp/more/:fragment/:backstack".
        return getRouteDeepLinkName(k) + "/:backstack";
    }
}
