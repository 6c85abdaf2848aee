/*
 * Supplies shared services to droidparts injection. Most getters build their object on the first
 * call, keep it in a field and return that same object afterwards, so the object is built with the
 * Context of that first call and later Contexts are ignored. getConfig and getLoginHelper instead
 * go to their factories on every call. Picasso is built around the application context and is also
 * installed as Picasso's global instance. Two static helpers create an image cache folder and work
 * out a size for it.
 */
package at.billa.service;

import android.content.Context;
import android.os.StatFs;

import at.billa.service.config.Config;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.utils.CmsImageLoader;
import at.billa.service.utils.OkHttp3Downloader;
import at.billa.service.webservices.auth.ClientTokenProvider;

import bg.billa.app.R;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.droidparts.AbstractDependencyProvider;

public class DependencyProvider extends AbstractDependencyProvider {

    private static final String PICASSO_CACHE = "picasso-cache";

    // Cache directory parameters.
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
    /**
     * Together with the 5 MB floor above, these bound the value that calculateDiskCacheSize
     * returns.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

    private Gson gson;

    private VtcDataEntityManager vtcDataEntityManager;

    private UpdateTimes updateTimes;

    private ClientTokenProvider clientTokenProvider;

    private ShoppingHelper shoppingListHelper;

    private OrmLiteDatabaseHelper helper;

    private StoreHelper storeHelper;

    private Picasso picasso;

    private CmsImageLoader cmsImageLoader;

    public DependencyProvider(Context context) {
        super(context);
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public VtcDataEntityManager getVtcDataEntityManager(Context context) {
        if (vtcDataEntityManager == null) {
            vtcDataEntityManager = new VtcDataEntityManager(context);
        }
        return vtcDataEntityManager;
    }

    public UpdateTimes getUpdateTimes(Context context) {
        if (updateTimes == null) {
            updateTimes = UpdateTimes.getInstance(context);
        }
        return updateTimes;
    }

    public ClientTokenProvider getClientTokenProvider(Context context) {
        if (clientTokenProvider == null) {
            clientTokenProvider = ClientTokenProvider.getInstance(context);
        }
        return clientTokenProvider;
    }

    public ShoppingHelper getShoppingListHelper(Context context) {
        if (shoppingListHelper == null) {
            shoppingListHelper = ShoppingHelper.getInstance(context);
        }
        return shoppingListHelper;
    }

    /**
     * OrmLite's OpenHelperManager counts each getHelper call as one user of its shared helper.
     * Caching the result means the provider takes that count once and keeps the helper for its own
     * lifetime.
     */
    public OrmLiteDatabaseHelper getHelper(Context context) {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
        }
        return helper;
    }

    public Config getConfig(Context context) {
        return new Config(context);
    }

    public LoginHelper getLoginHelper(Context context) {
        return LoginHelper.getInstance(context);
    }

    public StoreHelper getStoreHelper(Context context) {
        if (storeHelper == null) {
            storeHelper = StoreHelper.getInstance(context);
        }
        return storeHelper;
    }

    public Picasso getPicasso(Context context) {
        if (picasso == null) {
            // The application context is used so the long-lived Picasso instance does not keep an
            // Activity that was passed in.
            Context appContext = context.getApplicationContext();
            boolean loggingEnabled = appContext.getResources().getBoolean(R.bool.picasso_logging_enabled);
            picasso = new Picasso.Builder(appContext)
                    .downloader(new OkHttp3Downloader(appContext))
                    .loggingEnabled(loggingEnabled)
                    .build();
            // Makes this the instance that Picasso's static accessor returns. Picasso throws
            // IllegalStateException if a global instance already exists, so this must run before
            // anything else asks Picasso for its default instance.
            Picasso.setSingletonInstance(picasso);
        }
        return picasso;
    }

    public CmsImageLoader getCmsImageLoader(Context context) {
        if (cmsImageLoader == null) {
            cmsImageLoader = new CmsImageLoader(context);
        }
        return cmsImageLoader;
    }

    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        // The result of mkdirs is ignored, so the path is returned even if the folder could not be
        // created.
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Takes 2% of the volume's total size and clamps it to between 5 MB and 50 MB. If StatFs
     * rejects the path, the 5 MB floor is kept. Example: a 16 GB volume gives about 328 MB, which
     * is cut to 50 MB; a 100 MB volume gives 2 MB, which is raised to 5 MB.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The block count is cast to long before multiplying, so large volumes do not overflow
            // int arithmetic.
            long total = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = total / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
