/*
 * Drives the browser's top bars. init attaches one shared click listener and the URL field's
 * listeners to views held by BrowserViews, so it must run after those views exist. showActionCover
 * and hideActionCover cut a snapshot of the main layout in two and slide the halves apart or back
 * together over the bar area. hideUI and showUI move the bars off and on screen: they change the
 * bars' top margin and animate from the old position, and isUIVisible reads that margin as the
 * shown or hidden state. All state is static, so every caller shares one set of views and flags.
 */
package app.mRelease;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sui.mRelease.myViews.MyLinearLayout;
import sui.mRelease.myViews.ZoomWebView;

public final class AppState {

    static LinearLayout actionCover;
    private static ImageView actionCoverLeft;
    private static ImageView actionCoverRight;
    private static FrameLayout barFrame;
    /**
     * Bar height recorded when hideUI builds the content animation. It stays 0 until the first
     * hide, and the show animations use it as their travel distance.
     */
    private static int barHeight = 0;
    static MyLinearLayout controlBar;
    /**
     * A single instance serves every toolbar button wired in init, so it has to tell the buttons
     * apart by the clicked view.
     */
    private static View.OnClickListener clickListener = new ToolbarClickListener();
    /**
     * isActionAllowed returns the negation of this flag.
     */
    static boolean isBusy = false;
    static boolean searchFocusCleared = false;
    static ImageButton tabsActionButton;

    public static void init() {
        controlBar = BrowserViews.controlBar;
        barFrame = (FrameLayout) BrowserSettings.activity.findViewById(R.id.frameLayoutBar);
        actionCover = (LinearLayout) BrowserSettings.activity.findViewById(R.id.LinearLayoutActionCover);
        actionCoverLeft = (ImageView) BrowserSettings.activity.findViewById(R.id.ImageViewActionCoverLeft);
        actionCoverRight = (ImageView) BrowserSettings.activity.findViewById(R.id.ImageViewActionCoverRight);
        tabsActionButton = (ImageButton) BrowserSettings.activity.findViewById(R.id.ibActionTabs);
        tabsActionButton.setOnClickListener(clickListener);
        BrowserViews.forwardButton.setOnClickListener(clickListener);
        BrowserViews.backButton.setOnClickListener(clickListener);
        BrowserViews.homeButton.setOnClickListener(clickListener);
        BrowserViews.pageOptionsButton.setOnClickListener(clickListener);
        BrowserViews.menuButton.setOnClickListener(clickListener);
        BrowserViews.rotationButton.setOnClickListener(clickListener);
        BrowserViews.searchEditText.setOnBackKeyListener(new SearchFocusListener());
        BrowserViews.searchEditText.setOnFocusChangeListener(new UrlFocusListener());
        BrowserViews.searchEditText.addTextChangedListener(new UrlTextWatcher());
        BrowserViews.searchEditText.setOnEditorActionListener(new UrlEditorActionListener());
        BrowserViews.actionButton.setOnClickListener(clickListener);
        BrowserViews.overflowButton.setOnClickListener(clickListener);
    }

    public static void showActionCover(float f, final ZoomWebView webView, final boolean focus) {
        // Progress falls back to 0 when the current tab has no web view.
        BrowserUtils.updateProgress(BrowserSettings.tabManager.getCurrentWebView() == null ? 0 : BrowserSettings.tabManager.getCurrentWebView().getProgress());
        BrowserUtils.refreshUrlBar(BrowserSettings.tabManager.getCurrentWebView());
        final View v = BrowserViews.mainLayout;
        // The previous drawing-cache setting is saved so it can be restored on both the
        // early-return path and the normal path.
        boolean wasDrawing = v.isDrawingCacheEnabled();
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = v.getDrawingCache();

        // With no snapshot there is nothing to split, so the cover is hidden at once and focus is
        // handled as the caller asked.
        if (bmp == null) {
            hideActionCoverWith(focus);
            v.setDrawingCacheEnabled(wasDrawing);
            return;
        }

        // Split a snapshot of the bar at x into two halves that slide apart
        Matrix suitMatrix = new Matrix();
        Matrix suitMatrix2 = new Matrix();

        int xx = (int) f;
        // Clamp the split point so each half is at least 10 px wide. For a width of 720, f=1 gives
        // 10 and f=718 gives 710. toggleUI and onAnimationFinished pass 1, so they split near the
        // left edge.
        if (xx < 10) {
            xx = 10;
        }
        if (xx > bmp.getWidth() - 10) {
            xx = bmp.getWidth() - 10;
        }

        // Both halves are cut from the top of the snapshot and only as tall as the tab strip, so
        // they cover just the bar region.
        Bitmap left = Bitmap.createBitmap(bmp, 0, 0, xx, BrowserViews.tabView.getHeight(), suitMatrix, true);
        Bitmap right = Bitmap.createBitmap(bmp, xx, 0, bmp.getWidth() - xx, BrowserViews.tabView.getHeight(), suitMatrix2, true);

        left.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        right.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barFrame.getLayoutParams();
        lp.height = BrowserViews.tabView.getHeight();

        // The bar switches from the tab strip to the control bar while the cover hides the change.
        controlBar.setVisibility(View.VISIBLE);
        BrowserViews.tabView.setVisibility(View.INVISIBLE);
        BrowserSettings.showTabs = false;
        BrowserSettings.showControlBar = true;
        BrowserSettings.updateBarVisibility();

        actionCover.setVisibility(View.VISIBLE);

        actionCoverLeft.setImageDrawable(new BitmapDrawable(left));
        actionCoverRight.setImageDrawable(new BitmapDrawable(right));

        // Each half moves outward by its own width, ending fully beside its starting place.
        ObjectAnimator left_anim = ObjectAnimator.ofFloat(actionCoverLeft, "translationX", 0, -left.getWidth());
        ObjectAnimator right_anim = ObjectAnimator.ofFloat(actionCoverRight, "translationX", 0, right.getWidth());

        int duration = BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        left_anim.setDuration(duration);
        right_anim.setDuration(duration);

        left_anim.start();
        right_anim.start();

        v.setDrawingCacheEnabled(wasDrawing);

        // Only the left animation carries the end listener. Both halves share one duration, so
        // they finish together.
        left_anim.addListener(new CoverAnimatorListener(focus));
    }

    static void hideActionCoverWith(boolean focus) {
        actionCover.setVisibility(View.INVISIBLE);

        if (focus) {
            focusSearch();
        }
    }

    public static boolean isUIVisible() {
        // The bars count as shown only when their top margin is exactly 0; hideUI sets it to minus
        // the bar height.
        return ((LinearLayout.LayoutParams) BrowserViews.barsLayout.getLayoutParams()).topMargin == 0;
    }

    public static void hideActionCover() {
        actionCover.setVisibility(View.VISIBLE);
        // The reverse of showActionCover: each half starts off by its own width and slides to 0,
        // closing over the bar. Search focus is cleared at once, not when the animation ends.
        ObjectAnimator left_anim = ObjectAnimator.ofFloat(actionCoverLeft, "translationX", -actionCoverLeft.getWidth(), 0);
        ObjectAnimator right_anim = ObjectAnimator.ofFloat(actionCoverRight, "translationX", actionCoverRight.getWidth(), 0);

        int duration = BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        left_anim.setDuration(duration);
        right_anim.setDuration(duration);

        left_anim.start();
        right_anim.start();
        left_anim.addListener(new HideBarAnimatorListener());
        BrowserViews.searchEditText.clearFocus();
    }

    /**
     * Returns false and changes nothing if the bars are already hidden; otherwise starts the hide
     * and returns true.
     */
    public static boolean hideUI() {
        BrowserUtils.log("hideUI");
        if (!isUIVisible()) {
            return false;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) BrowserViews.barsLayout.getLayoutParams();
        // A margin of minus the height lays the bars out above the screen immediately. The
        // animation's starting offset of +h keeps them drawn at the old place, then slides them
        // up.
        lp.setMargins(0, -BrowserViews.barsLayout.getHeight(), 0, 0);
        BrowserViews.barsLayout.setLayoutParams(lp);
        BrowserViews.mainLayout.invalidate();
        BrowserViews.barsLayout.startAnimation(createOutAnimation());
        BrowserViews.mainLayout.invalidate();
        // The content frame moves by the same distance but runs 30 ms longer and has no listener.
        // Building this animation also stores barHeight.
        BrowserViews.contentFrame.startAnimation(createOutAnimationNoListener());
        return true;
    }

    /**
     * The button's tag picks the action. "stop" halts loading on the current page, or does nothing
     * if there is none. "go" loads the typed text, or the start page when the field is empty. Any
     * other tag reloads. The context view is dismissed in the go and reload branches but not on
     * stop.
     */
    public static void handleActionButton() {
        if ("stop".equals(BrowserViews.actionButton.getTag())) {
            if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                BrowserSettings.tabManager.getCurrentWebView().stopLoading();
            }
            return;
        }

        if ("go".equals(BrowserViews.actionButton.getTag())) {
            if (!TextUtils.isEmpty(BrowserViews.searchEditText.getText())) {
                BrowserSettings.tabManager.loadUrlInTab(BrowserViews.searchEditText.getText().toString());
            } else {
                BrowserSettings.tabManager.goHome();
            }
            BrowserViews.contextView.dismiss();
            return;
        }
        BrowserSettings.tabManager.reloadCurrent();
        BrowserViews.contextView.dismiss();
    }

    /**
     * Once the bar animation ends, if the tab strip is showing, the split cover runs from x=1
     * (clamped to 10) with focus; otherwise the search field is focused directly.
     */
    static void onAnimationFinished() {
        if (!BrowserSettings.showControlBar) {
            showActionCover(1, BrowserSettings.tabManager.getCurrentWebView(), true);
        } else {
            focusSearch();
        }
    }

    static boolean isActionAllowed() {
        return !isBusy;
    }

    private static void focusSearch() {
        BrowserViews.searchEditText.requestFocus();
    }

    /**
     * The duration is the average of the system short and long animation times; for example, 200
     * and 500 give 350 ms. The content moves down by barHeight.
     */
    private static Animation createInAnimation() {
        TranslateAnimation tanim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, barHeight);

        int duration = (BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime) + BrowserSettings.activity.getResources().getInteger(android.R.integer.config_longAnimTime)) / 2;
        tanim.setDuration(duration);
        tanim.setAnimationListener(new CollapseContentAnimationListener());

        return tanim;
    }

    private static Animation createOutAnimation() {
        int h = BrowserViews.barsLayout.getHeight();
        TranslateAnimation tanim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, h, TranslateAnimation.ABSOLUTE, 0);

        // fillBefore applies the +h start offset before the first frame. Without it the bars would
        // flash at their new, already-hidden position.
        tanim.setFillBefore(true);
        int duration = BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        tanim.setDuration(duration);

        tanim.setAnimationListener(new CollapseTopAnimationListener());

        return tanim;
    }

    private static Animation createOutAnimationNoListener() {
        final int h = BrowserViews.barsLayout.getHeight();
        barHeight = h;
        TranslateAnimation tanim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, h, TranslateAnimation.ABSOLUTE, 0);

        tanim.setFillBefore(true);
        int duration = BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        tanim.setDuration(duration + 30);

        return tanim;
    }

    /**
     * Same travel and duration as createInAnimation plus 50 ms. focus is passed on to the end
     * listener.
     */
    private static Animation createShowAnimation(boolean focus) {
        TranslateAnimation tanim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, barHeight);

        int duration = (BrowserSettings.activity.getResources().getInteger(android.R.integer.config_shortAnimTime) + BrowserSettings.activity.getResources().getInteger(android.R.integer.config_longAnimTime)) / 2;
        tanim.setDuration(duration + 50);

        tanim.setAnimationListener(new AnimationEndListener(focus));

        return tanim;
    }

    /**
     * Makes the bars visible even when they are already shown. Returns false if they were already
     * in place, and true when the show animations start.
     */
    public static boolean showUI(boolean focus) {
        boolean result;
        BrowserViews.barsLayout.setVisibility(View.VISIBLE);
        BrowserUtils.log("showUI");
        if (isUIVisible()) {
            result = false;
        } else {
            BrowserViews.barsLayout.startAnimation(createShowAnimation(focus));
            BrowserViews.contentFrame.startAnimation(createInAnimation());
            result = true;
        }
        return result;
    }

    /**
     * Cases are checked in order. A focused URL field just loses focus. Hidden bars are shown with
     * focus. A visible tab strip is swapped out through the cover. Otherwise the search field
     * takes focus.
     */
    public static void toggleUI() {
        if (BrowserViews.searchEditText.isFocused()) {
            BrowserViews.searchEditText.clearFocus();
        } else if (!isUIVisible()) {
            showUI(true);
        } else if (!BrowserSettings.showControlBar) {
            AppState.showActionCover(1, BrowserSettings.tabManager.getCurrentWebView(), true);
        } else {
            BrowserViews.searchEditText.requestFocus();
        }
    }
}
