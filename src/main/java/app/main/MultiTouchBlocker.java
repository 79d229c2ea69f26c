/*
 * Consumes touch events that have two or more pointers, blocking multi-touch gestures;
 * single-pointer events pass through.
 */
package app.main;

import android.view.MotionEvent;
import android.view.View;

public final class MultiTouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return motionEvent.getPointerCount() > 1;
    }
}
