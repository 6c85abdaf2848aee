package at.billa.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.di.AppComponentHolder;
import app.shoppinglist.model.ShoppingListItem;
import at.billa.service.utils.RouterConfig;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import shoppinglist.ShoppingListDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A test of the running app against the backend stand-in, as example.AppHost starts it. */
@Config(qualifiers = "w360dp-h800dp")
public abstract class RunningAppTest extends BackendTest {

    /** Opens an inapp/... route as a tile tap does and starts the screen it names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(String route) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RouterConfig.getInstance().open(app, route);
        return start(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(() -> false, 1500);
        return activity;
    }

    /** Stores the items on the Room shopping list, through the DAO that the app module hands out. */
    protected static void saveShoppingListItems(ShoppingListItem... items) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> shoppingListDao().saveItems(items, done));
    }

    /** The items stored on the Room shopping list. */
    @SuppressWarnings("unchecked")
    protected static List<ShoppingListItem> shoppingListItems() throws InterruptedException {
        return (List<ShoppingListItem>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, done) -> FlowKt.first(shoppingListDao().observeItems(), done));
    }

    private static ShoppingListDao shoppingListDao() {
        return AppComponentHolder.Companion.from(RuntimeEnvironment.getApplication()).getAppModule().shoppingListRepository().getDao();
    }

    /** The first view of the type in the tree, depth first, or null. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a user reads in the tree (not the input fields'), one a line. */
    protected static String texts(View view) {
        StringBuilder s = new StringBuilder(view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Runs the main looper and moves the clock on until done says so (background threads are
     * real), at most ms.
     */
    protected static void settle(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ShadowLooper.idleMainLooper();
    }
}
