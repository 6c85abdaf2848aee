/*
 * Base activity that inflates a shared layout with a root, a content container and a toolbar,
 * injects those views, and lets subclasses fill the content area with fragments through the
 * replace, set and add helpers. onCreate lets content draw under the status bar on KitKat and
 * newer and sizes a placeholder view to the bar's height. It then calls the setupToolbar hook and
 * starts a CMS home-screen config update, whose success hands a fresh Config to the abstract
 * setBackground on the UI thread. Subclasses can also load a remote background through
 * setBackground(String), which paints it onto the root. Network-error bus events are received only
 * between onStart and onStop.
 */
package at.billa.service.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.config.Config;
import at.billa.service.utils.CmsImageLoader;
import at.billa.service.utils.PicassoSimpleTarget;
import at.billa.service.utils.UIUtils;
import at.billa.service.utils.VersionUtils;

import bg.billa.app.R;

import bolts.Task;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

public abstract class NavigationContainer extends AppCompatActivity {

    @InjectView(id = R.id.root)
    private ViewGroup root;

    @InjectView(id = R.id.content)
    protected ViewGroup content;

    @InjectView(id = R.id.toolbar)
    private Toolbar toolbar;

    private CmsImageLoader cmsImageLoader;

    /**
     * Paints each loaded bitmap onto root as its background. Picasso keeps only a weak reference
     * to a Target, so holding it in a field keeps this callback alive until the load ends.
     */
    private PicassoSimpleTarget backgroundSetter = new PicassoSimpleTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            super.onBitmapLoaded(bitmap, from);
            root.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_container);
        // Injection must follow setContentView, because the injected views are looked up in the
        // inflated layout; before this call root, content and toolbar are null.
        Injector.inject(this);

        cmsImageLoader = new CmsImageLoader(getApplicationContext());

        // On KitKat and newer the layout extends behind the status bar, so setFakeStatusbar below
        // pushes the content down by the bar's height.
        if (VersionUtils.isKitkatOrNewer()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setFakeStatusbar(root);
        setupToolbar(toolbar);
        // The first lambda is handed to GetCmsContentTask and clears every stored Config row,
        // logging how many were removed. The success continuation runs on the UI thread because
        // setBackground implementations touch views.
        new GetCmsContentTask(this, () -> {
            int numberRowsDeleted = new Config(NavigationContainer.this).deleteAll();
            L.i("delete rows: " + numberRowsDeleted);
        }).updateHomeScreenConfig().onSuccess(task -> {
            setBackground(new Config(NavigationContainer.this));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hook for subclasses, called from onCreate after injection, so the toolbar passed in is
     * already bound; the base version does nothing.
     */
    protected void setupToolbar(Toolbar toolbar) {

    }

    /**
     * popBackStack only queues a pop, so the entry count does not drop while looping and the loop
     * queues one pop per entry. For example, three entries queue three pops.
     */
    protected void clearFragments() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Emptying the back stack on a reused instance keeps the new intent's screens from
        // stacking onto fragments left over from the previous one.
        clearFragments();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null or empty URL keeps the current background. The image is decoded as RGB_565, 2 bytes
     * per pixel instead of 4, and the bundled bg drawable is used if loading fails; the result
     * arrives in backgroundSetter.
     */
    public void setBackground(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RequestCreator requestCreator = cmsImageLoader.getRequest(url);
        requestCreator.config(Bitmap.Config.RGB_565);
        requestCreator.error(R.drawable.bg);
        requestCreator.into(backgroundSetter);
    }

    /**
     * The null check covers calls made before onCreate has injected root.
     */
    public void setBackgroundColor(int color) {
        if (root != null) {
            root.setBackgroundColor(color);
        }
    }

    /**
     * Subclasses map a Config to a background; it is called on the UI thread once the CMS update
     * succeeds.
     */
    public abstract void setBackground(Config config);

    public void replaceContent(Fragment fragment) {
        replaceContent(fragment, false);
    }

    /**
     * Replaces whatever fragment is in content, optionally pushing the transaction onto the back
     * stack under an empty name. A commit after the state is saved throws IllegalStateException;
     * here it is only logged and the transaction is dropped, while setContent and addContent let
     * it propagate.
     */
    public void replaceContent(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(content.getId(), fragment);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack("");
        }
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            L.w(e);
        }
    }

    /**
     * Like replaceContent, but registers the fragment under tag so it can be found by that tag
     * later, and lets a commit after state saving throw.
     */
    public void setContent(Fragment fragment, boolean addToBackstack, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(content.getId(), fragment, tag);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack("");
        }
        fragmentTransaction.commit();
    }

    public void setContent(Fragment fragment, String tag) {
        setContent(fragment, false, tag);
    }

    /**
     * Adds the fragment on top of those already in content instead of replacing them.
     */
    public void addContent(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(content.getId(), fragment);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack("");
        }
        fragmentTransaction.commit();
    }

    /**
     * On KitKat and newer the placeholder is sized to the status bar height so the toolbar starts
     * below the bar; on older versions nothing is drawn under the bar, so the placeholder is
     * hidden.
     */
    private void setFakeStatusbar(View view) {
        if (VersionUtils.isKitkatOrNewer()) {
            ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.root_fake_statusbar).getLayoutParams();
            layoutParams.height = UIUtils.getStatusBarHeight(this);
        } else {
            view.findViewById(R.id.root_fake_statusbar).setVisibility(View.GONE);
        }
    }

    public FrameLayout getToolbarCustomContent() {
        return toolbar.findViewById(R.id.root_custom_toolbar_content);
    }

    /**
     * Delivered only while the activity is registered between onStart and onStop; shows a centered
     * toast.
     */
    @ReceiveEvents(name = "MESSAGE_NETWORK_ERROR")
    protected void showNetworkError() {
        UIUtils.showToastCenter(this, R.string.network_error);
    }
}
