package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

    @Test
    public void badgeWrapsTargetInPlaceAndSitsAtTheChosenCorner() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        parent.addView(new View(context));
        View target = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, 80);
        parent.addView(target, params);
        parent.addView(new View(context));

        BadgeView badge = new BadgeView(context, target);
        badge.setBadgeBackgroundColor(Color.RED);
        badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        badge.setBadgeMargin(0);
        badge.setText("3");

        assertEquals(3, parent.getChildCount());
        ViewGroup frame = (ViewGroup) parent.getChildAt(1);
        assertTrue(frame instanceof FrameLayout);
        assertSame(params, frame.getLayoutParams());
        assertSame(target, frame.getChildAt(0));
        assertSame(badge, frame.getChildAt(1));
        assertEquals(View.GONE, badge.getVisibility());

        badge.show();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);

        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 200);
        assertEquals(120, frame.getWidth());
        assertEquals(120, target.getWidth());
        assertEquals(120, badge.getRight());
        assertEquals(80, badge.getBottom());

        // A background set by the caller (e.g. the lock icon) is kept by show().
        ColorDrawable lock = new ColorDrawable(Color.BLUE);
        badge.setBackground(lock);
        badge.hide();
        assertEquals(View.GONE, badge.getVisibility());
        badge.show();
        assertSame(lock, badge.getBackground());
    }
}
