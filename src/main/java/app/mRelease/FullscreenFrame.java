/*
 * Container that BrowserViews.showFullscreenView places on the decor view for the full-window
 * video path.
 */
package app.mRelease;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a full-window video on the decor view. The black background hides the page beneath, and
 * every touch is consumed so none reaches it.
 */
class FullscreenFrame extends FrameLayout {

    FullscreenFrame(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches the video child does not take, so the video still receives its
        // own touches.
        return true;
    }
}
