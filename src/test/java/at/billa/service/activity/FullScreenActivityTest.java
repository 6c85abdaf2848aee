/*
 * Opens the full-screen image screen with each of its two extras. A plain URL shows a zoomable
 * photo. A voucher URL turns the screen to landscape at full brightness and closes it on a tap.
 * Images load from the test backend, so each test waits up to 5 s for a drawable.
 */
package at.billa.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import at.billa.service.RunningAppTest;

import bg.billa.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

public class FullScreenActivityTest extends RunningAppTest {

    @Test
    public void zoomableImageFromUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("INTENT_EXTRA_URL", backend.baseUrl() + "images/500003");
        Activity activity = start(intent);
        PhotoView photo = activity.findViewById(R.id.photo_view);
        settle(() -> photo.getDrawable() != null, 5000);
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void voucherInLandscapeAtFullBrightnessClosedByTap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("INTENT_EXTRA_VOUCHER", backend.baseUrl() + "downloads/promotions/1.jpg");
        Activity activity = start(intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // A brightness of 1 is the window maximum, and the delta of 0 demands it exactly.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // The voucher image has no id of its own, so it is reached as the content's first child.
        ImageView voucher = (ImageView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        settle(() -> voucher.getDrawable() != null, 5000);
        assertNotNull(voucher.getDrawable());
        // A tap on the voucher finishes the screen.
        voucher.performClick();
        assertTrue(activity.isFinishing());
    }
}
