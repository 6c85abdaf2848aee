// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe; not served by any registry): only the members this app calls.
package com.daimajia.swipe.adapters;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers which adapter positions are open, so a recycled row shows its own position's state,
 * and closes rows on request. Kept by {@link RecyclerSwipeAdapter} as {@code mItemManger}.
 */
public class SwipeItemManager {

    private final Map<Integer, SwipeLayout.DragEdge> openPositions = new HashMap<>();
    private final Set<SwipeLayout> shownLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());
    private final Map<SwipeLayout, Binding> bindings = new WeakHashMap<>();

    /** Ties layout to position (call on every bind) and gives it that position's open or closed state, without animation. */
    public void bindView(SwipeLayout layout, int position) {
        Binding binding = bindings.get(layout);
        if (binding == null) {
            binding = new Binding();
            bindings.put(layout, binding);
            layout.addSwipeListener(binding);
        }
        binding.position = position;
        shownLayouts.add(layout);
        SwipeLayout.DragEdge edge = openPositions.get(position);
        if (edge != null) {
            layout.open(false, edge);
        } else {
            layout.close(false);
        }
    }

    /** Closes every shown row except layout, and forgets every other open position. */
    public void closeAllExcept(SwipeLayout layout) {
        Binding keep = layout == null ? null : bindings.get(layout);
        SwipeLayout.DragEdge keptEdge = keep == null ? null : openPositions.get(keep.position);
        openPositions.clear();
        if (keptEdge != null) {
            openPositions.put(keep.position, keptEdge);
        }
        for (SwipeLayout shown : new ArrayList<>(shownLayouts)) {
            if (shown != layout) {
                shown.close();
            }
        }
    }

    /** Closes every shown row and forgets all open positions. */
    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout shown : new ArrayList<>(shownLayouts)) {
            shown.close();
        }
    }

    /** Stops tracking layout, so the close-all calls leave it alone (e.g. a row being removed). */
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public boolean isOpen(int position) {
        return openPositions.containsKey(position);
    }

    private final class Binding extends SimpleSwipeListener {
        int position = -1;

        @Override
        public void onOpen(SwipeLayout layout) {
            openPositions.put(position, layout.getDragEdge());
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(position);
        }
    }
}
