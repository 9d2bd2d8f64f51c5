/*
 * Drives touch gestures through BrowserViews.maskView and checks what they do: edge and sideways
 * swipes for back and forward, two-finger flings and drags that switch and close tabs, double-tap
 * gestures that switch tabs or page, vertical drags that hide and show the status bar and toolbar,
 * and a long press on an image. touch builds one multi-pointer MotionEvent timed from downTime.
 * drag, twoFingerDrag and doubleTapDown set downTime and send whole gestures, and most gestures
 * end with frames() so the views settle before the assertions.
 */
package app.mRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import sui.mRelease.myViews.ZoomWebView;

/** Touches go to the ViewMask, which hands them to PageTouchHandler, as on a device. */
public class GestureTest extends TabsTestBase {

    /**
     * Down time of the gesture in progress. Every event time is this plus an offset, so it must be
     * set before the first touch of a gesture.
     */
    private long downTime;

    /** One touch event at time t (ms after the gesture's down) with a pointer at each (x, y) pair. */
    private void touch(int action, long t, float... xy) {
        // Coordinates come in x, y pairs, so n is the pointer count; an odd trailing value is
        // ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids follow the array order, so pointer 0 stays the first finger through down, move
            // and up.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta state, button state, device id, edge flags and flags are 0, and both precisions are
        // 1; the source marks the event as coming from a touchscreen.
        BrowserViews.maskView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + t, action, n, props,
                coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** One finger from (x0, y0) to (x1, y1) in ten moves, 10 ms apart. */
    private void drag(float x0, float y0, float x1, float y1) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, x0, y0);
        // Move i lies i tenths of the way along, at 10·i ms. With x0 = 100 and x1 = 300, move 5 is
        // at x = 200, 50 ms after the down.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 10 * i, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(MotionEvent.ACTION_UP, 110, x1, y1);
        frames();
    }

    /** Two fingers, 60 px apart, each moving by (dx, dy) in ten moves. */
    private void twoFingerDrag(float dx, float dy) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 150);
        // The second finger goes down at pointer index 1, which is shifted into the pointer-index
        // bits of the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 100, 150, 160, 150);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 5 + 10 * i, 100 + dx * i / 10, 150 + dy * i / 10, 160 + dx * i / 10, 150 + dy * i / 10);
        // The second finger lifts first, again at index 1, and the final ACTION_UP carries only
        // the first finger.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 100 + dx, 150 + dy, 160 + dx, 150 + dy);
        touch(MotionEvent.ACTION_UP, 115, 100 + dx, 150 + dy);
        frames();
    }

    /** A tap, then a second down 120 ms later at the same place. */
    private void doubleTapDown(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 50, x, y);
        // The first down is at downTime, the up 50 ms later and this second down 120 ms after the
        // first, so 70 ms after the up.
        downTime += 120;
        // The finger stays down so the caller decides whether it moves or lifts.
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
    }

    private void twoTabs() {
        begin("http://a.example.com/");
        // Tab b is opened last, so the tests below start on index 1.
        tabs().newTab(true);
        openPage("http://b.example.com/");
        frames();
    }

    @Test
    public void swipeFromTheRightEdgeGoesBackAndSwipeRightGoesForward() {
        begin("");
        openPage("http://a.example.com/");
        frames();
        int width = tabs().getPagerWidth();
        // Starts 5 px inside the right edge and moves 195 px left.
        drag(width - 5, 150, width - 200, 150);
        assertEquals("file:///data/data/sui.mRelease/files/index.html?args=7&params=null", tabs().getCurrentUrl());
        // A 200 px drag to the right that starts mid-page, away from the edge.
        drag(width / 2f - 100, 150, width / 2f + 100, 150);
        assertEquals("http://a.example.com/", tabs().getCurrentUrl());
    }

    @Test
    public void twoFingerFlingSwitchesTabs() {
        twoTabs();
        // 150 px to the right within about 110 ms moves from tab 1 to tab 0.
        twoFingerDrag(150, 0);
        assertEquals(0, tabs().getCurrentIndex());
    }

    @Test
    public void twoFingerDragDownClosesTheTab() {
        twoTabs();
        // 200 px down closes the current tab b and leaves tab a current.
        twoFingerDrag(0, 200);
        assertEquals(1, tabs().getTabCount());
        assertEquals("http://a.example.com/", tabs().getCurrentUrl());
    }

    @Test
    public void doubleTapAndDragSidewaysSwitchesTabs() {
        twoTabs();
        doubleTapDown(100, 150);
        // The second touch of the double tap moves 150 px to the right over 100 ms before lifting
        // at x = 250.
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 10 * i, 100 + 15 * i, 150);
        touch(MotionEvent.ACTION_UP, 110, 250, 150);
        frames();
        assertEquals(0, tabs().getCurrentIndex());
    }

    @Test
    public void doubleTapNearTheTopOrBottomPagesUpOrDown() throws Exception {
        begin("");
        List<String> calls = provider(web(), 100);
        doubleTapDown(100, 5);
        touch(MotionEvent.ACTION_UP, 50, 100, 5);
        // 5 px above the bottom of the content frame, matching y = 5 at the top.
        int bottom = BrowserViews.contentFrame.getHeight() - 5;
        doubleTapDown(100, bottom);
        touch(MotionEvent.ACTION_UP, 50, 100, bottom);
        assertEquals(Arrays.asList("pageUp(true)", "pageDown(true)"), calls);
    }

    @Test
    public void dragUpHidesStatusBarThenToolbarAndDragDownShowsThem() {
        begin("");
        ZoomWebView page = web();
        // Each drag moves 150 px up from y = 300. The first only enters fullscreen and the second
        // hides the toolbar.
        drag(100, 300, 100, 150);
        assertTrue(BrowserUtils.isFullscreen());
        assertTrue(AppState.isUIVisible());
        assertFalse(shadowOf(page).wasOnPauseCalled());
        drag(100, 300, 100, 150);
        assertFalse(AppState.isUIVisible());
        assertTrue(shadowOf(page).wasOnPauseCalled());   // paused while the toolbar collapses
        assertTrue(shadowOf(page).wasOnResumeCalled());
        // Drags from near the top (y = 20) downward undo the two steps in reverse order.
        drag(100, 20, 100, 200);
        assertTrue(AppState.isUIVisible());
        drag(100, 20, 100, 200);
        assertFalse(BrowserUtils.isFullscreen());
    }

    @Test
    public void longPressOnAnImageReachesTheTabObserver() {
        begin("");
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://a.example.com/i.png"));
        web().performLongClick();
        // The touch handler's cancelled flag shows that the long press ended its gesture.
        assertTrue(BrowserSettings.pageTouchHandler.cancelled);
        assertEquals(Arrays.asList(21, 2, 22), menuKeys());
    }
}
