/*
 * Shows one image full screen, chosen by intent extras. INTENT_EXTRA_URL loads a zoomable
 * PhotoView. INTENT_EXTRA_VOUCHER shows a voucher in landscape that closes on tap, with the window
 * at full brightness until the activity is destroyed. If both extras are set, the voucher view
 * replaces the photo.
 */
package at.billa.service.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import com.squareup.picasso.Picasso;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;

import uk.co.senab.photoview.PhotoView;

public class FullScreenActivity extends AppCompatActivity {

    @InjectDependency
    private Picasso picasso;

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    private float screenBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.LoginActivityTheme);
        super.onCreate(savedInstanceState);
        Injector.inject(this);
        String url = getIntent().getStringExtra("INTENT_EXTRA_URL");
        if (!TextUtils.isEmpty(url)) {
            setContentView(R.layout.full_screen_photo);
            PhotoView photoView = findViewById(R.id.photo_view);
            picasso.load(url).into(photoView);
        }
        String voucher = getIntent().getStringExtra("INTENT_EXTRA_VOUCHER");
        if (!TextUtils.isEmpty(voucher)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(v -> {
                finish();
            });
            setContentView(imageView);
            if (!TextUtils.isEmpty(voucher)) {
                // A voucher made only of digits, such as "12345", is treated as a CMS image id for
                // CmsImageLoader. Any other value goes to Picasso as an image URL.
                if (TextUtils.isDigitsOnly(voucher)) {
                    cmsImageLoader.loadImage(imageView, voucher);
                } else {
                    picasso.load(voucher).into(imageView);
                }

            }
            maxScreenBrightness();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restoreScreenBrightness();
    }

    /**
     * Saves the window's current brightness for restoreScreenBrightness, then sets 1, the top of
     * the 0 to 1 scale. The saved value is usually -1, which means the window follows the system
     * setting.
     */
    protected void maxScreenBrightness() {
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        screenBrightness = layoutparams.screenBrightness;
        layoutparams.screenBrightness = 1;
        getWindow().setAttributes(layoutparams);
    }

    protected void restoreScreenBrightness() {
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.screenBrightness = screenBrightness;
        getWindow().setAttributes(layoutparams);
    }
}
