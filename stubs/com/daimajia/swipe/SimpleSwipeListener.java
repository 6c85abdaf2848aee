// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe; not served by any registry): only the members this app calls.
package com.daimajia.swipe;

/** A {@link SwipeLayout.SwipeListener} that ignores every event; override the ones you need. */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
