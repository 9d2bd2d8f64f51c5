/*
 * Touch listener that reports every event as handled, so touches stop at the view it is set on.
 */
package sui.mRelease.myViews;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final ContextView contextView;

    ConsumeTouchListener(ContextView contextView) {
        this.contextView = contextView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return true;
    }
}
