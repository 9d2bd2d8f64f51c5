/*
 * Forwards every touch on the bar to the shared page touch handler, stamps MainViews.lastBackPress
 * with the current time, and consumes the event.
 */
package app.mRelease;

import android.view.MotionEvent;
import android.view.View;

class BarTouchListener implements View.OnTouchListener {
    BarTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MainViews.lastBackPress = System.currentTimeMillis();
        BrowserSettings.pageTouchHandler.dispatchTouch(event);
        return true;
    }
}
