/*
 * Turns the raw touch stream of the browser's page area into gestures and routes each event to the
 * view that should handle it. dispatchTouch first feeds every event to a GestureDetector driven by
 * GestureListener and to a VelocityTracker. It then advances the `state` machine by action and
 * finally forwards the event, an offset-corrected copy, or nothing to activeView. Every transition
 * assigns `state` before calling changeState, which hands the touch stream between web view, pager
 * and split pagers by sending them cancel, down or up events, then tells listeners.
 * GestureListener reads and writes state, downEvent, currentEvent and activeView directly.
 */
package app.mRelease;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Iterator;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.dualpager.TouchLockPager;
import sui.mRelease.myViews.ZoomWebView;

public class PageTouchHandler {
    // Listeners notified of gesture state changes.
    private ArrayList listeners = new ArrayList();

    // Used for pin zooming.
    ArrayList pinSamples = new ArrayList();
    /**
     * Size of the sliding window of recent Y positions kept while pin zooming. Zooming starts once
     * more than 5 / 2 = 2 samples are held.
     */
    int pinSampleLimit = 5;
    /**
     * Taken from the current web view when a vertical pin drag begins.
     */
    float overviewScale = 1f;

    /**
     * When set, every later event up to the next ACTION_DOWN is rewritten to ACTION_CANCEL. The
     * state machine then drops to NONE and the active view sees a cancel.
     */
    public boolean cancelled = false;
    public boolean suppressed = false;

    /**
     * The most recent event passed to the state machine; scrollPage and zoomPage read its pointer
     * count and time from it.
     */
    private MotionEvent latestEvent;
    /**
     * Obtained once and fed every dispatched event. Velocities are computed per second, capped at
     * 10000, except at the end of a kill, where they are recomputed per millisecond.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    // Reference to current gesture state.
    GestureState state = GestureState.NONE;
    /**
     * Mirrors the newState of the latest changeState call.
     */
    public GestureState lastState = GestureState.NONE;

    private GestureDetector gestureDetector;

    /**
     * Copy of the latest ACTION_DOWN. Most gesture tests measure distance and time from it, so
     * they assume a down has already arrived.
     */
    MotionEvent downEvent = null;
    /**
     * The very object passed to dispatchTouch. setAction calls on it here and in GestureListener
     * change what the switch reads and what is finally forwarded.
     */
    public MotionEvent currentEvent = null;
    /**
     * Web view scroll position at the down. scrollPage compares the current scroll with it to tell
     * page scrolling from navigation swipes.
     */
    private float scrollStartY = 0f;
    /**
     * Set when a switch or kill gesture finishes. Every remaining event of that touch is then
     * dropped until the next down.
     */
    private boolean consumed = false;
    private float scrollStartX = 0f;

    /**
     * Reset on every down and subtracted from the Y of each later event while non-zero.
     */
    private float yOffset = 0f;

    // Gesture thresholds.
    private int edgeWidth = 30;
    /**
     * Height in pixels of the top and bottom bands used for double-tap paging and for swipe-down
     * detection; scaled by density in the constructor.
     */
    int edgeHeight = 60;
    /**
     * Minimum ratio of the slower finger's squared speed to the squared difference of the two
     * finger velocities, for a two-finger fling to count.
     */
    private int minZoomRatio = 4;
    /**
     * Compared with squared speeds in pixels per second, so 400 means about 20 px/s.
     */
    private int minFlingSpeed = 400;
    /**
     * Milliseconds after the down within which a two-finger fling can still switch or kill a tab.
     */
    private long doubleTapTimeout = 700;
    /**
     * Replaced in the constructor by the platform's scaled touch slop.
     */
    int touchSlop = 20;

    // Indicates if an on-screen movement is horizontal.
    private boolean horizontalGesture = true;
    /**
     * Makes the swipe-up or swipe-down notification fire at most once per touch; cleared on each
     * down.
     */
    private boolean actionFired = false;

    // Reference to view receiving our touch events indirectly.
    View activeView = null;
    /**
     * Tab captured on entering KILLING or KILLING_OFF, and cleared after its swipe animation
     * starts on release.
     */
    private TabController killedTab = null;
    private TabManager host = null;

    // Manage shifts in touch coordinate systems.
    private float offsetX = 0f;
    /**
     * offsetX and offsetY accumulate the jump of pointer index 0 each time its id changes.
     * Example: finger A at x=100 lifts and finger B at x=300 becomes index 0, so offsetX grows by
     * 200, and createSyntheticEvent reports 300 - 200 = 100, keeping the pager's drag continuous.
     */
    private float offsetY = 0f;
    /**
     * Id of the pointer at index 0 on the previous event, used to notice a change of the leading
     * finger.
     */
    private int activePointerId = 0;
    /**
     * lastX and lastY hold the index-0 position after each handled event. They also serve as the
     * focus point for reading-level fitting.
     */
    private float lastX = 0f;
    private float lastY = 0f;

    /**
     * Scales thresholds against a 1.5 density baseline. At density 3 the factor is 2, so
     * edgeHeight becomes 120 px and edgeWidth 60 px. minFlingSpeed becomes 1600, because it is
     * compared with squared speed.
     */
    public PageTouchHandler(Context context, TabManager host) {
        // The listener holds this instance and changes its state directly during onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        edgeHeight = (int) (60f * (BrowserSettings.displayMetrics.density / 1.5f));
        edgeWidth = (int) (30f * (BrowserSettings.displayMetrics.density / 1.5f));
        minFlingSpeed = (int)(400f * (BrowserSettings.displayMetrics.density/1.5f) * (BrowserSettings.displayMetrics.density/1.5f));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.host = host;
    }

    /**
     * Classifies an X position: 1 in the right strip, -1 in the left strip, 0 elsewhere. With a
     * 1080 px pager and edgeWidth 60, x=1050 gives 1, x=20 gives -1 and x=500 gives 0.
     */
    private int edgeZone(float x) {
        int z = 0;

        if (x > host.getPagerWidth() - edgeWidth) {
            z = 1;
        } else if (x < edgeWidth) {
            z = -1;
        }
        return z;
    }

    /**
     * Applies the side effects of a transition from oldState to newState and then notifies
     * listeners. Only the pairs tested below do anything beyond logging and notifying.
     */
    final void changeState(GestureState oldState, GestureState newState) {

        BrowserUtils.log("INNER:" + oldState + "->" + newState);

        // Read before any branch, because the back, forward and kill branches need the tab that
        // was current when the transition began.
        TabController currentTab = host.getCurrentTab();

        lastState = newState;

        // Starting a scroll, zoom or double tap from rest lets the web view take touches again. It
        // may have been disabled by an earlier tab swipe.
        if (oldState == GestureState.NONE && (newState == GestureState.NONE || newState == GestureState.SCROLLING || newState == GestureState.DOUBLE_TAPPING || newState == GestureState.DOUBLE_TAP_ZOOMING || newState == GestureState.ZOOMING)) {

            if (activeView != null && activeView instanceof ZoomWebView) {
                ((ZoomWebView) activeView).setTouchEnabled(true);
            }

        } else if (oldState == GestureState.DOUBLE_TAPPING && newState == GestureState.PIN_DRAGGING) {

            if (activeView != null) {

                // New visual feedback to signify high level action.
                activeView.setHapticFeedbackEnabled(true);
                // Vibrates even if haptics are off in system settings, to mark the start of a pin
                // drag.
                activeView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

                // The direction recorded in the DOUBLE_TAPPING move selects either vertical pin
                // zoom or horizontal tab swiping.
                if (BrowserSettings.enablePinZoom && !horizontalGesture) {

                    // Cancels the web view's own handling. From now on dispatchTouch scales the
                    // page itself and stops forwarding moves to the view.
                    currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                    activeView.dispatchTouchEvent(currentEvent);

                    // Clear pin samples.
                    pinSamples.clear();

                    if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                        overviewScale = BrowserSettings.tabManager.getCurrentWebView().getZoomOverviewScale();
                    }

                } else if (BrowserSettings.enablePinSwitchTabs && horizontalGesture) {
                    // We are now in a state of swiping horizontally through tabs.  Cut off all ZoomWebView activities.
                    currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The web view is cancelled and disabled, the pager becomes the target, and
                    // the current event is rewritten to a down. The forwarding step at the end of
                    // dispatchTouch then starts the pager's drag with this event.
                    activeView.dispatchTouchEvent(currentEvent);

                    if (activeView instanceof ZoomWebView) {
                        ((ZoomWebView) activeView).setTouchEnabled(false);
                    }

                    activeView = null;

                    activeView = host.getPager();
                    ((TouchLockPager) activeView).setTouchEnabled(true);
                    currentEvent.setAction(MotionEvent.ACTION_DOWN);
                }
            }

        } else if (oldState == GestureState.PIN_DRAGGING && newState == GestureState.NONE) {

            // Release finger from pin-zooming.
            if (BrowserSettings.enablePinZoom && !horizontalGesture) {

                // Finishing a vertical pin zoom: the page is adjusted once and the target is
                // cleared, so the web view never receives this up.
                ZoomWebView z = BrowserSettings.tabManager.getCurrentWebView();

                if (z != null) {

                    // When the view cannot zoom out further, the scale is raised by 5% around the
                    // original down point.
                    if (!BrowserSettings.tabManager.getCurrentWebView().canZoomOut()) {
                        z.zoomTo(downEvent.getX(), downEvent.getY(), z.getScale() * 1.05f, true);
                        activeView.invalidate();
                    }
                    float readingScale = z.getReadingLevelScale();
                    // Above the reading-level scale, the page is fitted to reading level at the
                    // last finger position, on API levels after 15.
                    if (z.getScale() > readingScale && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        z.fitToReadingLevel(lastX, lastY);
                    }
                    z.invalidate();
                }
                activeView = null;

            } else if (BrowserSettings.enablePinSwitchTabs && horizontalGesture) {

                if (activeView != null && activeView == host.getPager()) {

                    // If the pager still believes a finger is down, it gets an up so its drag ends
                    // before its touch is disabled.
                    if (host.getPager().isTouchDown()) {
                        currentEvent.setAction(MotionEvent.ACTION_UP);
                        host.getPager().dispatchTouchEvent(currentEvent);
                    }

                    activeView.dispatchTouchEvent(currentEvent);
                    host.getPager().setTouchEnabled(false);
                }

                // Cleared so the forwarding step sends nothing more for this gesture.
                activeView = null;
            }


        } else if (oldState == GestureState.SCROLLING && newState == GestureState.BACKING) {

            // Back navigation: the current view is cancelled and the top split pager of the
            // current tab becomes the target. The rewritten down then starts that pager's drag. If
            // no such pager exists, activeView ends up null and later events are not forwarded.
            if (activeView != null) {
                currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                activeView.dispatchTouchEvent(currentEvent);
                activeView = null;
                if (currentTab != null) {

                    SplitViewPager t = currentTab.findTopTab();
                    if (t != null) {
                        t.setTouchEnabled(true);
                    }

                    activeView = t;

                    currentEvent.setAction(MotionEvent.ACTION_DOWN);
                }
            }

        } else if (oldState == GestureState.SCROLLING && newState == GestureState.FORWARDING) {

            // Same hand-over as BACKING, but to the forward tab. The tab is looked up even when
            // there was no active view to cancel.
            if (activeView != null) {
                currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                activeView.dispatchTouchEvent(currentEvent);
                activeView = null;
            }
            if (currentTab != null) {

                SplitViewPager t = currentTab.getForwardTab();

                if (t != null) {
                    t.setTouchEnabled(true);
                }

                activeView = t;

                currentEvent.setAction(MotionEvent.ACTION_DOWN);
            }

        } else if (oldState == GestureState.SCROLLING && newState == GestureState.KILLING_OFF) {

            // The view is cancelled and nothing is made the target; later moves only drive
            // killOffTab.
            if (activeView != null) {
                currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                activeView.dispatchTouchEvent(currentEvent);
                activeView = null;
            }

            // The tab is remembered here so killOffTab and animateSwipe act on the tab that was
            // current when the drag began.
            killedTab = host.getCurrentTab();


        } else if ((oldState == GestureState.BACKING || oldState == GestureState.FORWARDING) && newState == GestureState.NONE) {

            // Release the page that took over the back/forward gesture.
            if (activeView != null && activeView instanceof SplitViewPager) {
                SplitViewPager t = (SplitViewPager) activeView;
                if (t.isTouchDown()) {
                    currentEvent.setAction(MotionEvent.ACTION_UP);
                    t.dispatchTouchEvent(currentEvent);
                }
                t.setTouchEnabled(false);
            }

            activeView = null;


        } else if (oldState == GestureState.SWITCHING && newState == GestureState.NONE) {

            // The pager gets a final offset-corrected up. consumed drops the rest of this touch,
            // such as the finger left down after a two-finger switch ends.
            currentEvent.setAction(MotionEvent.ACTION_UP);
            host.getPager().dispatchTouchEvent(createSyntheticEvent(currentEvent));
            host.getPager().setTouchEnabled(false);

            consumed = true;
            activeView = null;


        } else if (oldState == GestureState.ZOOMING && newState == GestureState.SWITCHING) {

            // The web view is cancelled unless the pager is already the target. The pager then
            // gets a copy of the original down, so its drag starts where the first finger touched.
            if (activeView != null && activeView != host.getPager()) {
                currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                activeView.dispatchTouchEvent(currentEvent);
                activeView = null;
            }

            activeView = host.getPager();
            ((TouchLockPager) activeView).setTouchEnabled(true);
            activeView.dispatchTouchEvent(MotionEvent.obtainNoHistory(downEvent));


        } else if (oldState == GestureState.ZOOMING && newState == GestureState.KILLING) {

            // Two-finger vertical fling: the current view is cancelled, no view receives further
            // events, and the tab to close is remembered.
            if (activeView != null) {
                currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                activeView.dispatchTouchEvent(currentEvent);
                activeView = null;
            }

            killedTab = host.getCurrentTab();


        } else if ((oldState == GestureState.KILLING_OFF || oldState == GestureState.KILLING) && newState == GestureState.NONE) {

            // Velocity is recomputed in pixels per millisecond, capped at 20000, for the release
            // animation. ACTION_UP calls this before clearing the tracker, so the gesture's motion
            // is still present.
            if (killedTab != null) {
                velocityTracker.computeCurrentVelocity(1, 20000);
                killedTab.animateSwipe(velocityTracker.getYVelocity());
                killedTab = null;
            }

            consumed = true;
            activeView = null;

        }

        // Alert our listeners
        Iterator iter = listeners.iterator();
        // Passes the `state` field rather than newState, so every caller assigns state before
        // calling changeState.
        while (iter.hasNext()) {
            PageTouchListener listener = (PageTouchListener) iter.next();
            listener.onGestureStateChanged(oldState, state);
        }
    }

    /**
     * Builds a single-pointer event from pointer index 0, shifted by the accumulated pointer
     * offsets. It carries the down time of the gesture's first down, so the pager treats it as
     * part of the same drag.
     */
    private MotionEvent createSyntheticEvent(MotionEvent src) {
        MotionEvent m = MotionEvent.obtain(downEvent.getDownTime(), src.getEventTime(), src.getAction(),
                src.getX(0) - offsetX, src.getY(0) - offsetY,
                src.getPressure(),
                src.getSize(),
                src.getMetaState(), src.getXPrecision(), src.getYPrecision(), src.getDeviceId(), src.getEdgeFlags());
        BrowserUtils.log("syn------" + m);
        return m;
    }


    /**
     * Allow backward gesture
     */
    private boolean isAtRightEdge() {
        // True when the current web view is scrolled within 4 px of the right end of its range.
        // Example: range 2000, width 1080, scrollX 918 gives 2000 - 918 - 1080 = 2, which is true.
        // It is false with no web view or a zero width.
        boolean result = false;

        ZoomWebView c = host.getCurrentWebView();

        if (c != null) {
            if (c != null) {
                if (c.getWidth() > 0) {
                    int range = c.getHorizontalScrollRange();
                    if (range - c.getScrollX() - c.getWidth() < 4) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Allow forward gesture.
     */
    private boolean isAtLeftEdge() {
        // True when the current tab has no active tab, no web view, or a web view scrolled less
        // than 4 px from the left. It is false when there is no current tab.
        boolean result = false;
        TabController currentTab = host.getCurrentTab();

        if (currentTab != null) {
            if (currentTab.getActiveTab() == null) {
                result = true;
            } else if (currentTab.getCurrentWebView() == null) {
                result = true;
            } else if (currentTab.getCurrentWebView().getScrollX() < 4) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only logs; the pin zoom itself is applied in the forwarding step of dispatchTouch.
     */
    private void pinZoomPage() {
        BrowserUtils.log("pinZoomPage");
    }

    private void doubleTapZoomPage() {
        BrowserUtils.log("doubleTapZoomPage");
    }

    private void zoomPage() {

        // Both velocities come from the tracker's last computation, which dispatchTouch ran on
        // this event.
        if (latestEvent.getPointerCount() >= 2) {

            float v0y = velocityTracker.getYVelocity(0);
            float v0x = velocityTracker.getXVelocity(0);
            float v1x = velocityTracker.getXVelocity(1);
            float v1y = velocityTracker.getYVelocity(1);

            float v0xs = v0x * v0x;
            float v1xs = v1x * v1x;
            float v0ys = v0y * v0y;
            float v1ys = v1y * v1y;

            // The 0.001 keeps the division finite when both fingers move at exactly the same
            // velocity.
            float diffSq = ((v0x - v1x) * (v0x - v1x) + (v0y - v1y) * (v0y - v1y)) + 0.001f;
            // Large ratios mean the fingers move alike, as in a two-finger fling. A pinch keeps
            // them apart and the ratio small. Example: v0x=300 and v1x=280 with no vertical motion
            // give diffSq≈400 and rx≈78400/400≈196.
            float rx = Math.min(v0xs, v1xs) / diffSq;
            float ry = Math.min(v0ys, v1ys) / diffSq;
            float dt = latestEvent.getEventTime() - downEvent.getDownTime();

            BrowserUtils.log("zoomPage, dt=" + dt + ", r = " + (int) (Math.min(v0xs, v1xs) / diffSq) + ", vSq=" + (int) v0xs);

            // Two fingers moving quickly in the same horizontal direction switch tabs.
            if (dt < doubleTapTimeout && (rx > minZoomRatio && v0x * v1x > 0f && Math.min(v0xs, v1xs) > minFlingSpeed)) {

                GestureState tempState = state;
                state = GestureState.SWITCHING;
                changeState(tempState, state);
                switchTab();

                // Vertical swiping action.
            } else if (dt < doubleTapTimeout && (ry > minZoomRatio && v0y * v1y > 0f && Math.min(v0ys, v1ys) > minFlingSpeed)) {
                GestureState tempState = state;
                state = GestureState.KILLING;
                changeState(tempState, state);
                killTab();
            }
        }
    }


    /**
     * Runs on each move while SCROLLING. A second pointer, an edge swipe or a horizontal
     * overscroll redirects the gesture. A long vertical drag may also fire one swipe notification.
     */
    private void scrollPage() {

        float deltaX = 0f;
        float deltaY = 0f;

        // Distances the page itself has scrolled since the down; they stay 0 without a web view.
        if (host.getCurrentWebView() != null) {
            deltaX = Math.abs(host.getCurrentWebView().getScrollX() - scrollStartX);
            deltaY = Math.abs(host.getCurrentWebView().getScrollY() - scrollStartY);
        }


        // A second finger turns the scroll into a zoom, which is tested for a fling right away.
        if (latestEvent.getPointerCount() > 1) {
            GestureState tempState = state;
            state = GestureState.ZOOMING;
            changeState(tempState, state);
            zoomPage();

        } else if (edgeZone(downEvent.getX()) == 1 && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity())) {
            GestureState tempState = state;
            state = GestureState.BACKING;
            changeState(tempState, state);
            BrowserUtils.log("edge -> back");
            backPage();

        } else if (edgeZone(downEvent.getX()) == -1 && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity())) {
            GestureState tempState = state;
            state = GestureState.FORWARDING;
            changeState(tempState, state);
            BrowserUtils.log("edge -> forward");
            forwardPage();

        } else if (!BrowserSettings.swipeNavFromOnlyEdges && (deltaY < touchSlop + deltaX) && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity()) && velocityTracker.getXVelocity() < 0f && (Math.abs(currentEvent.getX() - downEvent.getX()) > (touchSlop * 2) + deltaX) &&
                deltaX < 4f && isAtRightEdge()) {

            GestureState tempState = state;
            state = GestureState.BACKING;
            changeState(tempState, state);
            BrowserUtils.log("scroll -> back");
            backPage();

        } else if (!BrowserSettings.swipeNavFromOnlyEdges && (deltaY < touchSlop + deltaX) && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity()) && velocityTracker.getXVelocity() > 0f && (Math.abs(currentEvent.getX() - downEvent.getX()) > (touchSlop * 2) + deltaX) &&
                deltaX < 4f && isAtLeftEdge()) {

            GestureState tempState = state;
            state = GestureState.FORWARDING;
            changeState(tempState, state);
            BrowserUtils.log("scroll -> forward");
            forwardPage();
        }


        boolean verticalGesture = (Math.abs(currentEvent.getY() - downEvent.getY()) > Math.abs(currentEvent.getX() - downEvent.getX()));


        // Upward drag of more than three touch slops, for example 72 px with a slop of 24. Every
        // listener's onSwipeUp is called, and any true result enables the check below.
        if (!actionFired && (currentEvent.getY() - downEvent.getY() < touchSlop * -3) && verticalGesture) {

            // Check if any of our handlers are enabled.
            boolean enabled = false;
            Iterator iter = listeners.iterator();

            while (iter.hasNext()) {
                PageTouchListener listener = (PageTouchListener) iter.next();

                if (listener.onSwipeUp()) {
                    enabled = true;
                }

            }

            actionFired = true;

            if (enabled) {
                if (!AppState.isActionAllowed()) {
                    // The action is refused by cancelling this event; the forwarding step then
                    // sends the cancel to the active view.
                    currentEvent.setAction(MotionEvent.ACTION_CANCEL);
                    return;
                }
            }

        } else if (!actionFired && (((scrollStartY < touchSlop / 2) || (downEvent.getY() < edgeHeight)) && (currentEvent.getY() - downEvent.getY() > touchSlop * 2) && verticalGesture)) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                PageTouchListener listener = (PageTouchListener) iter.next();
                listener.onSwipeDown();
            }

            actionFired = true;
        }

    }

    private void backPage() {

        BrowserUtils.log("backPage");

    }

    private void forwardPage() {

        BrowserUtils.log("forwardPage");

    }

    private void switchTab() {
        BrowserUtils.log("switchTab");

    }

    private void killTab() {

        BrowserUtils.log("killTab");

        // killTab runs on every move while KILLING, updating the vanish progress from the vertical
        // distance since the down.
        float dy = currentEvent.getY() - downEvent.getY();

        BrowserUtils.log("dy = " + (int) dy + ", vy = " + velocityTracker.getYVelocity());

        // Drag distance as a truncated percentage of the container height: dy 300 over a height of
        // 1200 gives 25. Upward drags give negative values. Requires killedTab, which changeState
        // sets before the first call.
        int percent = (int) ((dy * 100f) / (BrowserViews.contentFrame.getHeight()));

        killedTab.setVanishProgress(percent);
    }


    private void killOffTab() {

        BrowserUtils.log("killOffTab");

        float dy = currentEvent.getY() - downEvent.getY();

        BrowserUtils.log("dy = " + (int) dy + ", vy = " + velocityTracker.getYVelocity());

        // Same percentage as killTab. Here killedTab comes from the SCROLLING to KILLING_OFF
        // transition.
        int percent = (int) ((dy * 100f) / (BrowserViews.contentFrame.getHeight()));

        killedTab.setVanishProgress(percent);

    }

    private void cancelFinishing() {
        BrowserUtils.log("cancelFinishing");

    }

    private void startFinishing() {
        BrowserUtils.log("startFinishing:" + state);

    }

    /**
     * Removes the most recently added listener; does nothing when there are none.
     */
    public void removeLastListener() {
        if (listeners.size() > 0) {
            listeners.remove(listeners.size() - 1);
        }
    }

    /**
     * Entry point for every touch. Events are ignored entirely when there are no tabs or the pager
     * is hidden. While the action bar is visible, events go straight to the web view, skipping the state
     * machine.
     */
    public void dispatchTouch(MotionEvent ev) {


        if (host.getTabCount() != 0 && host.getPager().getVisibility() == View.VISIBLE) {

            if (BrowserViews.actionBarVisible && host.getCurrentWebView() != null) {
                host.getCurrentWebView().dispatchTouchEvent(ev);
            } else {


                // A new touch clears both flags, so a consumed or cancelled gesture never affects
                // the next one.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    consumed = false;
                    cancelled = false;
                }

                if (!consumed) {

                    if (cancelled) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }

                    if (ev.getAction() != MotionEvent.ACTION_DOWN) {

                        if (yOffset != 0f) {
                            ev.setLocation(ev.getX(), ev.getY() - yOffset);
                        }

                    }

                    // Set before the detector runs, so GestureListener works on the same object
                    // and its rewrites are seen below.
                    currentEvent = ev;
                    // Runs before the action is read, because double-tap callbacks may change
                    // state or rewrite the action of this event.
                    gestureDetector.onTouchEvent(ev);

                    latestEvent = ev;
                    int action = ev.getAction();

                    // Units of 1000 give pixels per second, capped at 10000.
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000, 10000);

                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:

                            cancelFinishing();
                            // A copy is kept because ev is the caller's object and this class
                            // later rewrites its action.
                            downEvent = MotionEvent.obtainNoHistory(ev);
                            ZoomWebView currentWebView = host.getCurrentWebView();


                            if (currentWebView != null) {
                                currentWebView.setTouchEnabled(true);
                                this.scrollStartX = currentWebView.getScrollX();
                                this.scrollStartY = currentWebView.getScrollY();

                                // Before API 11 the built-in zoom is turned off for a single
                                // finger and turned on again when a second pointer goes down.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    currentWebView.getSettings().setBuiltInZoomControls(false);
                                    currentWebView.getSettings().setSupportZoom(false);
                                }

                                activeView = currentWebView;

                            } else if ((host.getCurrentTab() != null && host.getCurrentTab().getHistoryList().getVisibility() == View.VISIBLE)) {

                                // With no web view, a visible history list becomes the target
                                // instead.
                                activeView = host.getCurrentTab().getHistoryList();

                            } else {
                                activeView = null;
                            }

                            activePointerId = ev.getPointerId(ev.getActionIndex());
                            offsetX = 0f;
                            offsetY = 0f;
                            lastX = ev.getX(0);
                            lastY = ev.getY(0);
                            actionFired = false;
                            yOffset = 0f;
                            break;

                        // Lifting any finger ends a two-finger zoom or switch. For SWITCHING,
                        // changeState also marks the touch consumed.
                        case MotionEvent.ACTION_POINTER_UP:

                            switch (state) {
                                case ZOOMING:
                                case SWITCHING: {
                                    startFinishing();
                                    GestureState tempState = state;
                                    state = GestureState.NONE;
                                    changeState(tempState, state);
                                    velocityTracker.clear();
                                    break;
                                }
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            startFinishing();

                            GestureState tempState = state;
                            state = GestureState.NONE;
                            changeState(tempState, state);

                            break;

                        case MotionEvent.ACTION_UP:

                            // startFinishing is skipped when the gesture ended as a two-finger
                            // zoom, switch or kill.
                            if (state != GestureState.ZOOMING && state != GestureState.SWITCHING && state != GestureState.KILLING) {
                                startFinishing();
                            }

                            tempState = state;
                            state = GestureState.NONE;
                            changeState(tempState, state);
                            // Cleared after changeState, so a kill release can still read the
                            // gesture's velocity.
                            velocityTracker.clear();

                            break;


                        case MotionEvent.ACTION_POINTER_DOWN:

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && activeView != null && activeView instanceof ZoomWebView) {
                                ((ZoomWebView) activeView).getSettings().setBuiltInZoomControls(true);
                                ((ZoomWebView) activeView).getSettings().setSupportZoom(true);
                            }

                            switch (state) {
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:

                            switch (state) {
                                case NONE:
                                    // Start scrolling once the movement exceeds half the touch slop.
                                    if (touchSlop * touchSlop * 0.25f < (ev.getX() - downEvent.getX()) * (ev.getX() - downEvent.getX()) + (ev.getY() - downEvent.getY()) * (ev.getY() - downEvent.getY())) {

                                        tempState = state;
                                        state = GestureState.SCROLLING;
                                        changeState(tempState, state);
                                        scrollPage();
                                    }
                                    break;

                                case SCROLLING:

                                    scrollPage();
                                    break;

                                case ZOOMING:
                                    zoomPage();
                                    break;

                                case DOUBLE_TAPPING:

                                    // A full slop of movement is needed after a double tap before
                                    // it becomes a pin drag.
                                    boolean movementAllowed = touchSlop * touchSlop < (ev.getX() - downEvent.getX()) * (ev.getX() - downEvent.getX()) + (ev.getY() - downEvent.getY()) * (ev.getY() - downEvent.getY());

                                    // Recomputed on each move until the pin drag starts, then kept
                                    // fixed. changeState and the pin-zoom step both read it.
                                    horizontalGesture = Math.abs(ev.getX() - downEvent.getX()) > Math.abs(ev.getY() - downEvent.getY());

                                    if ((BrowserSettings.enablePinZoom && !horizontalGesture) ||
                                            (BrowserSettings.enablePinSwitchTabs && horizontalGesture)) {

                                        if (movementAllowed) {
                                            tempState = state;
                                            state = GestureState.PIN_DRAGGING;
                                            changeState(tempState, state);
                                            pinZoomPage();
                                        }
                                    }

                                    break;

                                case PIN_DRAGGING:
                                    pinZoomPage();
                                    break;

                                case BACKING:
                                    backPage();
                                    break;

                                case FORWARDING:
                                    forwardPage();
                                    break;

                                case SWITCHING:
                                    switchTab();

                                    break;

                                case DOUBLE_TAP_ZOOMING:
                                    doubleTapZoomPage();
                                    break;

                                case KILLING:
                                    killTab();
                                    break;

                                case KILLING_OFF:
                                    killOffTab();
                                    break;
                            }

                            break;

                    }


                    // The active motion pointer has changed.
                    if (ev.getPointerId(0) != activePointerId) {

                        int id = ev.getPointerId(0);

                        offsetX += ev.getX(0) - lastX;
                        offsetY += ev.getY(0) - lastY;

                        activePointerId = id;
                    }

                    lastX = ev.getX(0);
                    lastY = ev.getY(0);

                    if (activeView != null) {

                        // While switching tabs, the pager only gets offset-corrected copies, so
                        // its drag follows one continuous finger.
                        if (state == GestureState.SWITCHING) {

                            if (activeView == host.getPager() && !host.getPager().getTouchEnabled()) {
                                host.getPager().setTouchEnabled(true);
                            }

                            // Pointer downs and ups carry index bits in getAction
                            // and are not forwarded.
                            if (currentEvent.getAction() == MotionEvent.ACTION_MOVE || currentEvent.getAction() == MotionEvent.ACTION_UP) {
                                MotionEvent event = createSyntheticEvent(currentEvent);

                                activeView.dispatchTouchEvent(event);
                            }
                        } else if (state == GestureState.PIN_DRAGGING && BrowserSettings.enablePinZoom && !horizontalGesture && activeView != null && activeView instanceof ZoomWebView) {


                            // Vertical pin zoom: motion is turned into scale changes applied here,
                            // and the web view gets no events. At least three samples are needed
                            // first.
                            if (pinSamples.size() > pinSampleLimit / 2) {
                                float avg = 0;

                                Iterator iter = pinSamples.iterator();

                                while (iter.hasNext()) {
                                    float next = (Float) iter.next();
                                    avg += next;
                                }

                                avg = avg / pinSamples.size();

                                // avgNew - avg equals (y - avg) / (n + 1), the pull of the newest
                                // Y on the window average.
                                float avgNew = (avg * pinSamples.size() + ev.getY()) / (pinSamples.size() + 1f);

                                // Make sure to dampen this for high density subpixel devices.
                                float offsetScale = 2f / BrowserSettings.displayMetrics.density;


                                // Example at density 2, so offsetScale is 1: four samples
                                // averaging 500 and y=600 give avgNew 520, percent 0.2 and
                                // scaleFactor 1.4. The scale grows by sqrt(1.4)≈1.18. y=400 gives
                                // the reciprocal factor, 1/1.4, so up and down moves of the same
                                // size undo each other.
                                float percent = ((avgNew - avg) * offsetScale / 100);

                                float scaleFactor = 1f;

                                if (percent > 0) {

                                    scaleFactor = (1 + percent * 2);

                                } else {
                                    scaleFactor = 1 / (1 - (percent * 2));
                                }

                                if (scaleFactor != 1f) {

                                    float oldScale = ((ZoomWebView) activeView).getScale();
                                    float newScale = (float) Math.sqrt(scaleFactor) * oldScale;

                                    // Zoom is centred on the original down point, so the page
                                    // scales around where the drag began.
                                    float px = downEvent.getX();
                                    float py = downEvent.getY();

                                    ((ZoomWebView) activeView).zoomTo(px, py, newScale, true);
                                    activeView.invalidate();
                                }

                            }

                            // The window keeps the last five Y positions by dropping the oldest.
                            pinSamples.add(ev.getY());
                            if (pinSamples.size() > pinSampleLimit) {
                                pinSamples.remove(0);
                            }
                        } else {
                            // Every other case forwards the event itself, including any action
                            // that changeState rewrote to down or cancel.
                            activeView.dispatchTouchEvent(ev);
                        }
                    }
                }
            }
        }
    }



    public void addListener(PageTouchListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(Bookmark b) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing the loop.
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            PageTouchListener listener = (PageTouchListener) iter.next();
            listener.onBookmarkChanged(b);
        }
    }

    /**
     * lastX and lastY are updated only for events that pass the entry checks and are not consumed.
     */
    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

}
