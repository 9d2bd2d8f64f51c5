/*
 * Keeps the browser's main views, tab lists and maps in static fields that other classes read and
 * assign, plus helpers that find the fixed children of a list row. Videos take one of two paths.
 * showCustomView hides mainLayout and shows the view in customViewContainer. showFullscreenView
 * puts the view in a FullscreenFrame on the window's decor view and also sets the requested
 * orientation. hideAnyFullscreen undoes whichever is showing, fullscreenView first. Both show
 * methods write savedFullscreenFlag, so each show must be matched by its hide before either path
 * starts again.
 */
package app.mRelease;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sui.mRelease.myViews.ContextView;
import sui.mRelease.myViews.MyEditText;
import sui.mRelease.myViews.MyLinearLayout;
import sui.mRelease.myViews.TabView;

/**
 * Static holder for the main layout views and for two video full-screen paths. customView lives
 * inside customViewContainer. fullscreenView is added directly to the window's decor view.
 */
public final class BrowserViews {
    public static boolean actionBarVisible = false;
    /**
     * Must be assigned before showCustomView or hideCustomView runs, because both use it without a
     * null check.
     */
    public static FrameLayout customViewContainer = null;
    protected static ViewStub geolocationStub = null;
    protected static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    protected static FrameLayout rootLayout;
    /**
     * Non-null only between showFullscreenView and hideFullscreenView, which removes the holder
     * from the decor view through this reference.
     */
    protected static FrameLayout fullscreenHolder;
    public static LinearLayout mainLayout;
    public static RelativeLayout orientationLayout;
    public static View maskView;
    public static FrameLayout barFrame;
    public static FrameLayout contentFrame;
    public static RelativeLayout homeAsUpLayout;
    public static TabView tabView;
    public static ContextView contextView;
    public static LinearLayout controlBarContent;
    public static MyLinearLayout barsLayout;
    public static MyLinearLayout controlBar;
    public static ProgressBar progressBar;
    public static ImageView indicatorView;
    public static TextView tabCountView;
    public static MyEditText searchEditText;
    public static ImageButton tabsButton;
    public static ImageButton actionButton;
    public static ImageButton rotationButton;
    public static ImageButton pageOptionsButton;
    public static ImageButton menuButton;
    public static ImageButton homeButton;
    public static ImageButton backButton;
    public static ImageButton forwardButton;
    public static ImageButton overflowButton;
    public static int defaultDensity = DisplayMetrics.DENSITY_DEFAULT;
    /**
     * Holds the fullscreen state from before the last show call. Both show methods write it and
     * both hide methods restore from it.
     */
    private static boolean savedFullscreenFlag = false;
    /**
     * Holds the requested orientation from before showFullscreenView. hideFullscreenView restores
     * it after notifying the callback.
     */
    private static int savedOrientation;
    /**
     * Set together with customView in showCustomView and notified in hideCustomView.
     */
    public static WebChromeClient.CustomViewCallback customViewCallback;
    private static WebChromeClient.CustomViewCallback fullscreenCallback;
    /**
     * Null means no video on that path. isAnyVideoShowing and hideAnyFullscreen test only
     * customView and fullscreenView.
     */
    public static View customView = null;
    private static View fullscreenView;
    private static Bitmap posterBitmap = null;
    private static View loadingProgressView = null;
    public static ArrayList tabList;
    public static final Map tabMap;
    private static final Map thumbnailMap;
    private static final Map faviconMap;
    private static final Map historyMap;
    private static final Map urlMap;
    private static final Map pendingMap;
    public static GeolocationPermissionsPrompt geolocationPrompt;

    /**
     * Each of these getters looks up a fixed id inside a row made by createListItem, and returns
     * null when the row has no such child.
     */
    public static TextView getTitleView(LinearLayout linearLayout) {
        return (TextView) linearLayout.findViewById(R.id.itemTextViewTitle);
    }

    public static TextView getSubtitleView(LinearLayout linearLayout) {
        return (TextView) linearLayout.findViewById(R.id.itemTextViewSubtitle);
    }

    public static ImageView getIconView(LinearLayout linearLayout) {
        return (ImageView) linearLayout.findViewById(R.id.itemImageViewIcon);
    }

    public static ImageView getRightImageView(LinearLayout linearLayout) {
        return (ImageView) linearLayout.findViewById(R.id.itemImageViewRight);
    }

    /**
     * Inflated without a parent, so the caller attaches the row.
     */
    public static LinearLayout createListItem() {
        // Uses BrowserUtils.activity as the context, so that field must be set before the first
        // call.
        return (LinearLayout) ((LayoutInflater) BrowserUtils.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
    }

    public static Switch getSwitch(LinearLayout linearLayout) {
        return (Switch) linearLayout.findViewById(R.id.itemSwitch);
    }

    static {
        // Created once when the class loads. The maps are final and never reassigned, so a
        // reference held elsewhere always points at the live map.
        tabList = new ArrayList();
        tabMap = new HashMap();
        thumbnailMap = new HashMap();
        faviconMap = new HashMap();
        historyMap = new HashMap();
        urlMap = new HashMap();
        pendingMap = new HashMap();
        geolocationPrompt = null;
    }

    /**
     * Tests both fields, so it is true for either path, while isFullscreenShowing covers only the
     * decor-view path.
     */
    public static boolean isAnyVideoShowing() {
        return (fullscreenView == null && customView == null) ? false : true;
    }

    public static boolean isFullscreenShowing() {
        return fullscreenView != null;
    }

    /**
     * fullscreenView takes precedence, and only one of the two is hidden per call.
     */
    public static void hideAnyFullscreen() {
        if (fullscreenView != null) {
            hideFullscreenView();
        } else {
            // hideCustomView returns at once when customView is null, so calling this with no
            // video showing does nothing.
            hideCustomView();
        }
    }

    /**
     * While a customView is showing, a new request is refused by calling its own callback's
     * onCustomViewHidden at once. The current view stays.
     */
    public static void showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        if (customView != null) {
            // This calls the parameter, which shadows the static field of the same name, so the
            // refused caller is notified rather than the showing one.
            customViewCallback.onCustomViewHidden();
            return;
        }
        savedFullscreenFlag = BrowserUtils.isFullscreen();
        // The fullscreen state is saved before clearing it so hideCustomView can restore it.
        BrowserUtils.setFullscreen(false);
        customView = view;
        view.setBackgroundColor(Color.BLACK);
        customViewContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The class prefix is needed because the parameter has the same name; without it the
        // assignment would write the parameter to itself.
        BrowserViews.customViewCallback = customViewCallback;
        if (BrowserSettings.tabManager.getCurrentWebView() != null) {
            // The page is paused while the video plays. hideCustomView resumes it.
            BrowserSettings.tabManager.getCurrentWebView().pauseWebView("showCustomViewPreICS");
        }
        mainLayout.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.bringToFront();
        // setSystemUiVisibility exists only from API 11, so older versions use the window
        // fullscreen flag instead.
        if (Build.VERSION.SDK_INT > 10) {
            customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            BrowserUtils.setFullscreen(true);
        }
    }

    /**
     * Clearing also resets system UI
     * visibility on fullscreenView if present, otherwise on rootLayout.
     */
    public static void setFullscreenFlag(boolean fullscreen) {
        // Reads the window attributes, flips only FLAG_FULLSCREEN with bit operations so the other
        // flags keep their values, then writes them back with setAttributes.
        Window window = BrowserSettings.activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (fullscreen) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (fullscreenView != null) {
                fullscreenView.setSystemUiVisibility(0);
            } else {
                // rootLayout must be set before any call that clears the flag while no
                // fullscreenView is showing.
                rootLayout.setSystemUiVisibility(0);
            }
        }
        window.setAttributes(attributes);
    }

    /**
     * Saves the fullscreen flag and the requested orientation, and hideFullscreenView restores
     * both. Each call must be followed by that hide before the next call, because the saved values
     * are overwritten.
     */
    public static void showFullscreenView(View view, WebChromeClient.CustomViewCallback customViewCallback, int requestedOrientation) {
        savedFullscreenFlag = BrowserUtils.isFullscreen();
        savedOrientation = BrowserSettings.activity.getRequestedOrientation();
        // The holder goes on the decor view, so it covers the whole window rather than only
        // mainLayout.
        FrameLayout frameLayout = (FrameLayout) BrowserSettings.activity.getWindow().getDecorView();
        // A new holder is made on each call. hideFullscreenView removes it and drops the
        // reference.
        fullscreenHolder = new FullscreenFrame(BrowserSettings.activity);
        fullscreenHolder.addView(view, fullscreenLayoutParams);
        // Added as the last child of the decor view, so it draws above everything added earlier,
        // the page included.
        frameLayout.addView(fullscreenHolder, fullscreenLayoutParams);
        fullscreenView = view;
        setFullscreenFlag(true);
        fullscreenCallback = customViewCallback;
        BrowserSettings.activity.setRequestedOrientation(requestedOrientation);
    }

    public static View getLoadingView() {
        // Inflated once and reused for every video.
        if (loadingProgressView == null) {
            // Inflated without a parent. Because the same instance is returned each time, it can
            // be attached to only one parent at a time.
            loadingProgressView = LayoutInflater.from(BrowserSettings.activity).inflate(R.layout.video_loading_progress, null);
        }
        return loadingProgressView;
    }

    public static Bitmap getPosterBitmap() {
        // Decoded once and kept for later calls.
        if (posterBitmap == null) {
            posterBitmap = BitmapFactory.decodeResource(BrowserSettings.activity.getResources(), R.drawable.m_default_video_poster);
        }
        return posterBitmap;
    }

    private static void hideFullscreenView() {
        if (fullscreenView != null) {
            // This runs while fullscreenView is still set, so setFullscreenFlag(false) resets
            // system UI on that view. Moving it after the fields are cleared would reset
            // rootLayout instead.
            setFullscreenFlag(savedFullscreenFlag);
            ((FrameLayout) BrowserSettings.activity.getWindow().getDecorView()).removeView(fullscreenHolder);
            // Both fields are cleared before the callback runs, so isFullscreenShowing already
            // returns false when the page learns the video has ended.
            fullscreenHolder = null;
            fullscreenView = null;
            fullscreenCallback.onCustomViewHidden();
            BrowserSettings.activity.setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Reverses showCustomView: removes the view, notifies its callback, shows mainLayout again,
     * resumes the page and restores the saved fullscreen state.
     */
    private static void hideCustomView() {
        if (customView != null) {
            // The view is removed through the customView field, so the removal has to come before
            // the field is set to null.
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            mainLayout.setVisibility(View.VISIBLE);
            if (BrowserSettings.tabManager.getCurrentWebView() != null) {
                BrowserSettings.tabManager.getCurrentWebView().resumeWebView("hideCustomViewPreICS");
            }
            // On API 10 and below, this also undoes the setFullscreen(true) call made by
            // showCustomView.
            BrowserUtils.setFullscreen(savedFullscreenFlag);
        }
    }
}
