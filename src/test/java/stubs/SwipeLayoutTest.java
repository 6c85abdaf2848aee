package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.SwipeItemManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Touch-driven opening and closing as used by the shopping list adapters. */
@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {

    private Context context;
    private LinearLayout rows;
    private SwipeLayout layout;
    private View actions;
    private View delete;
    private View surface;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(rows);
        layout = newRow();
        actions = layout.getChildAt(0);
        delete = layout.getChildAt(1);
        surface = layout.getChildAt(2);
        layout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout l) {
                events.add("startOpen");
            }

            @Override
            public void onOpen(SwipeLayout l) {
                events.add("open");
            }

            @Override
            public void onClose(SwipeLayout l) {
                events.add("close");
            }
        });
    }

    private SwipeLayout newRow() {
        SwipeLayout row = new SwipeLayout(context);
        row.addView(new View(context), new FrameLayout.LayoutParams(100, 50));
        row.addView(new View(context), new FrameLayout.LayoutParams(80, 50));
        View top = new View(context);
        top.setOnClickListener(v -> events.add("click")); // like the rows' clickable surfaces
        row.addView(top, new FrameLayout.LayoutParams(400, 50));
        row.setShowMode(SwipeLayout.ShowMode.PullOut);
        row.addDrag(SwipeLayout.DragEdge.Left, row.getChildAt(0));
        row.addDrag(SwipeLayout.DragEdge.Right, row.getChildAt(1));
        rows.addView(row, new LinearLayout.LayoutParams(400, 50));
        settle();
        return row;
    }

    /** Runs pending layout passes, animations and posted clicks. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A slow horizontal drag from x=200 by dx, in ten steps, then release. */
    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, t, 200);
        for (int i = 1; i <= 10; i++) {
            send(MotionEvent.ACTION_MOVE, t + i * 100L, 200 + dx * i / 10);
        }
        send(MotionEvent.ACTION_UP, t + 1100, 200 + dx);
        settle();
    }

    private void send(int action, long time, float x) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 25, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragRightPastQuarterOpensLeftActionsWhichPullOut() {
        drag(60);
        assertEquals(SwipeLayout.Status.Open, layout.getOpenStatus());
        assertEquals(100, surface.getLeft());
        assertEquals(0, actions.getLeft());
        assertEquals(100, actions.getRight());
        assertEquals("[startOpen, open]", events.toString());

        drag(-20); // back by less than a quarter: stays open
        assertEquals(SwipeLayout.Status.Open, layout.getOpenStatus());
        assertFalse(events.contains("click"));
        drag(-60); // back by more than a quarter: closes
        assertEquals(SwipeLayout.Status.Close, layout.getOpenStatus());
        assertEquals(0, surface.getLeft());
        assertTrue(actions.getRight() <= 0);
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void tapOnOpenSurfaceClosesWithoutClickingIt() {
        drag(60);
        drag(0);
        assertEquals(SwipeLayout.Status.Close, layout.getOpenStatus());
        assertFalse(events.contains("click"));
        drag(0);
        assertTrue(events.contains("click"));
    }

    @Test
    public void shortDragSnapsBackAndLeftDragRevealsDelete() {
        drag(15);
        assertEquals(SwipeLayout.Status.Close, layout.getOpenStatus());
        assertEquals(0, surface.getLeft());

        drag(-70);
        assertEquals(SwipeLayout.Status.Open, layout.getOpenStatus());
        assertEquals(SwipeLayout.DragEdge.Right, layout.getDragEdge());
        assertEquals(-80, surface.getLeft());
        assertEquals(320, delete.getLeft());
    }

    @Test
    public void disabledSwipeIgnoresDrags() {
        layout.setSwipeEnabled(false);
        drag(90);
        assertEquals(SwipeLayout.Status.Close, layout.getOpenStatus());
        assertEquals(0, surface.getLeft());
        assertFalse(events.contains("startOpen"));
    }

    @Test
    public void itemManagerRestoresStatePerPositionAndClosesOthers() {
        SwipeItemManager manager = new SwipeItemManager();
        SwipeLayout other = newRow();
        manager.bindView(layout, 0);
        manager.bindView(other, 1);
        drag(60);
        assertTrue(manager.isOpen(0));

        other.open(false, SwipeLayout.DragEdge.Right);
        manager.closeAllExcept(other);
        settle();
        assertEquals(SwipeLayout.Status.Close, layout.getOpenStatus());
        assertFalse(manager.isOpen(0));
        assertTrue(manager.isOpen(1));

        // The open row's view is recycled for position 5 (closed) and back for position 1 (open).
        manager.bindView(other, 5);
        assertEquals(SwipeLayout.Status.Close, other.getOpenStatus());
        manager.bindView(other, 1);
        assertEquals(SwipeLayout.Status.Open, other.getOpenStatus());

        manager.closeAllItems();
        settle();
        assertEquals(SwipeLayout.Status.Close, other.getOpenStatus());
        assertFalse(manager.isOpen(1));
    }
}
