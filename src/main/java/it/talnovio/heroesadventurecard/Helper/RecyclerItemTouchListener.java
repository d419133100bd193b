package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on RecyclerView children by adapter position. The GestureDetector
 * is fed through interception only while the touch is over a child; the finger-down is left
 * unclaimed, so the rest of the gesture also reaches it through interception.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    @Nullable
    private View childView;
    private GestureDetector gestureDetector;
    private int childViewPosition;
    private OnItemClickListener listener;

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongPress(int position);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning false leaves the finger-down unclaimed so the list can still scroll; the
         * detector keeps tracking the gesture. For ACTION_DOWN this value is what
         * onInterceptTouchEvent returns.
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
            // The position is only reported while the last intercepted event hit a child.
            if (childView != null) {
                listener.onItemLongPress(childViewPosition);
            }
        }

        public boolean onSingleTapUp(MotionEvent e) {
            if (childView != null) {
                listener.onItemClick(childViewPosition);
            }

            return true;
        }
    }

    public void onTouchEvent (RecyclerView view, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    public boolean onInterceptTouchEvent (RecyclerView view, MotionEvent e){
        // The hit test runs again on every event, so childView is null whenever the touch is
        // outside all children.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        childView = child;
        if (child != null) {
            // childViewPosition is not updated on a miss, so it can hold an old value. This can
            // also be RecyclerView.NO_POSITION, which is passed on unchanged.
            childViewPosition = view.getChildAdapterPosition(child);
        }

        return childView != null && this.gestureDetector.onTouchEvent(e);
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept){

    }
}
