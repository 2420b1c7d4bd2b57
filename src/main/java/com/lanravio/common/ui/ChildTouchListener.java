/*
 * Watches touches on a RecyclerView and reports taps and long presses on the child view under the
 * finger, without consuming any event. ACTION_DOWN marks the child pressed and posts one shared
 * EventRunnable for 250 ms. ACTION_UP, a move beyond 5 px, a cancel or a scroll remove that
 * runnable; otherwise it fires the long-press callback. Taps are judged on ACTION_UP from the
 * event's own down and up timestamps.
 */
package com.lanravio.common.ui;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Group;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.pojo.Place;
import com.lanravio.common.ui.personselection.ClickedPerson;

public class ChildTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    /**
     * Both the delay before the long-press callback and the exclusive upper bound of a tap, in
     * milliseconds.
     */
    private static final long LONG_PRESS_DURATION = 250;

    private final OnChildButtonTouchListener gestureListener;

    private static final float SCROLL_THRESHOLD = 5;

    private static final long SHORT_TAP_DURATION = 25;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs this listener.
     */
    Handler handler = new Handler();
    EventRunnable run = new EventRunnable();

    public interface OnChildButtonTouchListener {
        void onChildButtonTapped(View v);

        void onChildButtonLongPress(View v);
    }

    public ChildTouchListener(OnChildButtonTouchListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View childButton = getButtonView(recyclerView, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Storing the target in the single runnable means a new press replaces the
                // previous target, and removeCallbacks drops every pending post of it.
                run.setChildButton(getButtonView(recyclerView, event));
                handler.postDelayed(run, LONG_PRESS_DURATION);
                if (childButton != null)
                    childButton.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(run);
                childButton = getButtonView(recyclerView, event);
                if (childButton != null) {
                    Object tag = childButton.getTag();
                    if (tag instanceof Group || tag instanceof Place || tag instanceof Person) {
                        // A tap needs the view still pressed (a move past the threshold clears it)
                        // and a press time strictly between 25 and 250 ms. For example, down at
                        // 1000 and up at 1100 gives 100 ms and counts, while 10 ms or 300 ms does
                        // not.
                        if (childButton.isPressed() && event.getEventTime() - event.getDownTime() < LONG_PRESS_DURATION && (event.getEventTime() - event.getDownTime()) > SHORT_TAP_DURATION) {
                            if (childButton instanceof ClickedPerson) {
                                if (((ClickedPerson) childButton).isTouched()) {
                                    gestureListener.onChildButtonTapped(childButton);
                                }
                            } else {
                                gestureListener.onChildButtonTapped(childButton);
                            }
                        }
                    }
                    childButton.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first historical sample of this batch is compared with the current
                // point; more than 5 px on either axis counts as a drag.
                if (event.getHistorySize() > 0 && (Math.abs(event.getHistoricalX(0) - event.getX()) > SCROLL_THRESHOLD || Math.abs(event.getHistoricalY(0) - event.getY()) > SCROLL_THRESHOLD)) {
                    handler.removeCallbacks(run);
                    if (childButton != null)
                        childButton.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(run);
                // Uses the view stored at ACTION_DOWN, since the point in a cancel event may be
                // over another child.
                if (run.childButton != null)
                    run.childButton.setPressed(false);
                break;
            case MotionEvent.ACTION_SCROLL:
                handler.removeCallbacks(run);
                if (childButton != null)
                    childButton.setPressed(false);
                break;
        }
        // Returning false lets the RecyclerView and its children keep handling every event.
        return false;
    }

    private View getButtonView(RecyclerView recyclerView, MotionEvent event) {
        return recyclerView.findChildViewUnder(event.getX(), event.getY());
    }

    class EventRunnable implements Runnable {
        private View childButton;

        public void setChildButton(View childButton) {
            this.childButton = childButton;
        }

        @Override
        public void run() {
            // A ClickedPerson must still return true from isTouched() for the long press to be
            // reported.
            if (childButton instanceof ClickedPerson) {
                ClickedPerson clickedPerson = (ClickedPerson) childButton;
                if (clickedPerson.isTouched()) {
                    gestureListener.onChildButtonLongPress(clickedPerson);
                }
            } else {
                gestureListener.onChildButtonLongPress(childButton);
            }
        }
    }
}
