package stubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.PhotoView;

/** Flyer pages (FlyerPagerAdapter) show the whole image fitted and centred, and zoom on double tap. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void imageIsFittedAndDoubleTapZoomsAroundTheTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        PhotoView view = new PhotoView(activity);
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.001f);   // 200 wide -> 400
        assertEquals(0f, v[Matrix.MTRANS_X], 0.001f);
        assertEquals(100f, v[Matrix.MTRANS_Y], 0.001f); // 200 high, centred in 400

        long t = SystemClock.uptimeMillis();
        tap(view, t, MotionEvent.ACTION_DOWN);
        tap(view, t + 50, MotionEvent.ACTION_UP);
        tap(view, t + 150, MotionEvent.ACTION_DOWN);
        tap(view, t + 200, MotionEvent.ACTION_UP);
        assertEquals(2f, view.getScale(), 0.001f);
        view.getImageMatrix().getValues(v);
        assertEquals(4f, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(-10f, v[Matrix.MTRANS_X], 0.001f); // the tapped point (x=10) stays under the finger
        assertEquals(0f, v[Matrix.MTRANS_Y], 0.001f);   // 400 high now: fills the view exactly
    }

    private static void tap(PhotoView view, long time, int action) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time - SystemClock.uptimeMillis()));
        MotionEvent event = MotionEvent.obtain(time, time, action, 10, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
