/*
 * Coordinates the browser screen: it binds the layout's widgets, reacts to changes in the model's
 * bvList (entries added, shown, sent back, removed, pages finished, progress), and keeps the tab
 * strip, toolbar, status text, favicons and floating panels in step. One shared instance comes
 * from getInstance, which rebinds context and collaborators on every call.
 * initializeViewsAndAnimations must run once before anything touches views. Background work
 * (favicon downloads, internal commands, the clipboard delay) comes back through uiHandler
 * messages or AsyncTask callbacks. Listener fields route touches and clicks into the same update
 * methods, and applyLayout and applySettings rebuild the chrome after settings change.
 */
package sui.mRelease;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public class C {
  /**
   * Values for LongAsyncTask's loadOption. onPostExecute compares them by reference, so callers
   * must pass these constants themselves, not equal strings built at run time.
   */
  public static final String RELOAD = "reload";
  public static final String LOAD = "load";

  /**
   * The single shared instance. getInstance creates it lazily, and nothing here ever clears it.
   */
  private static C instance = null;

  /**
   * Rebound on every getInstance call, so it always holds the most recent caller's context. The
   * many casts to Activity below require that context to be one.
   */
  private Context context;
  private M model;
  private V views;
  private MyBrowserSettings settings;
  private BookmarkHelper bookmarkHelper;

  /**
   * Played on imageViewTemp when an entry is sent to the background. It stays null until first
   * use, when it defaults to views.animationZoomOut.
   */
  public Animation disappearingAnimation;
  /**
   * Grab offset of the finger inside the pin being dragged. It is subtracted from touch
   * coordinates when the pin's margins are set, so the pin keeps its position relative to the
   * finger instead of jumping its corner under it.
   */
  int selectedX;
  int selectedY;
  /**
   * Shared between LongAsyncTask and its back-key handler, so a new task can dismiss a dialog left
   * open by an earlier one.
   */
  ProgressDialog progressDialog = null;
  /**
   * The latest task started by processInternalUrlNew, kept so the progress dialog's back key can
   * cancel it.
   */
  LongAsyncTask longTask = null;
  /**
   * Favicon cache held as two parallel lists: entry i of iconHostList is the host whose scaled
   * icon is entry i of iconDrawableList. Both must always grow and shrink together, or lookups
   * return the wrong icon. The newest entries are at the end.
   */
  private ArrayList<String> iconHostList = new ArrayList<String>();
  private ArrayList<Drawable> iconDrawableList = new ArrayList<Drawable>();
  /**
   * Base width of a tab's title area at 240 dpi. addTabBarItems scales it by densityDpi/240, so
   * 160 px becomes 213 px at 320 dpi.
   */
  private int textViewTabWidth = 160;
  /**
   * The pin being dragged during manual text selection, or null when there is none. The mask
   * handler moves only this pin and clears it when the finger lifts.
   */
  ImageView selectedImageView = null;
  /**
   * True while the pin-based selection mode armed by startSelectText is active. onBack and the
   * mask touch handler both check it.
   */
  boolean isSelectingText = false;
  /**
   * Records whether the last hideControl call came from the web view. showControl resets it to
   * false.
   */
  private boolean isHideByWebView = false;

  /**
   * Created on the first getInstance call with the no-argument Handler constructor, which binds it
   * to the calling thread's Looper. That first call therefore has to happen on the UI thread.
   */
  Handler uiHandler;
  /**
   * Message codes for uiHandler. One is sent after a favicon has been cached, the other after
   * selected text has been copied.
   */
  static final int REQUEST_FAVICON = 987;
  static final int HANDLE_CLIPBOARD = 988;

  /**
   * Full-size, centred layout parameters used to place a page's custom view inside
   * frameLayoutCustom.
   */
  static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
      Gravity.CENTER);

  /**
   * Instances are meant to come from getInstance, which also creates uiHandler. An instance made
   * any other way has no handler.
   */
  protected C() {
  }

  /**
   * Returns the shared instance, building it and its handler on first use. Every call, not only
   * the first, overwrites context and fetches model, views, settings and bookmark helper again
   * from the given context, so callers should pass the activity.
   */
  public static C getInstance(Context context) {
    if (C.instance == null) {
      C.instance = new C();
      instance.uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
          // Messages whose data bundle holds a non-null "type" entry are matched first and get no
          // further handling. Favicon and clipboard messages must therefore be sent without such
          // an entry.
          if (msg != null && msg.getData() != null
              && msg.getData().containsKey("type")
              && msg.getData().get("type") != null) {
            msg.getData().get("type").toString();
          } else if (msg.what == REQUEST_FAVICON) {
            try {
              // A background download has just added an icon, so every tab and the address bar
              // pick up cached icons again.
              instance.setTabFavicons();
              // Trims the cache once it passes 20 entries by dropping the two oldest host/icon
              // pairs. Index 0 is removed from both lists each time so they stay aligned; 21
              // entries become 19.
              if (instance.iconHostList.size() > 20) {
                instance.iconHostList.remove(0);
                instance.iconDrawableList.remove(0);
                instance.iconHostList.remove(0);
                instance.iconDrawableList.remove(0);
              }
            } catch (Exception e) {
              Helper.log("REQUEST_FAVICON");
            }
          } else if (msg.what == HANDLE_CLIPBOARD) {
            // Reached after HandleCopyAsyncTask's delay. msg.obj is the callout button that was
            // pressed, and the copied text is read back from the clipboard.
            Context context = instance.context;
            ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

            CharSequence cs = clipboard.getText();
            // An empty or missing clipboard means the copy produced no text. The user is told, and
            // no action runs.
            if (cs == null || cs.length() == 0) {
              Helper.Toast("No text is selected. Please try again.");
              return;
            }

            V views = V.getInstance(context);

            if (msg.obj == views.imageButtonCopy) {
              // the selected text is already on the clipboard
            } else if (msg.obj == views.imageButtonSearch) {
              // Search runs the selected text through Helper.smartUrlFilter and loads the result
              // in the visible entry. Passing fromSearch as true clears the first web view's
              // fromOutside flag in addNewRequest.
              C.getInstance(context).addNewRequest(
                  Helper.smartUrlFilter(cs.toString()), true);
            }
            // Checked separately from copy and search. When the visible page has both a title and
            // a URL, the title becomes the share subject and the URL follows the text after a
            // blank line; otherwise the text serves as both subject and body.
            if (msg.obj == views.imageButtonShare) {
              WebView webView = M.getInstance(context).getVisibleWebView();
              String title = webView.getTitle();
              String url = webView.getUrl();
              if (title == null || url == null) {
                Helper.share(context, "Share Text:", cs.toString(),
                    cs.toString(), null);
              } else {
                Helper.share(context, "Share Text:", title,
                    cs.toString() + "\n\n" + url, null);
              }

            }
          }
        }
      };
    }
    // These assignments run on every call, not only the first, so the collaborators always match
    // the latest context.
    instance.context = context;
    instance.model = M.getInstance(context);
    instance.views = V.getInstance(context);
    instance.settings = MyBrowserSettings.getInstance(context);
    instance.bookmarkHelper = BookmarkHelper.getInstance(context);
    return C.instance;
  }

  /**
   * A size change alters the tab strip's width, so the visible tab is centred again.
   */
  public void onSizeChanged(View view) {
    this.repositionActiveTab();
  }

  /**
   * Scans entries and their webViewList from the end and finds the first web view whose URL equals
   * the new bookmark's. It saves that view's thumbnail under the URL and stops. Nothing happens if
   * no open page matches.
   */
  public void onNewBookmarkAdded(String url) {
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      if (bv != null && bv.webViewList.size() > 0) {
        for (int k = bv.webViewList.size() - 1; k >= 0; k--) {
          MyWebView w = bv.webViewList.get(k);
          if (w != null && w.getUrl() != null && w.getUrl().equals(url)) {

            Helper.saveThumbnailToCache(w, url);
            return;
          }
        }
      }
    }

  }

  /**
   * Drops every stopped download whose file path equals the deleted path; scanning from the end
   * keeps indices valid while items are removed. Running downloads are left alone, and download
   * tabs are refreshed only if something changed.
   */
  public void onFileDeleted(String oldFileAbsolutePath) {

    boolean downloadAffected = false;
    for (int i = DownloadHelper.downloadItems.size() - 1; i >= 0; i--) {
      DownloadHelper.DownloadItem di = DownloadHelper.downloadItems.get(i);
      if (di != null && di.file != null && di.stopped) {
        if (di.file.getAbsolutePath().equals(oldFileAbsolutePath)) {
          DownloadHelper.downloadItems.remove(i);
          downloadAffected = true;
        }
      }
    }

    if (downloadAffected) {
      updateDownloadingTabs();
    }
  }

  /**
   * Points matching stopped downloads at the new path. Like onFileDeleted, it ignores running
   * downloads and refreshes download tabs only when a path matched.
   */
  public void onFileRenamed(String oldFileAbsolutePath, String newFileAbsolutePath) {
    boolean downloadAffected = false;
    for (int i = DownloadHelper.downloadItems.size() - 1; i >= 0; i--) {
      DownloadHelper.DownloadItem di = DownloadHelper.downloadItems.get(i);
      if (di != null && di.file != null && di.stopped) {
        if (di.file.getAbsolutePath().equals(oldFileAbsolutePath)) {
          di.file = new File(newFileAbsolutePath);
          downloadAffected = true;
        }
      }
    }

    if (downloadAffected) {
      updateDownloadingTabs();
    }
  }

  /**
   * Refreshes the status text after loading stops, so an empty page can show "stopped".
   */
  public void modelWebViewStopped(WebView webView) {
    Helper.log("modelWebViewStopped");
    updateTextViewStatus();
  }

  /**
   * The picture itself is not used. Any rendered page is enough reason to rebuild the tab switcher
   * thumbnails, which happens only while that panel is showing.
   */
  private void modelWebViewRendered(Picture pic) {
    this.refreshTabSwitcher(false);
  }

  /**
   * After a page finishes, makes sure a rendered picture reaches the tab switcher, then trims
   * history. Every entry whose webViewList is longer than settings.maxHistory loses its oldest web
   * view.
   */
  public void modelWebViewFinished(MyWebView webView) {
    Helper.log("modelWebViewFinished");

    // A captured picture with positive width means the page is already drawn, so the thumbnails
    // can be refreshed at once.
    Picture pic = webView.capturePicture();
    if (pic != null && pic.getWidth() > 0) {
      this.modelWebViewRendered(pic);
    } else {

      // A web view whose parent container has no parent of its own is detached from the window and
      // does not draw. Only in that case is the container borrowed into linearLayoutInvisible. A
      // web view with no parent at all is treated as already shown.
      boolean inViewingSystem = true;
      if (webView.getParent() != null
          && webView.getParent().getParent() == null) {
        inViewingSystem = false;
      }
      final boolean addedToViewingSystem = !inViewingSystem;
      // One-shot listener: on the first new picture it unregisters itself, returns a borrowed
      // container and refreshes the thumbnails.
      webView.setPictureListener(new WebView.PictureListener() {
        @Override
        public void onNewPicture(WebView view, Picture picture) {
          Helper.log("new pic");
          view.setPictureListener(null);
          if (addedToViewingSystem) {
            V.getInstance(context).linearLayoutInvisible
                .removeView((View) view.getParent());
          }
          modelWebViewRendered(picture);
        }
      });

      // attach off-screen so that the WebView gets rendered
      if (!inViewingSystem) {
        V.getInstance(context).linearLayoutInvisible.addView((View) webView
            .getParent());
      }
    }

    int totalViews = 0;
    long oldestMillis = System.currentTimeMillis();
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      totalViews += bv.webViewList.size();
      if (bv.webViewList.size() > 0) {
        MyWebView firstWebView = bv.webViewList.get(0);
        if (firstWebView.createdMillis < oldestMillis) {
          oldestMillis = firstWebView.createdMillis;
        }
      }
    }

    // Removes at most one web view per entry per finished page. An entry that exceeds maxHistory
    // by several views therefore shrinks over successive loads.
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      if (bv.webViewList.size() > this.settings.maxHistory) {
        bv.removeOldestWebView();
      }
    }
  }

  /**
   * Checks that the tab strip still matches bvList, then rebinds toolbar state to the newly active
   * web view.
   */
  void modelActiveWebViewChanged(MyWebView newWebView) {
    Helper.log("modelActiveWebViewChanged");
    assertTabs();
    hookVisibleBv();
  }

  /**
   * The strip holds three fixed children (left cap, add button, filler) plus three per entry. Any
   * count other than 3n+3 (for example, 9 for two entries) means the strip has drifted. It is then
   * rebuilt from the fixed views and fresh tab items, and titles and icons stay at their defaults
   * until the next redraw.
   */
  private void assertTabs() {
    if (this.views.linearLayoutTab.getChildCount() != this.model.bvList.size()
        * 3 + 3) {
      Helper.log("tabs need to be regenerated");
      this.views.linearLayoutTab.removeAllViews();
      this.views.linearLayoutTab.addView(this.views.imageViewTabLeftMost);
      this.views.linearLayoutTab.addView(this.views.imageViewTabAdd);
      this.views.linearLayoutTab.addView(this.views.imageViewTabFiller);
      this.addTabBarItems(this.model.bvList.size());
    }
  }

  /**
   * Scrolls the tab strip so the visible tab's title area is centred: scrollX = left − width/2 +
   * tabWidth/2, clamped at 0. With left 500, strip width 480 and tab width 240, scrollX is 380.
   * Nothing happens before layout, while the width is still 0.
   */
  private void repositionActiveTab() {
    int index = this.model.getVisibleBvIndex();
    if (index >= 0) {
      int width = views.myHorizontalScrollViewTab.getWidth();
      if (width > 0) {
        LinearLayout titleProgressLayout = this.getTabLinearLayoutTitleProgress(index);
        if (titleProgressLayout != null) {
          int scrollX = titleProgressLayout.getLeft() - width / 2
              + titleProgressLayout.getWidth() / 2;
          if (scrollX < 0)
            scrollX = 0;
          views.myHorizontalScrollViewTab.smoothScrollTo(scrollX, 0);
          Helper.log("scrollx====================" + scrollX
              + views.myHorizontalScrollViewTab.isSmoothScrollingEnabled());
        }
      }
    }
  }

  /**
   * Adds one tab item for the new entry. assertTabs then rebuilds the strip if the count still
   * differs from 3n+3.
   */
  void modelBvAdded(int newIndex, BV addedBv) {
    Helper.log("modelBvAdded" + newIndex + "BV added=null?" + (addedBv == null));

    this.addTabBarItems(1);
    this.assertTabs();
    this.handleAutoHideTab();
  }

  /**
   * Puts the entry's view into relativeLayoutContent at index 0, where it is drawn first and so
   * sits behind siblings such as imageViewTemp. The view is taken out of any other parent first,
   * because a view can have only one parent.
   */
  void modelBvSetVisible(int index, BV bv) {
    Helper.log("modelBvSetVisible" + index);
    Helper.log("-1-------------------" + index);

    if (bv == null) {
      Helper.log("bv== null");
      return;
    }

    if (bv.getParent() == null) {
      this.views.relativeLayoutContent.addView(bv, 0);
    } else if (bv.getParent() != this.views.relativeLayoutContent) {
      ((ViewGroup) bv.getParent()).removeView(bv);
      this.views.relativeLayoutContent.addView(bv, 0);
    }

    // Resets any leftover animation before the optional zoom-in, so the two do not mix.
    if (bv.getAnimation() != null)
      bv.getAnimation().reset();
    if (this.settings.useAnimation) {
      bv.startAnimation(AnimationUtils.loadAnimation(this.context,
          R.anim.zoom_in));
    }

    // Toolbar state and tab highlighting are refreshed before the strip scrolls to the new tab.
    this.hookVisibleBv();

    this.repositionActiveTab();
  }

  /**
   * Acts only on entries still in bvList. With animations on, a screenshot in imageViewTemp zooms
   * out while the real view is removed underneath. removeBvAnimationListener hides imageViewTemp
   * again when the animation ends.
   */
  void modelBvBroughtToBackground(int index, BV bv) {
    Helper.log("modelBvBroughtToBackground" + index);

    if (this.model.bvList.contains(bv)) {
      if (this.settings.useAnimation) {
        fillImageViewTemp(bv);

        this.views.imageViewTemp.setVisibility(View.VISIBLE);
        if (disappearingAnimation == null) {
          disappearingAnimation = views.animationZoomOut;
        }
        this.views.imageViewTemp.startAnimation(this.disappearingAnimation);
      }

      try {
        this.views.relativeLayoutContent.removeView(bv);
      } catch (Exception ex) {
        Helper.log("modelBvBroughtToBackground" + ex.toString());

      }
    }
  }

  /**
   * Puts a screenshot of the entry's visible web view, taken at the entry's own size, into
   * imageViewTemp. With no entry or no web view the image is cleared to null.
   */
  private void fillImageViewTemp(BV bv) {
    Bitmap bmp = null;

    if (bv != null && bv.getVisibleWebView2() != null) {
      Helper.log("bbb:" + bv.getWidth() + ", " + bv.getHeight());
      bmp = Helper.createScreenshot(bv.getVisibleWebView2(),
          bv.getWidth(), bv.getHeight(), 0);
    }

    Helper.log("bmp=null" + (bmp == null));
    this.views.imageViewTemp.setImageBitmap(bmp);
  }

  /**
   * Called after an entry has left bvList; if none remain, the activity exits. The entry's three
   * tab items are removed at index*3+1: each removal shifts the next item into that slot, so
   * removing entry 1 takes children 4, 5 and 6 in turn.
   */
  void modelBvRemoved(int index, BV removedBv) {

    Helper.log("remove" + index);
    if (this.model.bvList.size() == 0) {
      this.exit();
    }

    this.views.linearLayoutTab.removeViewAt(index * 3 + 1);
    this.views.linearLayoutTab.removeViewAt(index * 3 + 1);
    this.views.linearLayoutTab.removeViewAt(index * 3 + 1);

    // An entry whose first web view has fromOutside set sends the task to the back instead of
    // animating, then drops and destroys the view. Errors are ignored, so they never stop the
    // close.
    if (removedBv != null) {
      if (removedBv.getVisibleWebView2() != null
          && removedBv.webViewList.size() > 0
          && removedBv.webViewList.get(0).fromOutside) {
        try {
          ((Activity) this.context).moveTaskToBack(true);
          this.views.relativeLayoutContent.removeView(removedBv);
          removedBv.destroyWebViews();
        } catch (Exception e) {
        }
      } else {

        // Otherwise a zoom-out of a screenshot covers the removal, and the web views are destroyed
        // even if removing the view failed.
        if (this.settings.useAnimation) {

          fillImageViewTemp(removedBv);

          this.views.imageViewTemp.setVisibility(View.VISIBLE);
          this.views.imageViewTemp.startAnimation(this.views.animationZoomOut);
        }
        try {
          this.views.relativeLayoutContent.removeView(removedBv);
        } catch (Exception e) {
        }
        removedBv.destroyWebViews();

      }
    }

    this.handleAutoHideTab();
  }

  /**
   * Attached to views.animationZoomOut in initializeViewsAndAnimations. It hides the screenshot
   * layer once a close or send-back animation completes.
   */
  Animation.AnimationListener removeBvAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      Helper.log("removeAnimStart");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      Helper.log("removeAnimRepeat");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      Helper.log("removeAnimEnd");
      views.imageViewTemp.setVisibility(View.GONE);
    }
  };

  /**
   * Attached to both slide-exit animations, and likewise hides imageViewTemp when they end.
   */
  Animation.AnimationListener hideBvAnimationListener = new Animation.AnimationListener() {
    @Override
    public void onAnimationStart(Animation animation) {
      Helper.log("hideAnimStart");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      Helper.log("hideAnimRepeat");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      Helper.log("hideAnimEnd");
      views.imageViewTemp.setVisibility(View.GONE);
    }
  };

  /**
   * On API level 9 and above, the web view's own selection is triggered through
   * callEmulateShiftHeld. Below that level the pin-based mode is armed instead. When the
   * orientation setting is "auto", the current orientation is locked so the screen does not rotate
   * while pins are placed; cancelSelectText and endSelectText unlock it.
   */
  void startSelectText() {
    MyWebView webview = model.getVisibleWebView();
    if (webview != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        webview.callEmulateShiftHeld();
      else {
        isSelectingText = true;

        this.views.imageViewPinDown.setImageResource(R.drawable.pin_down);
        this.views.imageViewPinUp.setImageResource(R.drawable.pin_up);

        if (settings.screenOrientation.equals("auto")) {
          if (Helper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) this.context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          } else {
            ((Activity) this.context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          }
        }
      }
    }
  }

  /**
   * Leaves pin selection without copying: it clears the flag, hides the callout and pins, restores
   * their normal images and releases the orientation lock.
   */
  void cancelSelectText() {
    this.isSelectingText = false;
    this.views.calloutSelectText.setVisibility(View.INVISIBLE);
    this.views.imageViewPinDown.setVisibility(View.INVISIBLE);
    this.views.imageViewPinUp.setVisibility(View.INVISIBLE);

    this.views.imageViewPinDown.setImageResource(R.drawable.pin_down);
    this.views.imageViewPinUp.setImageResource(R.drawable.pin_up);

    if (settings.screenOrientation.equals("auto")) {
      ((Activity) this.context)
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
  }

  /**
   * The same clean-up as cancelSelectText, used after the highlighted text has been handed to the
   * copy.
   */
  private void endSelectText() {
    this.isSelectingText = false;
    if (settings.screenOrientation.equals("auto")) {
      ((Activity) this.context)
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    this.views.calloutSelectText.setVisibility(View.INVISIBLE);
    this.views.imageViewPinDown.setVisibility(View.INVISIBLE);
    this.views.imageViewPinUp.setVisibility(View.INVISIBLE);

    this.views.imageViewPinDown.setImageResource(R.drawable.pin_down);
    this.views.imageViewPinUp.setImageResource(R.drawable.pin_up);
  }

  /**
   * Must run once after getInstance and before any other method here touches views. It sets the
   * content view, looks up every widget, wires the shared listeners, registers per-state
   * drawables, moves panel contents into their callouts and loads all animations.
   */
  public void initializeViewsAndAnimations() {
    Activity activity = (Activity) this.context;

    // An empty pageZoom gets a density-based default of 1.5 × densityDpi / 240, such as 1.5 at 240
    // dpi or 2.0 at 320 dpi. It is saved so later launches keep it.
    if (settings.pageZoom.equals("")) {
      settings.pageZoom = settings.toScaleString(1.5f * Helper.densityDpi / 240.0f);
      settings.saveString("pageZoom", settings.pageZoom);
    }

    activity.setContentView(R.layout.main);

    views.frameLayoutCustom = (FrameLayout) activity
        .findViewById(R.id.FrameLayoutCustom);
    views.relativeLayoutMain = (RelativeLayout) activity
        .findViewById(R.id.RelativeLayoutMain);
    views.linearLayoutInvisible = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutInvisible);

    views.linearLayoutTemp = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutTemp);
    views.linearLayoutGone = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutGone);
    views.linearLayoutTopStubSolid = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutTopStubSolid);

    // onTouch ends text selection, tracks swipes and swaps pressed and normal images, so most
    // chrome views share it.
    views.linearLayoutTopStubSolid.setOnTouchListener(onTouch);

    views.linearLayoutTabStub = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutTabStub);
    views.linearLayoutTabStub.setOnTouchListener(onTouch);

    views.linearLayoutAddress = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutAddress);
    views.linearLayoutAddress.setOnTouchListener(onTouch);

    views.relativeLayoutContent = (RelativeLayout) activity
        .findViewById(R.id.RelativeLayoutContent);

    views.linearLayoutBottomStub = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutBottomStub);

    views.linearLayoutBottomStubSolid = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutBottomStubSolid);

    views.linearLayoutControl = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutControl);

    views.linearLayoutControl.setOnTouchListener(onTouch);

    views.linearLayoutControl.setOnClickListener(onClick);

    views.imageViewTemp = (ImageView) activity
        .findViewById(R.id.ImageViewTemp);

    views.linearLayoutHandleBottom = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutHandleBottom);

    views.imageViewHandle = (ImageView) activity
        .findViewById(R.id.ImageViewHandle);
    // Tapping the handle brings the hidden control bar back.
    views.imageViewHandle.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        showControl();

      }
    });

    views.progressBar = (ProgressBar) activity
        .findViewById(R.id.ProgressBar);

    views.calloutSecondary = (Callout) activity.findViewById(R.id.calloutSecondary);
    // onTouchPanel consumes every touch, so taps on a panel do not reach the views beneath it.
    views.calloutSecondary.setOnTouchListener(onTouchPanel);

    views.linearLayoutSecondary = (LinearLayout) activity.findViewById(R.id.LinearLayoutSecondary);
    views.linearLayoutSecondary.setOnTouchListener(onTouchPanel);

    views.calloutTabSwitcher = (Callout) activity
        .findViewById(R.id.calloutTabSwitcher);
    views.calloutTabSwitcher.setOnTouchListener(onTouchPanel);

    views.linearLayoutFind = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutFind);

    views.viewStubGeolocation = (ViewStub) activity
        .findViewById(R.id.ViewStubGeolocation);

    // applyLayout re-anchors these views above or below the control bar, depending on where the
    // bar is placed.
    views.viewsRelativeToControl.add(this.views.calloutTabSwitcher);
    views.viewsRelativeToControl.add(this.views.calloutSecondary);
    views.viewsRelativeToControl.add(this.views.viewStubGeolocation);

    this.views.myHorizontalScrollViewTab = (MyHorizontalScrollView) activity
        .findViewById(R.id.MyHorizontalScrollViewTab);
    this.views.myHorizontalScrollViewTab.setOnTouchListener(this.onTouch);

    this.views.linearLayoutTab = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutTab);

    this.views.linearLayoutTab.setOnTouchListener(this.onTouch);

    this.views.imageViewTabLeftMost = (ImageView) activity
        .findViewById(R.id.ImageViewTabLeftMost);

    this.views.imageViewTabLeftMost.setOnTouchListener(this.onTouch);

    this.views.imageViewTabAdd = (ImageView) activity
        .findViewById(R.id.ImageViewTabAdd);
    this.views.imageViewTabAdd.setOnClickListener(this.onClick);
    this.views.imageViewTabAdd.setOnTouchListener(this.onTouch);

    this.views.imageViewTabFiller = (ImageView) activity
        .findViewById(R.id.ImageViewTabFiller);
    this.views.imageViewTabFiller.setOnTouchListener(this.onTouch);
    this.views.imageViewTabFiller.setOnClickListener(this.onClick);

    views.imageButtonTabs = (ImageButton) activity
        .findViewById(R.id.ImageButtonTabs);
    views.textViewTabNumber = (TextView) activity
        .findViewById(R.id.TextViewTabNumber);

    views.imageButtonTabs.setOnClickListener(this.onClick);
    views.imageButtonTabs.setOnTouchListener(this.onTouch);
    // putDrawable stores one image per state name. onTouch swaps in "pressed" on touch down and
    // "normal" on release, and hookVisibleBv uses "disabled" for the back and forward buttons.
    views.putDrawable(views.imageButtonTabs, "normal", this.context
        .getResources().getDrawable(R.drawable.b_tabs));
    views.putDrawable(views.imageButtonTabs, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_tabs_pressed));

    views.imageButtonBookmarksMain = (ImageButton) activity
        .findViewById(R.id.ImageButtonBookmarksMain);
    views.imageButtonBookmarksMain.setOnClickListener(this.onClick);
    views.imageButtonBookmarksMain.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonBookmarksMain, "normal",
        this.context
            .getResources().getDrawable(R.drawable.b_bookmarks));
    views.putDrawable(views.imageButtonBookmarksMain, "pressed",
        this.context
            .getResources()
            .getDrawable(R.drawable.b_bookmarks_pressed));

    views.imageButtonMenu = (ImageButton) activity
        .findViewById(R.id.ImageButtonMenu);
    views.imageButtonMenu.setOnClickListener(this.onClick);
    views.imageButtonMenu.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonMenu, "normal", this.context
        .getResources().getDrawable(R.drawable.b_menu));
    views.putDrawable(views.imageButtonMenu, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_menu_pressed));

    views.imageButtonMenuStared = (ImageButton) activity
        .findViewById(R.id.ImageButtonMenuStared);
    views.imageButtonMenuStared.setOnClickListener(this.onClick);
    views.imageButtonMenuStared.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonMenuStared, "normal", this.context
        .getResources().getDrawable(R.drawable.b_menu_stared));
    views.putDrawable(views.imageButtonMenuStared, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_menu_stared_pressed));

    views.imageButtonMenuAddress = (ImageButton) activity
        .findViewById(R.id.ImageButtonMenuAddress);
    views.imageButtonMenuAddress.setOnClickListener(this.onClick);
    views.imageButtonMenuAddress.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonMenuAddress, "normal", this.context
        .getResources().getDrawable(R.drawable.b_menu));
    views.putDrawable(views.imageButtonMenuAddress, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_menu_pressed));

    views.imageButtonMenuAddressStared = (ImageButton) activity
        .findViewById(R.id.ImageButtonMenuAddressStared);
    views.imageButtonMenuAddressStared.setOnClickListener(this.onClick);
    views.imageButtonMenuAddressStared.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonMenuAddressStared, "normal", this.context
        .getResources().getDrawable(R.drawable.b_menu_stared));
    views.putDrawable(views.imageButtonMenuAddressStared, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_menu_stared_pressed));

    views.linearLayoutUrlCombo = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutUrlCombo);
    views.linearLayoutUrlCombo.setOnTouchListener(this.onTouch);

    this.views.imageViewFavicon = (ImageView) activity
        .findViewById(R.id.ImageViewFavicon);

    this.views.imageViewFavicon.setOnTouchListener(this.onTouch);

    views.imageButtonStar = (ImageButton) activity
        .findViewById(R.id.ImageButtonStar);
    views.imageButtonStar.setOnClickListener(this.onClick);
    views.imageButtonStar.setOnTouchListener(this.onTouch);

    // The star uses the same image for both states, so touching it shows no pressed image.
    // updateStar switches it to "stared".
    views.putDrawable(views.imageButtonStar, "normal", this.context
        .getResources().getDrawable(R.drawable.b_star));
    views.putDrawable(views.imageButtonStar, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_star));

    views.textViewStatus = (TextView) activity
        .findViewById(R.id.TextViewStatus);
    views.textViewStatus.setOnClickListener(this.onClick);
    // Long-pressing the status text opens the page dialog, while a plain tap starts a search.
    views.textViewStatus.setOnLongClickListener(this.onLongClick);
    views.textViewStatus.setOnTouchListener(this.onTouch);

    views.imageButtonHome = (ImageButton) activity
        .findViewById(R.id.ImageButtonHome);
    views.imageButtonHome.setOnClickListener(this.onClick);
    views.imageButtonHome.setOnLongClickListener(this.onLongClick);
    views.imageButtonHome.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonHome, "normal",
        this.context
            .getResources().getDrawable(R.drawable.b_home));
    views.putDrawable(views.imageButtonHome, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_home_pressed));

    views.imageButtonReload = (ImageButton) activity
        .findViewById(R.id.ImageButtonReload);
    views.imageButtonReload.setOnClickListener(this.onClick);
    views.imageButtonReload.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonReload, "normal", this.context
        .getResources().getDrawable(R.drawable.b_reload));
    views.putDrawable(views.imageButtonReload, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_reload_pressed));

    views.imageButtonStop = (ImageButton) activity
        .findViewById(R.id.ImageButtonStop);
    views.imageButtonStop.setOnClickListener(this.onClick);
    views.imageButtonStop.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonStop, "normal", this.context
        .getResources().getDrawable(R.drawable.b_stop));
    views.putDrawable(views.imageButtonStop, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_stop_pressed));

    views.relativeLayoutTabsButtonContainer = (RelativeLayout) activity
        .findViewById(R.id.RelativeLayoutTabsButtonContainer);

    views.linearLayoutBackForward = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutBackForward);
    views.linearLayoutBackForward.setOnTouchListener(this.onTouch);
    views.linearLayoutBackForward.setOnClickListener(this.onClick);

    views.imageButtonBack = (ImageButton) activity
        .findViewById(R.id.ImageButtonBack);
    views.imageButtonBack.setOnClickListener(this.onClick);
    views.imageButtonBack.setOnTouchListener(this.onTouch);
    views.imageButtonBack.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonBack, "normal", this.context
        .getResources().getDrawable(R.drawable.b_back));
    views.putDrawable(views.imageButtonBack, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_back_pressed));
    views.putDrawable(views.imageButtonBack, "disabled", this.context
        .getResources().getDrawable(R.drawable.b_back_disabled));

    views.imageButtonForward = (ImageButton) activity
        .findViewById(R.id.ImageButtonForward);
    views.imageButtonForward.setOnClickListener(this.onClick);
    views.imageButtonForward.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonForward, "normal", this.context
        .getResources().getDrawable(R.drawable.b_forward));
    views.putDrawable(views.imageButtonForward, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_forward_pressed));
    views.putDrawable(views.imageButtonForward, "disabled",
        this.context
            .getResources().getDrawable(R.drawable.b_forward_disabled));

    views.imageButtonMore = (ImageButton) activity
        .findViewById(R.id.ImageButtonMore);
    views.imageButtonMore.setOnClickListener(this.onClick);
    views.imageButtonMore.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonMore, "normal", this.context
        .getResources().getDrawable(R.drawable.b_more));
    views.putDrawable(views.imageButtonMore, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_more_pressed));

    views.imageButtonFullscreen = (ImageButton) activity
        .findViewById(R.id.ImageButtonFullscreen);
    views.imageButtonFullscreen.setOnClickListener(this.onClick);
    views.imageButtonFullscreen.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonFullscreen, "normal", this.context
        .getResources().getDrawable(R.drawable.b_notify_off));
    views.putDrawable(views.imageButtonFullscreen, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_notify_off_pressed));

    views.imageButtonWindowed = (ImageButton) activity
        .findViewById(R.id.ImageButtonWindowed);
    views.imageButtonWindowed.setOnClickListener(this.onClick);
    views.imageButtonWindowed.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonWindowed, "normal", this.context
        .getResources().getDrawable(R.drawable.b_notify_on));
    views.putDrawable(views.imageButtonWindowed, "pressed", this.context
        .getResources().getDrawable(R.drawable.b_notify_on_pressed));

    views.imageButtonDiv1 = (ImageButton) activity
        .findViewById(R.id.ImageButtonDiv1);
    views.imageButtonDiv2 = (ImageButton) activity
        .findViewById(R.id.ImageButtonDiv2);

    ((ViewGroup) views.linearLayoutSecondary.getParent())
        .removeView(views.linearLayoutSecondary);
    // The secondary buttons are removed from their layout parent first, because a view that
    // already has a parent cannot be added elsewhere. They are then placed inside the callout's
    // content area.
    views.calloutSecondary.getLinearLayoutContent()
        .addView(views.linearLayoutSecondary);

    views.imageButtonBookmarks = (ImageButton) activity
        .findViewById(R.id.ImageButtonBookmarks);
    views.imageButtonBookmarks.setOnClickListener(this.onClick);
    views.imageButtonBookmarks.setOnTouchListener(this.onTouch);
    views.imageButtonBookmarks.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonBookmarks, "normal", this.context
        .getResources().getDrawable(R.drawable.s_bookmarks));
    views.putDrawable(views.imageButtonBookmarks, "pressed", this.context
        .getResources()
        .getDrawable(R.drawable.s_bookmarks_pressed));

    views.imageButtonHistory = (ImageButton) activity
        .findViewById(R.id.ImageButtonHistory);
    views.imageButtonHistory.setOnClickListener(this.onClick);
    views.imageButtonHistory.setOnTouchListener(this.onTouch);
    views.imageButtonHistory.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonHistory, "normal", this.context
        .getResources().getDrawable(R.drawable.s_history));
    views.putDrawable(views.imageButtonHistory, "pressed", this.context
        .getResources().getDrawable(R.drawable.s_history_pressed));

    views.imageButtonDownloads = (ImageButton) activity
        .findViewById(R.id.ImageButtonDownloads);
    views.imageButtonDownloads.setOnClickListener(this.onClick);
    views.imageButtonDownloads.setOnTouchListener(this.onTouch);
    views.imageButtonDownloads.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonDownloads, "normal", this.context
        .getResources().getDrawable(R.drawable.s_downloads));
    views.putDrawable(views.imageButtonDownloads, "pressed", this.context
        .getResources().getDrawable(R.drawable.s_downloads_pressed));

    views.imageButtonFiles = (ImageButton) activity
        .findViewById(R.id.ImageButtonFiles);
    views.imageButtonFiles.setOnClickListener(this.onClick);
    views.imageButtonFiles.setOnTouchListener(this.onTouch);
    views.imageButtonFiles.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonFiles, "normal", this.context
        .getResources().getDrawable(R.drawable.s_files));
    views.putDrawable(views.imageButtonFiles, "pressed", this.context
        .getResources().getDrawable(R.drawable.s_files_pressed));

    views.imageButtonSettings = (ImageButton) activity
        .findViewById(R.id.ImageButtonSettings);
    views.imageButtonSettings.setOnClickListener(this.onClick);
    views.imageButtonSettings.setOnTouchListener(this.onTouch);
    views.imageButtonSettings.setOnLongClickListener(this.onLongClick);
    views.putDrawable(views.imageButtonSettings, "normal", this.context
        .getResources().getDrawable(R.drawable.s_settings));
    views.putDrawable(views.imageButtonSettings, "pressed", this.context
        .getResources().getDrawable(R.drawable.s_settings_pressed));

    views.imageButtonExit = (ImageButton) activity
        .findViewById(R.id.ImageButtonExit);
    views.imageButtonExit.setOnClickListener(this.onClick);
    views.imageButtonExit.setOnTouchListener(this.onTouch);
    views.putDrawable(views.imageButtonExit, "normal", this.context
        .getResources().getDrawable(R.drawable.s_exit));
    views.putDrawable(views.imageButtonExit, "pressed", this.context
        .getResources().getDrawable(R.drawable.s_exit_pressed));

    views.gridViewTabSwitcher = (GridView) activity
        .findViewById(R.id.GridViewTabSwitcher);
    ((ViewGroup) views.gridViewTabSwitcher.getParent())
        .removeView(views.gridViewTabSwitcher);
    // The tab switcher grid moves into its callout the same way.
    views.calloutTabSwitcher.getLinearLayoutContent()
        .addView(views.gridViewTabSwitcher);

    /* Find panel */
    views.editTextFind = (EditText) activity.findViewById(R.id.EditTextFind);
    // Every edit searches again: the visible page is asked for all matches, and the count shows as
    // "N match", with "es" added when there is more than one (for example, "3 matches"). Clearing
    // the field hides the count and the page's highlights.
    views.editTextFind.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {

        String findText = views.editTextFind
            .getText().toString();
        Helper.log(findText);
        MyWebView webView = model.getVisibleWebView();
        if (webView != null) {
          // If enableFindText throws, the search still runs.
          try {
            webView.enableFindText(true);
          } catch (Exception e) {
          }
          if (findText != null && findText.length() > 0) {
            int matches = webView.findAll(findText);
            views.textViewFindMatches
                .setVisibility(View.VISIBLE);
            views.textViewFindMatches
                .setText(matches + " match"
                    + (matches > 1 ? "es" : ""));
          } else {
            views.textViewFindMatches
                .setVisibility(View.GONE);
            webView.clearMatches();
          }

        }
      }
    });

    views.imageButtonFindNext = (ImageButton) activity
        .findViewById(R.id.ImageButtonFindNext);
    views.imageButtonFindNext.setOnClickListener(this.onClick);

    views.imageButtonFindPrevious = (ImageButton) activity
        .findViewById(R.id.ImageButtonFindPrevious);
    views.imageButtonFindPrevious.setOnClickListener(this.onClick);

    views.imageButtonFindDone = (ImageButton) activity
        .findViewById(R.id.ImageButtonFindDone);
    views.imageButtonFindDone.setOnClickListener(this.onClick);

    views.textViewFindMatches = (TextView) activity
        .findViewById(R.id.TextViewFindMatches);

    /* Select text panel */
    views.relativeLayoutMask = (RelativeLayout) activity
        .findViewById(R.id.RelativeLayoutMask);
    // The mask and both pins share onTouchSelectText, which places and drags the pins.
    views.relativeLayoutMask.setOnTouchListener(this.onTouchSelectText);

    views.imageViewPinUp = (ImageView) activity
        .findViewById(R.id.ImageViewPinUp);
    views.imageViewPinUp.setOnTouchListener(this.onTouchSelectText);
    views.imageViewPinDown = (ImageView) activity
        .findViewById(R.id.ImageViewPinDown);
    views.imageViewPinDown.setOnTouchListener(this.onTouchSelectText);

    views.calloutSelectText = (Callout) activity
        .findViewById(R.id.calloutSelectText);
    views.calloutSelectText.setOnClickListener(this.onClick);

    views.imageButtonCopy = (ImageButton) activity
        .findViewById(R.id.ImageButtonCopy);
    views.imageButtonCopy
        .setOnClickListener(this.onClickAfterSelectText);
    views.imageButtonSearch = (ImageButton) activity
        .findViewById(R.id.ImageButtonSearch);
    views.imageButtonSearch
        .setOnClickListener(this.onClickAfterSelectText);
    views.imageButtonShare = (ImageButton) activity
        .findViewById(R.id.ImageButtonShare);
    views.imageButtonShare.setOnClickListener(this.onClickAfterSelectText);

    // The copy, search and share buttons move from the mask into the selection callout. All three
    // use onClickAfterSelectText.
    views.relativeLayoutMask
        .removeView(views.imageButtonCopy);
    views.relativeLayoutMask
        .removeView(views.imageButtonSearch);
    views.relativeLayoutMask
        .removeView(views.imageButtonShare);

    views.calloutSelectText.getLinearLayoutContent().addView(
        views.imageButtonCopy);
    views.calloutSelectText.getLinearLayoutContent().addView(
        views.imageButtonSearch);
    views.calloutSelectText.getLinearLayoutContent().addView(
        views.imageButtonShare);

    // The selection widgets start hidden until a pin-based selection begins.
    views.calloutSelectText.setVisibility(View.INVISIBLE);
    views.imageViewPinUp.setVisibility(View.INVISIBLE);
    views.imageViewPinDown.setVisibility(View.INVISIBLE);

    views.linearLayoutSearch = (LinearLayout) activity
        .findViewById(R.id.LinearLayoutSearch);
    // Consumes all touches, so taps on the search panel do not reach the page underneath.
    views.linearLayoutSearch.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });

    views.editTextSearch = (EditText) activity
        .findViewById(R.id.EditTextSearch);
    views.listViewSearch = (ListView) activity
        .findViewById(R.id.ListViewSearch);
    // Each change of the search text is handed to SearchHelper as it happens.
    views.editTextSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        SearchHelper.getInstance(context).onSearchTextChanged(
            s.toString(), false);
      }
    });

    views.animationPop00 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop00);
    views.animationPop01 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop01);
    views.animationPop10 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop10);
    views.animationPop11 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop11);
    views.animationPop0 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop0);
    views.animationPop1 = AnimationUtils.loadAnimation(this.context,
        R.anim.pop1);

    views.animationCollapse00 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse00);
    views.animationCollapse01 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse01);
    views.animationCollapse10 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse10);
    views.animationCollapse11 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse11);
    views.animationCollapse0 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse0);
    views.animationCollapse1 = AnimationUtils.loadAnimation(
        this.context, R.anim.collapse1);

    // All collapse animations share collapseAnimationListener, which hides whichever view was
    // collapsing when its animation ends.
    views.animationCollapse00
        .setAnimationListener(collapseAnimationListener);
    views.animationCollapse01
        .setAnimationListener(collapseAnimationListener);
    views.animationCollapse10
        .setAnimationListener(collapseAnimationListener);
    views.animationCollapse11
        .setAnimationListener(collapseAnimationListener);
    views.animationCollapse0
        .setAnimationListener(collapseAnimationListener);
    views.animationCollapse1
        .setAnimationListener(collapseAnimationListener);

    views.animationButtonPush = AnimationUtils.loadAnimation(
        this.context, R.anim.button_push);
    views.animationButtonRotate = AnimationUtils.loadAnimation(
        this.context, R.anim.button_rotate);

    views.animationSlideLeft = AnimationUtils.loadAnimation(
        this.context, R.anim.slide_left);
    views.animationSlideLeftExit = AnimationUtils.loadAnimation(
        this.context, R.anim.slide_left_exit);
    views.animationSlideLeftExit
        .setAnimationListener(hideBvAnimationListener);

    views.animationSlideRight = AnimationUtils.loadAnimation(
        this.context, R.anim.slide_right);
    views.animationSlideRightExit = AnimationUtils.loadAnimation(
        this.context, R.anim.slide_right_exit);
    views.animationSlideRightExit
        .setAnimationListener(hideBvAnimationListener);

    views.animationSlideTop = AnimationUtils.loadAnimation(
        this.context, R.anim.slide_top);

    views.animationZoomOut = AnimationUtils.loadAnimation(
        this.context, R.anim.zoom_out);
    views.animationZoomOut
        .setAnimationListener(removeBvAnimationListener);

    // These are the only names the floating-panel methods accept. Any other name gives a null
    // layout and a NullPointerException in isFloatingPanelVisible.
    views.floatingMap.put("tabSwitcher", views.calloutTabSwitcher);

    views.floatingMap.put("secondary", views.calloutSecondary);

    views.floatingMap.put("search", views.linearLayoutSearch);

    // A device whose model string contains the checked substring sets licenseOK and isCommtiva.
    // isCommtiva suppresses the haptic feedback on the add-tab button.
    if (Build.MODEL != null
        && Build.MODEL.toLowerCase().contains("commtiva")) {
      Helper.licenseOK = true;
      this.settings.isCommtiva = true;
    }
  }

  /**
   * Closes every entry by removing index 0 until the list is empty, then saves all settings and
   * finishes the activity.
   */
  public void exit() {
    Helper.log("Exit");
    while (this.model.bvList.size() > 0) {
      this.model.removeBvIndex(0);
    }
    this.settings.saveAll();
    ((Activity) this.context).finish();
  }

  /**
   * Closes at most one thing per call, in priority order: the custom view, then the floating
   * panels, then the find panel, then a dialog. It returns true if anything was closed, so the
   * back key can stop there.
   */
  public boolean closeVisibleDialogs() {
    boolean returnValue = false;
    if (this.views.customView != null) {
      this.onHideCustomView();
      returnValue = true;
    } else if (this.hideAllFloatingPanels()) {
      returnValue = true;
    } else if (this.hideFindPanel()) {
      returnValue = true;
    } else if (DC.getInstance(this.context).tryToDismissDialog()) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Pages the visible web view up or down. allWay jumps to the top or bottom.
   */
  public void onPageScroll(boolean up, boolean allWay) {
    WebView w = this.model.getVisibleWebView();
    if (w != null) {
      if (up) {
        w.pageUp(allWay);
      } else {
        w.pageDown(allWay);
      }
    }
  }

  /**
   * Back is resolved in this order: end pin selection; for the hardware key only, close an open
   * dialog or panel, then hide the control bar if hideControlOnBack is set; otherwise go back in
   * the visible entry, or close it when it has no history. With no visible entry the activity
   * exits.
   */
  public void onBack(boolean fromHardKey) {

    if (this.isSelectingText) {
      this.cancelSelectText();
      return;
    }

    if (fromHardKey && closeVisibleDialogs())
      return;

    if (fromHardKey && settings.hideControlOnBack == true
        && isControlVisible()) {

      this.hideControl(false);
      return;
    }

    BV visibleBv = this.model.getVisibleBv();

    if (visibleBv == null) {
      this.exit();
    }

    else {
      if (visibleBv.canGoBack()) {
        visibleBv.goBackward();
      } else {
        this.model.removeBvIndex(this.model.getVisibleBvIndex());
      }
      Helper.log("a");
      this.hookVisibleBv();
    }
  }

  /**
   * Follows the backButtonLongClick setting: "exit" quits, "close tab" removes the visible entry,
   * and any other value opens the long-back dialog for it.
   */
  public void onLongBack() {
    if ("exit".equals(this.settings.backButtonLongClick)) {
      this.exit();
    } else if ("close tab".equals(this.settings.backButtonLongClick)) {
      this.model.removeBvIndex(this.model.getVisibleBvIndex());
    } else {
      if (this.model.getVisibleBv() != null)
        DC.getInstance(this.context).showDialog(DC.DIALOG_LONG_BACK,
            this.model.getVisibleBv());
    }
  }

  /**
   * Loads the homepage when one is set, otherwise the favorites command page. A toast tells the
   * user when the tab opened in the background.
   */
  public void addNewTabAndRequestHome(boolean makeVisible) {
    BV bv = this.model.addNewBv(makeVisible);
    if (this.settings.homepageUrl != null && this.settings.homepageUrl.length() != 0) {
      this.loadUrl(bv, this.settings.homepageUrl);
    } else {
      this.loadCommand(bv, CommandHelper.CREATE_FAVORITES, null);
    }
    if (!makeVisible) {
      Helper.Toast(this.context
          .getString(R.string.t_open_new_tab_in_background));
    }
  }

  /**
   * Requests the URL in a new entry without passing an existing web view, and returns the entry so
   * callers can work with it.
   */
  public BV addNewTabAndRequestUrl(String url, boolean makeVisible) {
    BV bv = this.model.addNewBv(makeVisible);
    bv.request(url, null);
    if (!makeVisible) {
      Helper.Toast(this.context
          .getString(R.string.t_open_new_tab_in_background));
    }
    return bv;
  }

  /**
   * Loads the URL into the visible entry's visible web view. For a search, the first web view's
   * fromOutside is cleared, so closing the entry later no longer moves the task to the back.
   */
  public void addNewRequest(String url, boolean fromSearch) {
    BV bv = this.model.getVisibleBv();
    if (bv != null) {
      if (fromSearch && bv.webViewList.size() > 0) {
        bv.webViewList.get(0).fromOutside = false;
      }
      bv.request(url, bv.getVisibleWebView2());
    }
  }

  /**
   * Finds the strip child that is the touched view or its parent (the title's layout). Indices
   * 3i+1 and 3i+2 belong to entry i, so child 7 maps to entry 2. Multiples of 3 (the left cap and
   * right edges) are ignored. Touching the visible entry closes it; touching any other entry makes
   * it visible.
   */
  private void onTabClick(View view, int absoluteX) {

    Helper.log("onTabClick");

    int index = this.views.linearLayoutTab.getChildCount() - 1;
    boolean foundIt = false;
    for (; index >= 0; index--) {
      if (this.views.linearLayoutTab.getChildAt(index) == view
          || this.views.linearLayoutTab.getChildAt(index) == view
              .getParent()) {
        foundIt = true;
        break;
      }
    }

    // each tab takes three children: icon, title/progress, right edge
    if (foundIt && index % 3 != 0) {
      int position = index / 3;

      if (this.model.getVisibleBvIndex() == position) {
        this.model.removeBvIndex(this.model.getVisibleBvIndex());
      } else {
        this.model.setVisibleBvIndex(position);
      }
    }

    Helper.log("c");
    this.hookVisibleBv();
  }

  /**
   * Wraps the same bitmap in a new BitmapDrawable, so each view gets its own drawable object. The
   * cast requires the named drawable to be a BitmapDrawable.
   */
  private Drawable cloneDrawable(Drawable d) {
    Bitmap src = ((BitmapDrawable) d).getBitmap();
    BitmapDrawable bd = new BitmapDrawable(this.context.getResources(), src);
    return bd;
  }

  /**
   * Restyles every tab: the selected one gets the "_s" backgrounds and the active text colour.
   * Each right edge depends on its neighbours: the edge before the selected tab uses
   * "t_right_next_s", the selected tab's edge uses "t_right_s", and the last tab uses a
   * "t_right_most" variant. Any exception, such as a strip out of step with bvList, stops drawing
   * silently.
   */
  public void drawTabs(int selectedIndex) {
    try {
      int totalTabs = this.model.bvList.size();
      for (int i = totalTabs - 1; i >= 0; i--) {

        ImageView ivIcon = this.getTabImageViewIcon(i);
        TextView tvTitle = this.getTabTextViewTitle(i);
        TextView tvProgress = this.getTabTextViewProgress(i);
        ImageView ivRight = this.getTabImageViewRight(i);
        LinearLayout linearTitleProgress = this
            .getTabLinearLayoutTitleProgress(i);

        if (i == selectedIndex) {

          linearTitleProgress
              .setBackgroundDrawable(this.cloneDrawable(this.views
                  .getNamedDrawable("t_middle_s")));
          ivIcon.setBackgroundDrawable(this.views
              .getNamedDrawable("t_middle_s"));
          tvTitle.setTextColor(Color.parseColor(this.views
              .getColorString("active_tab_text")));
          tvProgress.setTextColor(Color.parseColor(this.views
              .getColorString("active_tab_text")));
          linearTitleProgress.invalidate();

        } else {
          linearTitleProgress
              .setBackgroundDrawable(this.cloneDrawable(this.views
                  .getNamedDrawable("t_middle")));
          ivIcon.setBackgroundDrawable(this.cloneDrawable(this.views
              .getNamedDrawable("t_middle")));
          tvTitle.setTextColor(Color.parseColor(this.views
              .getColorString("tab_text")));
          tvProgress.setTextColor(Color.parseColor(this.views
              .getColorString("tab_text")));
          linearTitleProgress.invalidate();

        }

        if (i + 1 == selectedIndex) {
          ivRight.setImageDrawable(this.views
              .getNamedDrawable("t_right_next_s"));
        } else if (i == selectedIndex) {
          if (i < totalTabs - 1) {
            ivRight.setImageDrawable(this.views
                .getNamedDrawable("t_right_s"));
          } else {
            ivRight.setImageDrawable(this.views
                .getNamedDrawable("t_right_most_s"));
          }
        } else {
          if (i < totalTabs - 1) {
            ivRight.setImageDrawable(this.views.getNamedDrawable("t_right"));
          } else {
            ivRight.setImageDrawable(this.views
                .getNamedDrawable("t_right_most"));
          }
        }
      }

      // The left cap and the add button are highlighted only when the selected tab touches them,
      // meaning index 0 or the last index.
      ImageView ivLeft = this.getTabImageViewLeftMost();
      if (selectedIndex == 0) {
        ivLeft.setImageDrawable(this.views.getNamedDrawable("t_left_most_s"));
      } else {
        ivLeft.setImageDrawable(this.views.getNamedDrawable("t_left_most"));
      }

      ImageView ivNew = this.getTabImageViewNew();
      if (selectedIndex == this.model.bvList.size() - 1) {
        ivNew.setImageDrawable(this.views.getNamedDrawable("t_new_s"));
      } else {
        ivNew.setImageDrawable(this.views.getNamedDrawable("t_new"));
      }

      this.views.imageViewTabFiller
          .setBackgroundDrawable(this.views.getNamedDrawable("t_filler"));

    } catch (Exception e) {
    }
  }

  public void redrawTabs() {
    this.drawTabs(this.model.getVisibleBvIndex());
  }

  /**
   * Rebinds all toolbar state to the visible entry. Buttons are first disabled and progress
   * zeroed, then re-enabled from the entry's active web view and history. Open dialogs are closed
   * when there is no visible web view.
   */
  public void hookVisibleBv() {
    if (this.model.getVisibleWebView() == null) {
      this.closeVisibleDialogs();
    }

    Helper.log("hookVisibleBv");

    this.views.progressBar.setProgress(0);
    this.views.imageButtonReload.setEnabled(false);
    this.views.imageButtonStop.setEnabled(false);
    this.views.imageButtonBack.setEnabled(false);
    this.views.imageButtonForward.setEnabled(false);

    BV bv = this.model.getVisibleBv();

    if (bv != null) {
      MyWebView activeWebView = bv.getActiveWebView();
      MyWebView visibleWebView = bv.getVisibleWebView2();

      if (activeWebView != null) {
        int progress = activeWebView.getProgress();

        // Progress 100 becomes 0, so a finished page shows Reload rather than Stop. A progress of
        // 45 stays 45 and shows Stop.
        progress = progress % 100;

        this.onProgressChanged(bv, activeWebView, progress);

        this.views.progressBar.setProgress(progress);
        if (progress == 0) {
          this.views.imageButtonReload.setVisibility(View.VISIBLE);
          this.views.imageButtonStop.setVisibility(View.GONE);
          this.views.imageButtonReload.setEnabled(true);
        } else {
          this.views.imageButtonReload.setVisibility(View.GONE);
          this.views.imageButtonStop.setVisibility(View.VISIBLE);
          this.views.imageButtonStop.setEnabled(true);
        }
      }

      // Gives the visible web view focus so key events reach the page.
      if (visibleWebView != null && !visibleWebView.hasFocus()) {
        visibleWebView.requestFocus();
      }

      this.views.imageButtonBack.setEnabled(bv.canGoBack());
      this.views.imageButtonForward.setEnabled(bv.canGoForward());

      if (bv.canGoBack()) {
        this.views.setDrawable(this.views.imageButtonBack, "normal", false);
      } else {
        this.views.setDrawable(this.views.imageButtonBack, "disabled", false);
      }
      if (bv.canGoForward()) {
        this.views.setDrawable(this.views.imageButtonForward, "normal",
            false);
      } else {
        this.views.setDrawable(this.views.imageButtonForward, "disabled",
            false);
      }

      this.updateTextViewStatus();

      this.updateStar();

      this.redrawTabs();
      this.setTabFavicons();
      this.views.textViewTabNumber.setText(this.model.bvList.size() + "");

      // Applies content that updateContent queued while this page was hidden. The text was already
      // escaped there, so it is only wrapped into the script here, then cleared so it runs once.
      if (visibleWebView != null && visibleWebView.scriptOnVisible != null) {
        visibleWebView.loadUrl("javascript: document.getElementById('content').innerHTML = '"
            + visibleWebView.scriptOnVisible + "';");
        visibleWebView.scriptOnVisible = null;
      }

    }
  }

  /**
   * Picks the status text from settings.addressText: either the title or the URL, shortened to 60
   * characters, except that file URLs show the title. With neither a title nor a URL, it shows
   * "stopped" for an interrupted load or "requesting..." while progress is below 100; otherwise
   * the previous text stays.
   */
  private void updateTextViewStatus() {
    if (this.model.getVisibleBv() == null
        || this.model.getVisibleBv().getActiveWebView() == null)
      return;
    MyWebView activeWebView = this.model.getVisibleBv()
        .getActiveWebView();
    String statusText = this.views.textViewStatus.getText().toString();

    String title = activeWebView.getTitle();
    title = title == null ? "" : title;

    String url = activeWebView.getUrl();
    url = url == null ? "" : url;

    if ("title".equals(this.settings.addressText)
        && title != null
        && title.length() > 0) {
      statusText = Helper.getShorterText(activeWebView.getTitle(), 60);
    }
    if ("URL".equals(this.settings.addressText)
        && url != null
        && url.length() > 0) {
      if (url.startsWith("file")) {
        statusText = title;
      } else {
        statusText = Helper.getShorterText(activeWebView.getUrl(), 60);
      }
    }
    if ((title == null || title.length() == 0)
        && (url == null || url.length() == 0)) {

      if (activeWebView.isLoadingInterrupted) {
        statusText = "stopped";
      } else if (activeWebView.getProgress() != 100) {
        statusText = "requesting...";
      }
    }

    this.views.textViewStatus.setText(statusText);

  }

  /**
   * Updates the entry's tab item with its title ("new..." when empty) and a percentage that is
   * hidden at 0; 100 folds to 0, as in hookVisibleBv. The toolbar progress and the Reload/Stop
   * swap change only for the visible entry. Updates from web views other than the active one
   * change nothing except the status text.
   */
  public void onProgressChanged(BV bv, WebView webView, int progress) {

    progress = progress % 100;

    int index = this.model.getBvIndex(bv);

    MyWebView activeWebView = bv.getActiveWebView();
    BV visibleBV = this.model.getVisibleBv();

    if (webView == activeWebView) {
      String title = webView.getTitle();
      if (title == null || title.length() == 0) {
        title = "new...";
      }
      TextView tvTitle = this.getTabTextViewTitle(index);
      if (tvTitle != null) {
        tvTitle.setText(title);
      }
      TextView tvProgress = this.getTabTextViewProgress(index);
      if (progress != 0) {
        tvProgress.setVisibility(View.VISIBLE);
        tvProgress.setText(progress + "%");
      } else {
        tvProgress.setVisibility(View.GONE);
        tvProgress.setText(progress + "%");
      }

      if (visibleBV == bv) {
        this.views.progressBar.setProgress(progress);
        if (progress == 0) {
          this.views.imageButtonReload.setVisibility(View.VISIBLE);
          this.views.imageButtonStop.setVisibility(View.GONE);
          this.views.imageButtonReload.setEnabled(true);
        } else {
          this.views.imageButtonReload.setVisibility(View.GONE);
          this.views.imageButtonStop.setVisibility(View.VISIBLE);
          this.views.imageButtonStop.setEnabled(true);
        }
      }
    }
    this.updateTextViewStatus();
  }

  /**
   * A new title changes only the status text; tab titles update through onProgressChanged.
   */
  public void onReceivedTitle(BV bv, WebView webView, String title) {
    this.updateTextViewStatus();
  }

  /**
   * Shows the starred variants of the star and menu buttons when the visible page's URL starts
   * with http (including https) and matches a starred bookmark. Pages under other schemes are
   * never shown as starred.
   */
  public void updateStar() {

    boolean isStared = false;
    BV bv = this.model.getVisibleBv();
    if (bv != null) {
      WebView webView = bv.getActiveWebView();
      if (webView != null) {
        String url = webView.getUrl();
        if (url != null && url.toLowerCase().startsWith("http")) {
          BookmarkHelper.bookmark b = BookmarkHelper.getInstance(
              this.context).findMatchingBookmark(url);
          if (b != null && b.getStared())
            isStared = true;
        }
      }
    }

    if (isStared) {
      this.views.setDrawable(this.views.imageButtonStar, "stared", false);
      this.views.imageButtonMenu.setVisibility(View.GONE);
      this.views.imageButtonMenuStared.setVisibility(View.VISIBLE);
      this.views.imageButtonMenuAddress.setVisibility(View.GONE);
      this.views.imageButtonMenuAddressStared
          .setVisibility(View.VISIBLE);
    } else {
      this.views.setDrawable(this.views.imageButtonStar, "normal", false);
      this.views.imageButtonMenu.setVisibility(View.VISIBLE);
      this.views.imageButtonMenuStared.setVisibility(View.GONE);
      this.views.imageButtonMenuAddress
          .setVisibility(View.VISIBLE);
      this.views.imageButtonMenuAddressStared
          .setVisibility(View.GONE);
    }
  }

  public void onThumbnailChanged(MyWebView webView) {
  }

  /**
   * The tab-strip accessors follow the three-per-entry layout: icon at 3i+1, title/progress layout
   * at 3i+2, right edge at 3i+3. For entry 0 these are children 1, 2 and 3, and the add button is
   * always second from the end.
   */
  private ImageView getTabImageViewIcon(int index) {
    return (ImageView) this.views.linearLayoutTab.getChildAt(index * 3 + 1);
  }

  private ImageView getTabImageViewRight(int index) {
    return (ImageView) this.views.linearLayoutTab.getChildAt(index * 3 + 3);
  }

  private ImageView getTabImageViewLeftMost() {
    return (ImageView) this.views.linearLayoutTab.getChildAt(0);
  }

  private ImageView getTabImageViewNew() {
    return (ImageView) this.views.linearLayoutTab
        .getChildAt(this.views.linearLayoutTab.getChildCount() - 2);
  }

  /**
   * Returns null instead of throwing when the index has no matching child.
   */
  private TextView getTabTextViewTitle(int index) {
    TextView view = null;

    try {

      view = (TextView) ((ViewGroup) this.views.linearLayoutTab
          .getChildAt(index * 3 + 2))
          .getChildAt(0);
    } catch (Exception ex) {

    }

    return view;
  }

  /**
   * Unlike the title accessor, this does not catch, so an index past the end of the strip throws.
   */
  private TextView getTabTextViewProgress(int index) {
    return (TextView) ((ViewGroup) this.views.linearLayoutTab
        .getChildAt(index * 3 + 2))
        .getChildAt(1);
  }

  private LinearLayout getTabLinearLayoutTitleProgress(int index) {
    LinearLayout layout = null;

    try {
      layout = (LinearLayout) this.views.linearLayoutTab
          .getChildAt(index * 3 + 2);
    } catch (Exception ex) {

    }

    return layout;
  }

  /**
   * Only one custom view can show at a time; a second request is refused by calling its own
   * callback at once. The fullscreen state is saved and cleared while the view covers the screen,
   * and onHideCustomView restores it.
   */
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    if (this.views.customView != null) {
      // Force the current viewer to dismiss immediately.
      callback.onCustomViewHidden();
      return;
    }
    this.isFullBeforeCustom = Helper.getFullScreen();
    Helper.setFullScreen(false);

    this.views.frameLayoutCustom.addView(view,
        C.COVER_SCREEN_GRAVITY_CENTER);
    this.views.customView = view;
    this.views.customViewCallback = callback;

    this.views.relativeLayoutMain.setVisibility(View.GONE);
    this.views.frameLayoutCustom.setVisibility(View.VISIBLE);
    this.views.frameLayoutCustom.bringToFront();

    Helper.hideStatusBarForVideo();
  }

  /**
   * Removes the custom view, tells the page through the saved callback, shows the main layout
   * again and restores the saved fullscreen state.
   */
  public void onHideCustomView() {
    if (this.views.customView != null) {
      this.views.customView.setVisibility(View.GONE);
      this.views.frameLayoutCustom.removeView(this.views.customView);
      this.views.customView = null;
      this.views.frameLayoutCustom.setVisibility(View.GONE);
      this.views.customViewCallback.onCustomViewHidden();

      this.views.relativeLayoutMain.setVisibility(View.VISIBLE);
      Helper.setFullScreen(this.isFullBeforeCustom);

    }
  }

  /**
   * Inflated once and cached in views, so every call returns the same view.
   */
  public View getVideoLoadingProgressView() {
    if (this.views.videoProgressView == null) {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      this.views.videoProgressView = inflater.inflate(
          R.layout.video_loading_progress, null);
    }
    return this.views.videoProgressView;
  }

  /**
   * Decoded once and cached in views, like the progress view.
   */
  public Bitmap getDefaultVideoPoster() {
    if (this.views.videoPoster == null) {
      this.views.videoPoster = BitmapFactory.decodeResource(
          this.context.getResources(),
          R.drawable.m_default_video_poster);
    }
    return this.views.videoPoster;
  }

  /**
   * Fullscreen state saved by onShowCustomView and restored by onHideCustomView.
   */
  private boolean isFullBeforeCustom = false;

  /**
   * The prompt is inflated from its ViewStub only the first time, because a ViewStub can be
   * inflated only once. Later requests reuse the prompt.
   */
  public void onGeolocationPermissionsShowPrompt(String origin,
      GeolocationPermissions.Callback callback) {
    if (this.views.geolocationPermissionsPrompt == null) {
      this.views.geolocationPermissionsPrompt = (GeolocationPermissionsPrompt) this.views.viewStubGeolocation
          .inflate();
      this.views.geolocationPermissionsPrompt.init();
    }
    this.views.geolocationPermissionsPrompt.show(origin, callback);
  }

  public void onGeolocationPermissionsHidePrompt() {
    if (this.views.geolocationPermissionsPrompt != null) {
      this.views.geolocationPermissionsPrompt.hide();
    }
  }

  /**
   * Requests the URL in the entry's visible web view. A null entry is ignored.
   */
  private void loadUrl(BV bv, String url) {
    if (bv != null) {
      bv.request(url, bv.getVisibleWebView2());
    }
  }

  /**
   * Runs the command synchronously first, then loads its page URL into the entry: COMMAND_FILE_URL
   * + command + "&params=" + params, where a null params becomes the text "null". Nothing happens
   * without an entry.
   */
  public void loadCommand(BV bv, int command, String params) {
    if (bv != null) {
      CommandHelper.process(this.context, command, params);
      String requestUrl = CommandHelper.COMMAND_FILE_URL
          + command + "&params=" + params;
      Helper.log(requestUrl);
      bv.request(CommandHelper.COMMAND_FILE_URL
          + command + "&params=" + params,
          bv.getVisibleWebView2());
    }
  }

  /**
   * Decodes the URL, extracts the command number and parameters, and runs the command on the
   * calling thread. A non-numeric argument throws NumberFormatException to the caller.
   */
  public void processInternalUrl(String url) {
    String args = Helper.parseArgs(URLDecoder.decode(url));
    String params = Helper.parseParams(URLDecoder.decode(url));
    CommandHelper.process(this.context, Integer.parseInt(args), params);
  }

  /**
   * Runs the same command processing in the background behind a progress dialog, then loads or
   * reloads the web view according to loadOption. The task is kept in longTask so the back key can
   * cancel it.
   */
  public void processInternalUrlNew(WebView webView, String url,
      String loadOption) {
    this.longTask = new LongAsyncTask(webView, "internal", url, loadOption);
    this.longTask.execute();
  }

  /**
   * Fetches a host's favicon off the UI thread, scales it, adds it to the cache and then asks
   * uiHandler to apply the icons.
   */
  private class DownloadFavicon extends AsyncTask<String, Void, Void> {
    WebView webView = null;
    String faviconUrl = "";
    String host = "";

    public DownloadFavicon(WebView webView, String faviconUrl, String host) {
      this.webView = webView;
      this.faviconUrl = faviconUrl;
      this.host = host;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(String... args) {
      try {

        // Hosts already in the cache are skipped, so each host is downloaded at most once while
        // its entry remains.
        int j = C.this.iconHostList.size() - 1;
        for (; j >= 0; j--) {
          if (C.this.iconHostList.get(j).equals(this.host))
            break;
        }
        if (j >= 0)
          return null;

        Drawable d;
        // Try-with-resources closes the stream. A result that is not a bitmap makes the cast below
        // throw, and the exception is only logged.
        try (InputStream in = (InputStream) new URL(this.faviconUrl).getContent()) {
          d = Drawable.createFromStream(in, "src_name");
        }

        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        // Icons are scaled to a square of 32 px at 240 dpi; at 320 dpi that is 42 px (320 × 32 /
        // 240 = 42.67, truncated).
        int targetW = Helper.densityDpi * 32 / 240;
        Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, targetW,
            targetW, true);
        BitmapDrawable dScaled = new BitmapDrawable(bmpScaled);
        bmpScaled.setDensity(DisplayMetrics.DENSITY_HIGH);
        dScaled.setTargetDensity(Helper.densityDpi);

        // Host and icon are appended together so the parallel lists stay aligned.
        C.this.iconHostList.add(this.host);
        C.this.iconDrawableList.add(dScaled);

        // REQUEST_FAVICON carries the web view as its object, but the handler ignores it and
        // refreshes every tab.
        Message msg = C.this.uiHandler.obtainMessage(
            REQUEST_FAVICON, this.webView);
        msg.setTarget(C.this.uiHandler);
        msg.sendToTarget();
        return null;
      } catch (Exception e) {
        Helper.log("DownloadFavicon exception");
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
  }

  /**
   * Runs an internal command URL in the background behind a modal progress dialog, then optionally
   * loads or reloads the web view.
   */
  private class LongAsyncTask extends AsyncTask<Void, Void, Void> {
    WebView webView;
    String task;
    String url;
    String loadOption = null;

    public LongAsyncTask(WebView webView, String task, String url,
        String loadOption) {
      this.webView = webView;
      this.task = task;
      this.url = url;
      this.loadOption = loadOption;
      Helper.log("Background: " + url);
    }

    /**
     * Replaces any earlier progress dialog with an indeterminate "Processing..." one. Its back key
     * dismisses the dialog and cancels the task; after that, onPostExecute does not run and
     * nothing is loaded.
     */
    @Override
    protected void onPreExecute() {
      if (C.this.progressDialog != null) {
        if (C.this.progressDialog.isShowing()) {
          C.this.progressDialog.dismiss();
        }
        C.this.progressDialog = null;
      }
      C.this.progressDialog = ProgressDialog.show(C.this.context, "",
          "Processing...", true);
      C.this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
          boolean result = false;
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            Helper.log("onKey down");
            if (C.this.progressDialog != null
                && C.this.progressDialog.isShowing()) {
              C.this.progressDialog.dismiss();
            }
            if (C.this.longTask != null) {
              C.this.longTask.cancel(true);
            }
            result = true;
          }
          return result;
        }
      });
    }

    @Override
    protected Void doInBackground(Void... unused) {
      Helper.log("doInBackground");
      // Uses the same decoding as processInternalUrl, but on the background thread.
      String args = Helper.parseArgs(URLDecoder.decode(this.url));
      String params = Helper.parseParams(URLDecoder.decode(this.url));
      CommandHelper.process(C.this.context, Integer.parseInt(args),
          params);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      Helper.log("onPostExecute");
      if (C.this.progressDialog != null) {
        if (C.this.progressDialog.isShowing()) {
          C.this.progressDialog.dismiss();
        }
        C.this.progressDialog = null;
      }

      // Comparison by identity: only the LOAD or RELOAD constants trigger anything. Any other
      // value, including null, leaves the web view as it is.
      if (this.loadOption == LOAD) {
        this.webView.loadUrl(this.url);
      } else if (this.loadOption == RELOAD) {
        this.webView.reload();
      }
    }
  }

  /**
   * After a page finishes, refreshes the star. For http(s) URLs it also records history and
   * fetches the favicon, and if the page is bookmarked and starred, it saves a thumbnail once the
   * next picture is drawn.
   */
  public void onPageFinished(MyWebView view, String url) {

    updateStar();

    if (url != null && url.toLowerCase().startsWith("http")) {

      try {
        // History is recorded with the current time, and only when the page has a non-empty title.
        String title = view.getTitle();
        if (title != null && title.length() > 0)
          this.bookmarkHelper.updateOrAddHistory(title, url, new Date()
              .getTime());
      } catch (Exception e) {
        Helper.log("Exception onPageFinished");
      }

      if (!url
          .startsWith(CommandHelper.COMMAND_FILE_URL)) {
        try {
          URL urlObject = new URL(url);
          String host = urlObject.getHost();

          if (host != null) {
            // The favicon is always requested over plain http from the host's root path
            // /favicon.ico, whatever the page's scheme.
            String faviconUrl = "http://" + host + "/favicon.ico";

            DownloadFavicon df = new DownloadFavicon(view, faviconUrl,
                host);

            df.execute();
          }
        } catch (MalformedURLException e) {
          Helper.log("MalformedURLException.");
        }
      }

      // Looks for a starred bookmark by the current URL, then by the original URL, then by the
      // original URL minus its last character (for example, a trailing slash). The two
      // original-URL tries need more than 3 characters.
      if (!view.isLoadingInterrupted) {
        boolean stared = false;

        String bookmarkUrl = view.getUrl();
        BookmarkHelper bh = BookmarkHelper.getInstance(this.context);
        if (bookmarkUrl != null) {
          BookmarkHelper.bookmark b = bh
              .findMatchingBookmark(bookmarkUrl);
          if (b != null && b.getStared()) {
            stared = true;
          } else {
            bookmarkUrl = view.getOriginalUrl();
            if (bookmarkUrl != null && bookmarkUrl.length() > 3) {
              b = bh.findMatchingBookmark(bookmarkUrl);
              if (b != null && b.getStared()) {
                stared = true;
              } else {
                bookmarkUrl = bookmarkUrl.substring(0,
                    bookmarkUrl.length() - 1);
                b = bh.findMatchingBookmark(bookmarkUrl);
                if (b != null && b.getStared()) {
                  stared = true;
                }
              }
            }
          }
        }

        // The thumbnail is saved under whichever URL matched, on the first picture drawn, and the
        // listener then removes itself.
        if (stared) {
          final String targetUrl = bookmarkUrl;
          view.setPictureListener(new WebView.PictureListener() {

            @Override
            public void onNewPicture(WebView view,
                Picture picture) {
              view.setPictureListener(null);
              Helper.saveThumbnailToCache((MyWebView) view,
                  targetUrl);
            }
          });
        }
      }
    }
  }

  /**
   * For each entry, takes the host of its active web view's URL and looks it up in the cache from
   * newest to oldest. A hit sets the tab icon and, for the visible entry, the address-bar favicon.
   * Tabs without a hit get the default "t_favicon", and so does the address bar when the visible
   * entry had none.
   */
  private void setTabFavicons() {
    Helper.log("setTabFavicons..");
    boolean isVisibleBvIconSet = false;
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      WebView activeWebView = bv.getActiveWebView();
      boolean findOne = false;

      boolean bvIsVisible;
      if (bv == this.model.getVisibleBv())
        bvIsVisible = true;
      else
        bvIsVisible = false;

      if (activeWebView != null && activeWebView.getUrl() != null) {
        URL urlObject;
        String visibleHost = null;
        try {
          urlObject = new URL(activeWebView.getUrl());
          visibleHost = urlObject.getHost();
        } catch (MalformedURLException e) {
          Helper.log("setTabFavicons exception. ");
        }

        if (visibleHost != null) {
          for (int i = this.iconHostList.size() - 1; i >= 0; i--) {
            if (visibleHost.equals(this.iconHostList.get(i))) {
              try {
                this.getTabImageViewIcon(j).setImageDrawable(
                    this.iconDrawableList.get(i));
                if (bvIsVisible) {
                  this.views.imageViewFavicon
                      .setImageDrawable(this.iconDrawableList.get(i));
                  isVisibleBvIconSet = true;
                }
              } catch (Exception e) {
              }
              findOne = true;
              break;
            }
          }
        }
      }

      if (findOne == false) {
        this.getTabImageViewIcon(j).setImageDrawable(
            this.views.getNamedDrawable("t_favicon"));
      }
    }

    if (!isVisibleBvIconSet) {
      this.views.imageViewFavicon.setImageDrawable(this.views
          .getNamedDrawable("t_favicon"));
    }
  }

  /**
   * Internal command pages rerun their command before the reload, so the reload shows freshly
   * generated content.
   */
  public void reloadVisibleBv() {
    BV bv = this.model.getVisibleBv();
    if (bv != null && bv.getActiveWebView() != null) {
      String url = bv.getActiveWebView().getUrl();
      if (url != null
          && url.startsWith(CommandHelper.COMMAND_FILE_URL)) {
        this.processInternalUrl(url);
      }
      bv.reload();
      Helper.log("e");
      this.hookVisibleBv();
    }
  }

  /**
   * applyLayout decides from the homepage value whether the bookmarks button appears, so the
   * layout is rebuilt.
   */
  public void onHomepageChanged() {
    this.applyLayout();
  }

  public void onUserAgentChanged() {

  }

  /**
   * Starts the download, then opens a new entry with the CREATE_DOWNLOADS command, unless some
   * entry's visible web view already has a URL whose parsed argument is "4". The new entry's
   * visibility follows newTabActive.
   */
  public void addDownload(String url, String fileName, String cookies) {
    boolean hasDownloadTab = false;
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      if (bv != null) {
        MyWebView w = bv.getVisibleWebView2();
        if (w != null
            && w.getUrl() != null
            && "4".equals(Helper.parseArgs(w.getUrl()))) {
          hasDownloadTab = true;
          break;
        }
      }
    }
    DownloadHelper.AddDownload(this.context, url, fileName, cookies);
    if (!hasDownloadTab) {
      BV bv = this.model.addNewBv(MyBrowserSettings.getInstance(this.context).newTabActive);
      this.loadCommand(bv, CommandHelper.CREATE_DOWNLOADS, "");
    }
  }

  public void showPageOptionsDialog() {
    DC.getInstance(this.context).showDialog(DC.DIALOG_PAGE, this.model.getVisibleWebView());
  }

  /**
   * Any click hides the floating panels, except clicks on the more, tabs and status views. More
   * and tabs toggle their panels on touch down, so hiding here would close a panel that was just
   * opened.
   */
  public void onAnyClickEvent(View view) {
    if (view != this.views.imageButtonMore
        && view != this.views.imageButtonTabs
        && view != this.views.textViewStatus) {
      this.hideAllFloatingPanels();
    }
  }

  /**
   * Closes open panels first, then flips the control bar.
   */
  public void toggleControl() {
    this.hideAllFloatingPanels();
    if (this.isControlVisible()) {
      this.hideControl(false);
    } else {
      this.showControl();
    }
  }

  /**
   * Raw screen coordinates of the last touch down, used by onTouch for swipe detection.
   */
  private float touchDownY = -1;

  private float touchDownX = -1;

  /**
   * Starts as true, so no swipe is evaluated before the first touch down. It is set once a swipe
   * has toggled fullscreen, so one gesture toggles at most once.
   */
  private boolean swipeHandled = true;

  /**
   * Shared touch listener for most chrome views. It ends any pin selection, detects vertical
   * swipes near the top, swaps pressed and normal images, and toggles the more and tabs panels on
   * touch down.
   */
  private View.OnTouchListener onTouch = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View view, MotionEvent event) {

      C.this.cancelSelectText();

      // a vertical swipe near the top edge toggles the notification bar
      if (event.getAction() == MotionEvent.ACTION_MOVE
          || event.getAction() == MotionEvent.ACTION_UP) {
        // A swipe counts when the touch went down within 120 × dpi/240 px of the top (120 px at
        // 240 dpi), moved more than 6 × dpi/240 px vertically, and has a slope dy/|dx| beyond 1.5;
        // a zero dx is taken as 1. Moving down leaves fullscreen and moving up enters it. For
        // example, down at y 50 and now at y 80 with dx 10 gives a slope of 3, so fullscreen is
        // left.
        if (C.this.swipeHandled == false
            && C.this.settings.gestureSwipeNotificationBar) {
          float distanceY = event.getRawY() - C.this.touchDownY;
          float distanceX = event.getRawX() - C.this.touchDownX;
          float swipeMinDistance = 6.0f * Helper.densityDpi / 240.0f;
          float maxStartY = 120.0f * Helper.densityDpi / 240.0f;

          if (C.this.touchDownY < maxStartY
              && Math.abs(distanceY) > swipeMinDistance) {
            if (distanceX == 0)
              distanceX = 1;
            float slope = distanceY / Math.abs(distanceX);
            if (slope > 1.5f) {
              if (Helper.getFullScreen()) {
                Helper.setFullScreen(false);
                C.this.swipeHandled = true;
              }
            } else if (slope < -1.5f) {
              if (!Helper.getFullScreen()) {
                Helper.setFullScreen(true);
                C.this.swipeHandled = true;
              }
            }
          }
        }
      }

      Drawable d;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        C.this.touchDownY = event.getRawY();
        C.this.touchDownX = event.getRawX();
        C.this.swipeHandled = false;

        d = C.this.views.getDrawable(view, "pressed");
        Helper.log("down");
        if (d != null) {
          Helper.log("! null");
          // ImageButton is a subclass of ImageView, so it is tested first. Buttons show the state
          // image as their top compound drawable.
          if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(d);
          } else if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(null, d, null, null);
          } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(d);
          }
        }

      }
      if (event.getAction() == MotionEvent.ACTION_UP) {
        C.this.swipeHandled = false;
        d = C.this.views.getDrawable(view, "normal");
        Helper.log("up");
        if (d != null) {
          Helper.log("! null");
          if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(d);
          } else if (view instanceof Button) {
            ((Button) view).setCompoundDrawables(null, d, null, null);
          } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(d);
          }

        }
        // After release, the more and tabs buttons are reset to match their panels, and the
        // add-tab image to whether the last tab is selected.
        C.this.onFloatingPanelVisibilityChanged();

        if (C.this.model.getVisibleBvIndex() == C.this.model.bvList
            .size() - 1) {
          C.this.views.imageViewTabAdd
              .setImageDrawable(C.this.views.getNamedDrawable("t_new_s"));
        } else {
          C.this.views.imageViewTabAdd
              .setImageDrawable(C.this.views.getNamedDrawable("t_new"));
        }
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN
          && view == C.this.views.imageButtonMore) {
        if (C.this.isFloatingPanelVisible("secondary")) {
          C.this.hideFloatingPanel("secondary",
              C.this.views.imageButtonMore,
              C.this.settings.useAnimation);
        } else {
          C.this.showFloatingPanel("secondary",
              C.this.views.imageButtonMore,
              C.this.settings.useAnimation);
        }
      }

      if (event.getAction() == MotionEvent.ACTION_DOWN
          && view == C.this.views.imageButtonTabs) {
        if (C.this.isFloatingPanelVisible("tabSwitcher")) {
          C.this.hideFloatingPanel("tabSwitcher",
              C.this.views.imageButtonTabs,
              C.this.settings.useAnimation);
        } else {
          C.this.showFloatingPanel("tabSwitcher",
              C.this.views.imageButtonTabs,
              C.this.settings.useAnimation);
        }
      }

      // Haptic feedback ignores the global setting, except on devices flagged by isCommtiva. The
      // add image takes its pressed form, in the selected variant when the last tab is visible.
      if (event.getAction() == MotionEvent.ACTION_DOWN
          && view == C.this.views.imageViewTabAdd) {
        if (!C.this.settings.isCommtiva) {
          C.this.views.imageViewTabAdd
              .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        if (C.this.model.getVisibleBvIndex() == C.this.model.bvList
            .size() - 1) {
          C.this.views.imageViewTabAdd
              .setImageDrawable(C.this.views.getNamedDrawable("t_new_s_pressed"));
        } else {
          C.this.views.imageViewTabAdd
              .setImageDrawable(C.this.views.getNamedDrawable("t_new_pressed"));
        }
      }

      // Returning false lets each view's own click and long-click handling run. Only the URL combo
      // consumes its touch-down event.
      return view == C.this.views.linearLayoutUrlCombo
          && event.getAction() == MotionEvent.ACTION_DOWN;
    }
  };

  private View.OnTouchListener onTouchPanel = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      return true;
    }
  };

  /**
   * Drives pin-based selection. A touch on a pin records which pin it is and where inside it the
   * finger is. The mask then places or moves that pin, highlights the text between the pins and,
   * on release, shows the copy/search/share callout.
   */
  private View.OnTouchListener onTouchSelectText = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View view, MotionEvent event) {

      boolean handled = false;

      if (view == C.this.views.relativeLayoutMask) {
        final MyWebView webView = C.this.model.getVisibleWebView();
        if (C.this.isSelectingText && webView != null) {

          WebView w = C.this.model.getVisibleWebView();
          if (w == null)
            return false;

          // The first mask touch with no pin chosen places both pins at the finger: the down pin's
          // bottom centre and the up pin's top centre meet there. The up pin becomes the dragged
          // one, grabbed at its top centre (offset width/2, 0).
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            C.this.views.calloutSelectText
                .setVisibility(View.GONE);
            C.this.views.imageViewPinDown
                .setVisibility(View.VISIBLE);
            C.this.views.imageViewPinUp
                .setVisibility(View.VISIBLE);

            if (C.this.selectedImageView == null) {
              C.this.selectedImageView = C.this.views.imageViewPinUp;
              C.this.selectedX = C.this.views.imageViewPinUp
                  .getWidth() / 2;

              RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) C.this.views.imageViewPinDown
                  .getLayoutParams();
              lp.setMargins((int) event.getX()
                  - C.this.views.imageViewPinDown
                      .getWidth() / 2,
                  (int) event.getY()
                      - C.this.views.imageViewPinDown
                          .getHeight(), 0, 0);
              C.this.views.imageViewPinDown.setLayoutParams(lp);

              lp = (RelativeLayout.LayoutParams) C.this.views.imageViewPinUp
                  .getLayoutParams();
              lp.setMargins((int) event.getX()
                  - C.this.views.imageViewPinUp
                      .getWidth() / 2,
                  (int) event.getY(), 0, 0);
              C.this.selectedY = 0;
              C.this.views.imageViewPinUp.setLayoutParams(lp);

            }

          } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (C.this.selectedImageView != null) {

              RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) C.this.selectedImageView
                  .getLayoutParams();
              // The dragged pin's top-left corner is the finger position minus the grab offset.
              lp.setMargins((int) event.getX()
                      - C.this.selectedX,
                  (int) event.getY() - C.this.selectedY, 0,
                  0);
              C.this.selectedImageView
                  .setLayoutParams(lp);

              /* after things are settled */
              RelativeLayout.LayoutParams lpDown = (RelativeLayout.LayoutParams) C.this.views.imageViewPinDown
                  .getLayoutParams();
              RelativeLayout.LayoutParams lpUp = (RelativeLayout.LayoutParams) C.this.views.imageViewPinUp
                  .getLayoutParams();

              // The selection runs from the down pin's bottom centre to the up pin's top centre. A
              // down pin at left 100 and top 200 that is 40 wide and 60 high gives (120, 260).
              int x1 = lpDown.leftMargin
                  + C.this.views.imageViewPinDown
                      .getWidth() / 2;
              int y1 = lpDown.topMargin
                  + C.this.views.imageViewPinDown
                      .getHeight();
              int x2 = lpUp.leftMargin
                  + C.this.views.imageViewPinUp
                      .getWidth() / 2;
              int y2 = lpUp.topMargin;

              Helper.log(x1 + ", " + y1
                  + ", " + x2 + ", " + y2);

              webView.highlight(x1, y1, x2, y2);

              // pop up callout
              int x0 = 0;
              int y0 = 0;
              // The callout goes 90 px above the down pin if that pin was dragged and its top is
              // below 80 px. It goes just below the up pin if that pin was dragged and its top is
              // more than 160 px above the page bottom. Failing both, the same tests run
              // regardless of which pin moved; the last resort is the page's vertical middle.
              if (C.this.selectedImageView == C.this.views.imageViewPinDown
                  && lpDown.topMargin > 80) {
                // put callout on the top of imageViewPinDown
                C.this.views.calloutSelectText
                    .setTipOnTop(false);
                y0 = lpDown.topMargin - 90;
                x0 = lpDown.leftMargin
                    + C.this.views.imageViewPinDown
                        .getWidth() / 2;
              } else if (C.this.selectedImageView == C.this.views.imageViewPinUp
                  && lpUp.topMargin < w.getHeight() - 160) {
                // put callout on the bottom of imageViewPinUp
                C.this.views.calloutSelectText
                    .setTipOnTop(true);
                y0 = lpUp.topMargin
                    + C.this.views.imageViewPinUp
                        .getHeight();
                x0 = lpUp.leftMargin
                    + C.this.views.imageViewPinUp
                        .getWidth() / 2;
              } else if (lpDown.topMargin > 80) {
                C.this.views.calloutSelectText
                    .setTipOnTop(false);
                y0 = lpDown.topMargin - 90;
                x0 = lpDown.leftMargin
                    + C.this.views.imageViewPinDown
                        .getWidth() / 2;
              } else if (lpUp.topMargin < w.getHeight() - 160) {
                C.this.views.calloutSelectText
                    .setTipOnTop(true);
                y0 = lpUp.topMargin
                    + C.this.views.imageViewPinUp
                        .getHeight();
                x0 = lpUp.leftMargin
                    + C.this.views.imageViewPinUp
                        .getWidth() / 2;
              } else {
                C.this.views.calloutSelectText
                    .setTipOnTop(true);
                y0 = w.getHeight() / 2;
              }

              RelativeLayout.LayoutParams lpCallout = (RelativeLayout.LayoutParams) C.this.views.calloutSelectText
                  .getLayoutParams();

              // Horizontally, the callout starts at the average of the pins' left margins. It is
              // pulled back so its 240 px fit inside the top bar's width, and never goes below 0.
              // With a width of 480 and margins 300 and 400, the average is 350, which becomes
              // 240.
              int paddingX = (lpDown.leftMargin + lpUp.leftMargin) / 2;
              int maxWidth = 240;
              if (C.this.views.linearLayoutTopStubSolid
                  .getWidth() - paddingX < maxWidth) {
                paddingX = C.this.views.linearLayoutTopStubSolid
                    .getWidth() - maxWidth;
              }
              if (paddingX < 0)
                paddingX = 0;
              lpCallout.setMargins(paddingX, y0, 0, 0);

              C.this.views.calloutSelectText
                  .setVisibility(View.VISIBLE);
              C.this.views.calloutSelectText
                  .setLayoutParams(lpCallout);
              // calculateTipLocalX receives x0, the centre of the chosen pin, or 0 in the
              // last-resort case.
              C.this.views.calloutSelectText.setY(y0);

              C.this.views.calloutSelectText
                  .calculateTipLocalX(x0);

              // Clearing the dragged pin means the next mask touch places both pins again, unless
              // a pin is touched first.
              C.this.selectedImageView = null;

              C.this.views.imageViewPinDown
                  .setImageResource(R.drawable.pin_down);
              C.this.views.imageViewPinUp
                  .setImageResource(R.drawable.pin_up);

            }

          } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While dragging, the highlight follows every move, but the callout stays hidden until
            // release.
            if (C.this.selectedImageView != null) {

              RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) C.this.selectedImageView
                  .getLayoutParams();
              lp.setMargins((int) event.getX()
                      - C.this.selectedX,
                  (int) event.getY() - C.this.selectedY, 0,
                  0);
              C.this.selectedImageView
                  .setLayoutParams(lp);
              /* after things are settled */
              RelativeLayout.LayoutParams lpDown = (RelativeLayout.LayoutParams) C.this.views.imageViewPinDown
                  .getLayoutParams();
              RelativeLayout.LayoutParams lpUp = (RelativeLayout.LayoutParams) C.this.views.imageViewPinUp
                  .getLayoutParams();

              int x1 = lpDown.leftMargin
                  + C.this.views.imageViewPinDown
                      .getWidth() / 2;
              int y1 = lpDown.topMargin
                  + C.this.views.imageViewPinDown
                      .getHeight();
              int x2 = lpUp.leftMargin
                  + C.this.views.imageViewPinUp
                      .getWidth() / 2;
              int y2 = lpUp.topMargin;

              Helper.log(x1 + ", " + y1
                  + ", " + x2 + ", " + y2);

              webView.highlight(x1, y1, x2, y2);

            }
          }

          // Mask touches are consumed only during pin selection with a visible web view.
          handled = true;
        }
      } else if (view == C.this.views.imageViewPinUp) {
        // Pin touches are not consumed. They only record the grab offset inside the pin and show
        // its pressed image, which the mask handler then uses.
        C.this.selectedImageView = C.this.views.imageViewPinUp;
        C.this.selectedX = (int) event.getX();
        C.this.selectedY = (int) event.getY();
        C.this.selectedImageView
            .setImageResource(R.drawable.pin_up_pressed);

      } else if (view == C.this.views.imageViewPinDown) {
        C.this.selectedImageView = C.this.views.imageViewPinDown;
        C.this.selectedX = (int) event.getX();
        C.this.selectedY = (int) event.getY();
        C.this.selectedImageView
            .setImageResource(R.drawable.pin_down_pressed);
      }
      return handled;
    }
  };

  private View.OnClickListener onClickAfterSelectText = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      C.this.handleSelectText(view);
    }

  };

  /**
   * Copies the highlight asynchronously and ends selection at once. uiHandler carries out the
   * pressed button's action after HandleCopyAsyncTask's delay.
   */
  public void handleSelectText(View view) {

    MyWebView webview = this.model.getVisibleWebView();
    if (webview != null) {
      webview.asyncCopyHighlighted();
      this.endSelectText();

      // the clipboard is read after a short delay, once the copy has completed
      HandleCopyAsyncTask h = new HandleCopyAsyncTask();
      h.view = view;
      h.execute();
    }
  }

  /**
   * Only adds a delay. doInBackground sleeps, and onPostExecute, on the UI thread, posts
   * HANDLE_CLIPBOARD with the pressed button.
   */
  private class HandleCopyAsyncTask extends AsyncTask<Void, Void, Void> {

    View view = null;

    @Override
    protected void onPreExecute() {
    }

    public HandleCopyAsyncTask() {
    }

    /**
     * Waits 200 ms before the clipboard is read, except on API level 8, where it returns at once.
     */
    @Override
    protected Void doInBackground(Void... unused) {
      try {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO)
          Thread.sleep(200);
      } catch (InterruptedException e) {
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // obtainMessage() already targets uiHandler. msg.obj tells the handler which button was
      // pressed.
      Message msg = C.this.uiHandler.obtainMessage();
      msg.what = HANDLE_CLIPBOARD;
      msg.obj = view;
      msg.sendToTarget();
    }
  }

  /**
   * Hides the control bar and leaves fullscreen so the find bar has room.
   */
  public void showFindPanel() {
    if (this.isControlVisible()) {
      this.hideControl(false);
    }
    this.views.linearLayoutFind.setVisibility(View.VISIBLE);
    Helper.setFullScreen(false);
  }

  /**
   * Returns true only if the panel was open. Clearing the field also fires the find watcher, which
   * hides the match count.
   */
  public boolean hideFindPanel() {
    boolean returnValue = false;
    if (this.isFindPanelVisible()) {
      returnValue = true;
      this.views.linearLayoutFind.setVisibility(View.GONE);
      if (this.model.getVisibleWebView() != null) {
        this.model.getVisibleWebView().clearMatches();
      }
      this.views.editTextFind.setText("");
    }
    return returnValue;
  }

  public boolean isFindPanelVisible() {
    return this.views.linearLayoutFind.getVisibility() == View.VISIBLE;
  }

  public void hideSoftInput(View view) {
    InputMethodManager imm = (InputMethodManager) this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Dispatches by the identity of the clicked view. The status text starts the activity's search
   * with the current URL as a pre-selected initial query, leaving fullscreen first in landscape.
   * The find buttons move between matches and hide the keyboard. Home loads the homepage, or
   * favorites when none is set.
   */
  private View.OnClickListener onClick = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      C.this.onAnyClickEvent(view);
      if (view == C.this.views.textViewStatus
          && C.this.model.getVisibleWebView() != null) {
        // This will start the default search dialog.
        if (Helper.getFullScreen()
            && Helper.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
          Helper.setFullScreen(false);
        }
        ((Activity) C.this.context).startSearch(C.this.model
            .getVisibleWebView().getUrl(), true, null, false);
      } else if (view == C.this.views.imageButtonFindNext) {
        C.this.model.getVisibleWebView().findNext(true);
        C.this.hideSoftInput(C.this.views.editTextFind);
      } else if (view == C.this.views.imageButtonFindPrevious) {
        C.this.model.getVisibleWebView().findNext(false);
        C.this.hideSoftInput(C.this.views.editTextFind);
      } else if (view == C.this.views.imageButtonFindDone) {
        C.this.hideFindPanel();
        C.this.hideSoftInput(C.this.views.editTextFind);
      } else if (view == C.this.views.imageViewTabAdd) {
        C.this.addNewTabAndRequestHome(true);
      } else if (view == C.this.views.imageButtonStar
          && C.this.model.getVisibleWebView() != null) {
        DC.getInstance(C.this.context).showDialog(DC.DIALOG_PAGE,
            C.this.model.getVisibleWebView());
      } else if (view == C.this.views.imageButtonMenu
          || view == C.this.views.imageButtonMenuStared
          || view == C.this.views.imageButtonMenuAddress
          || view == C.this.views.imageButtonMenuAddressStared) {
        if (C.this.model.getVisibleWebView() != null) {
          DC.getInstance(C.this.context).showDialog(DC.DIALOG_PAGE,
              C.this.model.getVisibleWebView());
        }
      } else if (view == C.this.views.imageButtonBookmarksMain) {
        C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_FAVORITES, null);
      } else if (view == C.this.views.imageButtonHome) {
        if (C.this.settings.homepageUrl == null
            || C.this.settings.homepageUrl.length() == 0) {
          C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_FAVORITES, null);
        } else {
          C.this.loadUrl(C.this.model.getVisibleBv(),
              C.this.settings.homepageUrl);
        }
      } else if (view == C.this.views.imageButtonStop) {
        // Stop and reload rebind the toolbar, so Reload/Stop and progress show the new state.
        BV bv = C.this.model.getVisibleBv();
        if (bv != null) {
          bv.stop();
          Helper.log("d");
          C.this.hookVisibleBv();
        }
      } else if (view == C.this.views.imageButtonReload) {
        BV bv = C.this.model.getVisibleBv();
        if (bv != null) {
          C.this.reloadVisibleBv();
          C.this.hookVisibleBv();
        }
      } else if (view == C.this.views.imageButtonBack) {
        C.this.onBack(false);
      } else if (view == C.this.views.imageButtonForward) {
        if (C.this.model.getVisibleBv() != null) {
          C.this.model.getVisibleBv().goForward();
          Helper.log("f");
          C.this.hookVisibleBv();
        }
      } else if (view == C.this.views.imageButtonMore) {
        // the secondary panel is toggled on touch down
      } else if (view == C.this.views.imageButtonFullscreen
          || view == C.this.views.imageButtonWindowed) {
        Helper.setFullScreen(!Helper.getFullScreen());
      } else if (view == C.this.views.imageButtonBookmarks) {
        C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_FAVORITES, null);
      } else if (view == C.this.views.imageButtonHistory) {
        C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_HISTORY, null);
      } else if (view == C.this.views.imageButtonDownloads) {
        C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_DOWNLOADS, null);
      } else if (view == C.this.views.imageButtonFiles) {
        // Files open at the last directory if it still exists, otherwise at the root "/".
        File file = new File(C.this.settings.lastDirectory);
        if (file.exists())
          C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_FILES,
              C.this.settings.lastDirectory);
        else {
          C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_FILES, "/");
        }
      } else if (view == C.this.views.imageButtonSettings) {
        C.this.loadCommand(C.this.model.getVisibleBv(), CommandHelper.CREATE_SETTINGS, null);
      } else if (view == C.this.views.imageButtonExit) {
        C.this.exit();
      }
    }
  };

  /**
   * Long presses on home, history, files, bookmarks, downloads and settings open their page in a
   * new visible entry and return true, consuming the press. Status and back return false, so their
   * click handler also runs when the finger lifts.
   */
  private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {

    @Override
    public boolean onLongClick(View view) {
      if (view == C.this.views.textViewStatus
          && C.this.model.getVisibleWebView() != null) {
        DC.getInstance(C.this.context).showDialog(DC.DIALOG_PAGE,
            C.this.model.getVisibleWebView());
      } else if (view == C.this.views.imageButtonHome) {
        C.this.addNewTabAndRequestHome(true);
        return true;
      } else if (view == C.this.views.imageButtonHistory) {
        BV bv = C.this.model.addNewBv(true);
        C.this.loadCommand(bv, CommandHelper.CREATE_HISTORY, null);
        return true;
      } else if (view == C.this.views.imageButtonFiles) {
        BV bv = C.this.model.addNewBv(true);
        File file = new File(C.this.settings.lastDirectory);
        if (file.exists())
          C.this.loadCommand(bv, CommandHelper.CREATE_FILES, C.this.settings.lastDirectory);
        else
          C.this.loadCommand(bv, CommandHelper.CREATE_FILES, "/");
        return true;
      } else if (view == C.this.views.imageButtonBookmarks) {
        BV bv = C.this.model.addNewBv(true);
        C.this.loadCommand(bv, CommandHelper.CREATE_FAVORITES, null);
        return true;
      } else if (view == C.this.views.imageButtonDownloads) {
        BV bv = C.this.model.addNewBv(true);
        C.this.loadCommand(bv, CommandHelper.CREATE_DOWNLOADS, null);
        return true;
      } else if (view == C.this.views.imageButtonSettings) {
        BV bv = C.this.model.addNewBv(true);
        C.this.loadCommand(bv, CommandHelper.CREATE_SETTINGS, null);
        return true;
      } else if (view == C.this.views.imageButtonBack) {
        C.this.onLongBack();
      }
      return false;
    }
  };

  /**
   * Shared end handler for collapse animations. It compares the finished animation with the one
   * each candidate view holds and hides only the matching view. For the bottom stub it hides the
   * control bar, tab strip, filler and address bar. Until this runs, a collapsing panel still
   * counts as visible.
   */
  Animation.AnimationListener collapseAnimationListener = new Animation.AnimationListener() {

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      Animation anim = C.this.views.calloutSecondary.getAnimation();
      if (anim == animation) {
        C.this.views.calloutSecondary.setAnimation(null);
        C.this.views.calloutSecondary.setVisibility(View.GONE);
        C.this.onFloatingPanelVisibilityChanged();

      }
      anim = C.this.views.calloutTabSwitcher.getAnimation();
      if (anim == animation) {
        C.this.views.calloutTabSwitcher.setAnimation(null);
        C.this.views.calloutTabSwitcher.setVisibility(View.GONE);
        C.this.onFloatingPanelVisibilityChanged();

      }

      anim = C.this.views.linearLayoutBottomStub.getAnimation();
      if (anim == animation) {
        C.this.views.linearLayoutControl.setAnimation(null);
        C.this.views.linearLayoutControl.setVisibility(View.GONE);
        C.this.views.myHorizontalScrollViewTab
            .setVisibility(View.GONE);
        C.this.views.imageViewTabFiller.setVisibility(View.GONE);
        C.this.views.linearLayoutAddress.setVisibility(View.GONE);
      }

    }

  };

  /**
   * Shows the bar and slides the chrome back in: the bottom stub pops in, while the top stub and
   * the content both move down by lastTopSpan. Both end handlers reset the top stub's margin to 0.
   * The address bar and tabs reappear only when their settings allow.
   */
  public void showControl() {

    this.isHideByWebView = false;
    this.views.linearLayoutControl.setVisibility(View.VISIBLE);
    this.views.linearLayoutBottomStub.startAnimation(this.views.animationPop1);
    this.views.linearLayoutTopStubSolid.startAnimation(this.getExpandTopAnimation());

    if (this.settings.showAddressBar) {
      this.views.linearLayoutAddress.setVisibility(View.VISIBLE);
    }

    if (this.settings.showTabs) {
      this.views.myHorizontalScrollViewTab.setVisibility(View.VISIBLE);
      this.views.imageViewTabFiller.setVisibility(View.VISIBLE);
    }

    this.views.relativeLayoutContent.startAnimation(this.getCollapseContentAnimation());
  }

  /**
   * Hides the panels, then pulls the top stub off-screen with a negative top margin equal to its
   * height. The animations start from the old positions: with a 120 px stub, the stub moves from
   * +120 to 0 relative to its new place and the content slides up the same 120 px.
   * collapseAnimationListener hides the bar when the bottom stub finishes.
   */
  public void hideControl(boolean fromWebView) {
    this.isHideByWebView = fromWebView;
    this.hideAllFloatingPanels();

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.views.linearLayoutTopStubSolid
        .getLayoutParams();
    lp.setMargins(0, -this.views.linearLayoutTopStubSolid.getHeight(), 0,
        0);
    this.views.linearLayoutTopStubSolid.setLayoutParams(lp);
    this.views.relativeLayoutMain.invalidate();

    this.views.linearLayoutBottomStub.startAnimation(this.views.animationCollapse1);
    this.views.linearLayoutTopStubSolid.startAnimation(this.getCollapseTopAnimation());

    this.views.relativeLayoutMain.invalidate();

    this.views.relativeLayoutContent.startAnimation(this.getExpandContentAnimation());
  }

  /**
   * Top-bar height recorded by the last hideControl. showControl slides by this amount, so it is 0
   * until the bar has been hidden once.
   */
  int lastTopSpan = 0;

  /**
   * Records the current top-stub height as lastTopSpan and slides the content from that offset
   * back to 0 over 300 ms. Fill-before applies the start offset before the animation begins.
   */
  private Animation getExpandContentAnimation() {

    int totalTopSpan = this.views.linearLayoutTopStubSolid
        .getHeight();
    this.lastTopSpan = totalTopSpan;

    Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, totalTopSpan,
        Animation.ABSOLUTE, 0.0f);
    anim.setFillBefore(true);
    anim.setDuration(300);

    return anim;
  }

  /**
   * Moves the content from 0 down by lastTopSpan over 300 ms. At the end it resets the top stub's
   * margin and clears its animation.
   */
  private Animation getCollapseContentAnimation() {
    Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, this.lastTopSpan);
    anim.setFillBefore(true);
    anim.setDuration(300);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) C.this.views.linearLayoutTopStubSolid
            .getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        C.this.views.linearLayoutTopStubSolid.setLayoutParams(lp);

        C.this.views.linearLayoutTopStubSolid.clearAnimation();
      }
    });
    return anim;
  }

  /**
   * Moves the top stub down by lastTopSpan over 350 ms, starting from its hidden position. At the
   * end the margin is set to 0 and the content's animation is cleared.
   */
  private Animation getExpandTopAnimation() {

    Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, this.lastTopSpan);
    anim.setFillBefore(true);
    anim.setDuration(350);

    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) C.this.views.linearLayoutTopStubSolid
            .getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        C.this.views.linearLayoutTopStubSolid.setLayoutParams(lp);

        C.this.views.relativeLayoutContent.clearAnimation();
      }
    });

    return anim;
  }

  /**
   * Starts the top stub one height below its new, hidden margin, so it appears where it was and
   * then slides up over 300 ms.
   */
  private Animation getCollapseTopAnimation() {
    int totalTopSpan = this.views.linearLayoutTopStubSolid
        .getHeight();

    Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, totalTopSpan,
        Animation.ABSOLUTE, 0.0f);
    anim.setFillBefore(true);
    anim.setDuration(300);
    return anim;
  }

  public boolean isControlVisible() {
    return this.views.linearLayoutControl.getVisibility() == View.VISIBLE;
  }

  /**
   * All three hides run before their results are combined, so hiding one panel does not
   * short-circuit the others.
   */
  private boolean hideAllFloatingPanels() {
    boolean tabSwitcherHidden = this.hideFloatingPanel("tabSwitcher", this.views.imageButtonTabs,
        this.settings.useAnimation);
    boolean secondaryHidden = this.hideFloatingPanel("secondary", this.views.imageButtonMore,
        this.settings.useAnimation);
    boolean searchHidden = this.hideFloatingPanel("search", this.views.linearLayoutAddress,
        this.settings.useAnimation);
    return tabSwitcherHidden || secondaryHidden || searchHidden;
  }

  public void toggleFloatingPanel(String name, View parent,
      boolean useAnimation) {
    if (this.isFloatingPanelVisible(name)) {
      this.hideFloatingPanel(name, parent, useAnimation);
    } else {
      this.showFloatingPanel(name, parent, useAnimation);
    }
  }

  /**
   * Closes every panel except the named one. Here the tab switcher is passed the tabs button
   * container as its parent.
   */
  private void hideAllOtherFloatingPanels(String panelName) {
    if (!"secondary".equals(panelName))
      this.hideFloatingPanel("secondary", this.views.imageButtonMore,
          this.settings.useAnimation);
    if (!"tabSwitcher".equals(panelName))
      this.hideFloatingPanel("tabSwitcher", this.views.relativeLayoutTabsButtonContainer,
          this.settings.useAnimation);
    if (!"search".equals(panelName))
      this.hideFloatingPanel("search", this.views.linearLayoutAddress,
          this.settings.useAnimation);
  }

  /**
   * Shows a panel after closing the others. Callouts point their tip at the anchor's horizontal
   * centre on screen: an anchor at x 400 that is 80 wide gives 440. The tip is on top when the
   * control bar is. The tab switcher's thumbnails are rebuilt first, and the search panel is
   * cleared, focused and given the soft keyboard.
   */
  public void showFloatingPanel(String name, View parent, boolean useAnimation) {

    Helper.log("show " + name);

    this.hideAllOtherFloatingPanels(name);
    View layout = this.views.floatingMap.get(name);

    if ("tabSwitcher".equals(name)) {
      this.refreshTabSwitcher(true);
      int[] location = new int[2];
      parent.getLocationOnScreen(location);
      location[0] += parent.getWidth() / 2;

      this.views.calloutTabSwitcher.setTipOnTop(this.settings.controlBarOnTop);
      this.views.calloutTabSwitcher.calculateTipLocalX(location[0]);
    } else if ("secondary".equals(name)) {
      int[] location = new int[2];
      parent.getLocationOnScreen(location);
      location[0] += parent.getWidth() / 2;

      this.views.calloutSecondary.setTipOnTop(this.settings.controlBarOnTop);
      this.views.calloutSecondary.calculateTipLocalX(location[0]);
    }

    if (useAnimation) {
      if ("tabSwitcher".equals(name)) {
        Animation anim = Helper.getCalloutPopAnimation(this.views.calloutTabSwitcher);
        this.views.calloutTabSwitcher.startAnimation(anim);
      } else if ("secondary".equals(name)) {
        Animation anim = Helper.getCalloutPopAnimation(this.views.calloutSecondary);
        this.views.calloutSecondary.startAnimation(anim);
      }
    }

    layout.setVisibility(View.VISIBLE);
    this.onFloatingPanelVisibilityChanged();

    if ("search".equals(name)) {
      this.views.editTextSearch.setText("");
      this.views.editTextSearch.requestFocus();
      InputMethodManager mgr = (InputMethodManager) this.context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      mgr.showSoftInputFromInputMethod(this.views.editTextSearch.getWindowToken(),
          InputMethodManager.SHOW_FORCED);
      mgr.showSoftInput(this.views.editTextSearch, 0);
    }
  }

  /**
   * Returns false when the panel is already hidden. With animation, the tab switcher (when given a
   * parent) and the secondary panel only start a collapse and return true;
   * collapseAnimationListener sets them GONE later. Every other case hides at once, and hiding the
   * search panel also hides the keyboard.
   */
  public boolean hideFloatingPanel(String name, View parent,
      boolean useAnimation) {
    if (!this.isFloatingPanelVisible(name))
      return false;
    View layout = this.views.floatingMap.get(name);
    if (useAnimation) {
      if (layout == this.views.calloutTabSwitcher && parent != null) {
        Animation anim = Helper.getCalloutCollapseAnimation(this.views.calloutTabSwitcher);
        anim.setAnimationListener(this.collapseAnimationListener);

        this.views.calloutTabSwitcher.setAnimation(anim);
        anim.start();
        ((View) this.views.calloutTabSwitcher.getParent()).invalidate();
        return true;
      } else if (layout == this.views.calloutSecondary) {
        Animation anim = Helper.getCalloutCollapseAnimation(this.views.calloutSecondary);
        anim.setAnimationListener(this.collapseAnimationListener);

        this.views.calloutSecondary.setAnimation(anim);
        anim.start();
        ((View) this.views.calloutSecondary.getParent()).invalidate();
        return true;

      }
    }

    layout.setVisibility(View.GONE);
    this.views.relativeLayoutMain.invalidate();
    this.onFloatingPanelVisibilityChanged();

    if (name.equals("search")) {
      InputMethodManager inputManager = (InputMethodManager) this.context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(this.views.editTextSearch.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);

    }

    return true;

  }

  public boolean isFloatingPanelVisible(String panelName) {
    View layout = this.views.floatingMap.get(panelName);
    return layout.getVisibility() == View.VISIBLE;
  }

  /**
   * Keeps the tabs and more buttons showing their pressed images while their panels are open.
   */
  private void onFloatingPanelVisibilityChanged() {
    if (this.isFloatingPanelVisible("tabSwitcher")) {

      this.views.imageButtonTabs.setImageDrawable(this.views.getDrawable(this.views.imageButtonTabs, "pressed"));

    } else {
      this.views.imageButtonTabs.setImageDrawable(this.views.getDrawable(this.views.imageButtonTabs, "normal"));
    }

    if (this.isFloatingPanelVisible("secondary")) {
      this.views.imageButtonMore.setImageDrawable(this.views.getDrawable(this.views.imageButtonMore, "pressed"));
    } else {
      this.views.imageButtonMore.setImageDrawable(this.views.getDrawable(this.views.imageButtonMore, "normal"));
    }
  }

  /**
   * Shows only the fullscreen button that switches away from the current state.
   */
  public void onFullscreenChanged() {
    if (Helper.getFullScreen()) {
      this.views.imageButtonFullscreen.setVisibility(View.GONE);
      this.views.imageButtonWindowed.setVisibility(View.VISIBLE);
    } else {
      this.views.imageButtonFullscreen.setVisibility(View.VISIBLE);
      this.views.imageButtonWindowed.setVisibility(View.GONE);
    }
  }

  /**
   * A new adapter rebuilds every thumbnail. This happens only when forced or while the switcher is
   * showing, and any failure is ignored.
   */
  private void refreshTabSwitcher(boolean redrawFlag) {
    try {
      if (redrawFlag || this.isFloatingPanelVisible("tabSwitcher")) {
        this.views.gridViewTabSwitcher.setAdapter(new ImageAdapter(this.context));
      }
    } catch (Exception e) {
    }
  }

  /**
   * Builds every tile in its constructor: one per entry, in bvList order, followed by a tile that
   * opens a new tab. getView ignores convertView and returns these prebuilt views, so showing any
   * change requires a new adapter.
   */
  class ImageAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<RelativeLayout> tabs = new ArrayList<RelativeLayout>();

    public ImageAdapter(Context c1) {
      this.mContext = c1;

      for (int i = 0; i < C.this.model.bvList.size(); i++) {

        RelativeLayout relative = new RelativeLayout(this.mContext);

        LinearLayout linear = new LinearLayout(this.mContext);

        ImageView imageView = new ImageView(this.mContext);
        imageView
            .setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        MyWebView webView = C.this.model.bvList.get(i).getVisibleWebView2();
        final int bvIndex = i;

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (webView != null) {
          // Thumbnails are 180 × 120 screenshots of each entry's visible web view with a 1-pixel
          // gray border. The visible entry passes a fully transparent colour; the others pass
          // black at alpha 50 of 255. Entries without a picture show the loading image centred.
          Bitmap bmp = Helper.createScreenshot(webView, 180, 120,
              0);
          if (bmp != null) {
            Bitmap bmp2 = Helper.createBorderedBitmap(
                bmp,
                1,
                R.color.gray,
                i == C.this.model.getVisibleBvIndex() ? Color.argb(0, 0, 0, 0) : Color.argb(50, 0, 0, 0));

            bmp2.setDensity(DisplayMetrics.DENSITY_HIGH);
            imageView.setImageBitmap(bmp2);
          } else {
            imageView.setImageResource(R.drawable.f_loading);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
          }
        } else {
          imageView.setImageResource(R.drawable.f_loading);
          imageView.setScaleType(ImageView.ScaleType.CENTER);
        }

        linear.addView(imageView);
        // Touch down switches to this entry, closes the switcher and detaches the adapter. bvIndex
        // is captured when the adapter is built, so the adapter must be rebuilt after entries
        // change.
        imageView.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              C.this.model.setVisibleBvIndex(bvIndex);
              C.this.hideFloatingPanel("tabSwitcher",
                  C.this.views.imageButtonTabs,
                  C.this.settings.useAnimation);
              C.this.views.gridViewTabSwitcher
                  .setAdapter(null);
            }

            return true;
          }
        });

        relative.addView(linear);
        RelativeLayout.LayoutParams lpLinear = (RelativeLayout.LayoutParams) linear
            .getLayoutParams();
        lpLinear.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lpLinear.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        linear.setLayoutParams(lpLinear);

        // Close buttons appear only when more than one entry exists. They are 60 × dpi/240 px (60
        // px at 240 dpi) and sit in the tile's top-right corner.
        if (C.this.model.bvList.size() > 1) {
          final ImageView imageViewClose = new ImageView(this.mContext);

          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
              Helper.densityDpi * 60 / 240,
              Helper.densityDpi * 60 / 240);
          lp.alignWithParent = true;
          lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          imageViewClose.setLayoutParams(lp);

          imageViewClose
              .setImageResource(R.drawable.b_stop);
          imageViewClose.setClickable(true);

          imageViewClose.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
              // Release or cancel removes the captured entry and rebuilds the switcher, so the
              // remaining tiles get fresh indices.
              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageViewClose.setImageResource(R.drawable.b_stop_pressed);
              } else if (event.getAction() == MotionEvent.ACTION_UP
                  || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageViewClose
                    .setImageResource(R.drawable.b_stop);

                C.this.model.removeBvIndex(bvIndex);
                C.this.refreshTabSwitcher(true);
              } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Dragging outside the button only restores its normal image.
                if (event.getX() < 0
                    || event.getX() > imageViewClose
                        .getWidth() || event.getY() < 0
                    || event.getY() > imageViewClose
                        .getHeight())
                  imageViewClose
                      .setImageResource(R.drawable.b_stop);
              }
              return true;
            }
          });

          relative.addView(imageViewClose);
        }

        this.tabs.add(relative);
      }

      RelativeLayout relative = new RelativeLayout(this.mContext);

      // Only the new-tab tile gets an explicit size: 180 × 120, scaled by dpi/240.
      relative.setLayoutParams(new AbsListView.LayoutParams(Helper.densityDpi * 180 / 240,
          Helper.densityDpi * 120 / 240));

      ImageView imageViewNew = new ImageView(this.mContext);
      imageViewNew.setImageResource(R.drawable.f_new);
      imageViewNew.setScaleType(ImageView.ScaleType.CENTER);
      relative.addView(imageViewNew);

      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageViewNew
          .getLayoutParams();
      lp.alignWithParent = true;
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      imageViewNew.setLayoutParams(lp);

      imageViewNew.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

          // Release closes the switcher, detaches the adapter and opens a new visible tab with the
          // homepage.
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            imageViewNew.setImageResource(R.drawable.f_new_pressed);
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            imageViewNew.setImageResource(R.drawable.f_new);
            C.this.hideFloatingPanel("tabSwitcher",
                C.this.views.imageButtonTabs,
                C.this.settings.useAnimation);
            C.this.views.gridViewTabSwitcher.setAdapter(null);
            C.this.addNewTabAndRequestHome(true);
          } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getX() < 0
                || event.getX() > imageViewNew
                    .getWidth() || event.getY() < 0
                || event.getY() > imageViewNew
                    .getHeight())
              imageViewNew
                  .setImageResource(R.drawable.f_new);
          }
          return true;
        }
      });

      this.tabs.add(relative);
    }

    @Override
    public int getCount() {
      return this.tabs.size();
    }

    @Override
    public Object getItem(int position) {
      return this.tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return this.tabs.get(position);
    }

  }

  /**
   * Applies fixed defaults and the user's page settings to one web view. applySettings calls it
   * for every web view after settings change.
   */
  public void applyWebViewSettings(MyWebView webView) {
    WebSettings w = webView.getSettings();

    w.setJavaScriptEnabled(true);

    w.setPluginsEnabled(true);

    w.setSavePassword(true);
    w.setAllowFileAccess(true);

    w.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    w.setSaveFormData(true);

    w.setLoadsImagesAutomatically(this.settings.pageLoadImages);
    w.setGeolocationEnabled(this.settings.pageLocationAware);
    w.setJavaScriptCanOpenWindowsAutomatically(true);

    w.setSupportMultipleWindows(true);

    w.setMinimumFontSize(8);
    w.setMinimumLogicalFontSize(8);

    w.setDefaultFontSize(16);
    w.setDefaultFixedFontSize(13);

    w.setNavDump(false);

    // The text-size setting is upper-cased into an enum name, so "larger" becomes LARGER. An
    // unknown name throws, the exception is ignored, and the size stays unchanged.
    try {
      w.setTextSize(WebSettings.TextSize.valueOf(this.settings.pageTextSize
          .toUpperCase()));
    } catch (Exception ex) {
    }

    w.setLightTouchEnabled(false);

    w.setNeedInitialFocus(false);

    w.setDatabaseEnabled(true);
    try {
      // looked up by reflection since it is missing on older API levels
      Method setDomStorageEnabledMethod = WebSettings.class
          .getMethod("setDomStorageEnabled", boolean.class);
      setDomStorageEnabledMethod.invoke(w, true);
    } catch (Exception ex) {
    }

    // Database and geolocation storage use private app directories.
    w.setDatabasePath(this.context.getDir("databases", Context.MODE_PRIVATE).getPath());
    w.setGeolocationDatabasePath(this.context.getDir("geolocation", Context.MODE_PRIVATE)
        .getPath());

    webView.setKeepScreenOn(this.settings.screenAlwaysOn);

    // Unless the zoom is "overview", the stored scale becomes a percentage: "1.5" gives 150. A
    // value that is not a number throws NumberFormatException here.
    if (!this.settings.pageZoom.equals("overview")) {
      float initialZoomScale = Float.parseFloat(this.settings.pageZoom);
      int scaleInPercent = (int) (100.0f * initialZoomScale);
      webView.setInitialScale(scaleInPercent);
    }

    // "normal" switches the algorithm to NORMAL, "fitPossible" sets NARROW_COLUMNS again, and any
    // other value keeps NARROW_COLUMNS from above.
    if (this.settings.pageLayout.equals("normal")) {
      webView.getSettings().setLayoutAlgorithm(
          WebSettings.LayoutAlgorithm.NORMAL);
    } else if (this.settings.pageLayout
        .equals("forceFit")) {
      // forceFit keeps the layout algorithm set above
    } else if (this.settings.pageLayout
        .equals("fitPossible")) {
      webView.getSettings().setLayoutAlgorithm(
          WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    // The wide viewport is used only for the "wide" setting.
    if (this.settings.pageViewport.equals("wide"))
      webView.getSettings().setUseWideViewPort(true);
    else
      webView.getSettings().setUseWideViewPort(false);

    specialUserAgentFix(webView, "");

    this.trySetPluginState(webView,
        this.settings.pagePluginState);

    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    webView.setMapTrackballToArrowKeys(false);

  }

  /**
   * Maps the pageUserAgent setting to one of Helper's user-agent strings. Any other value passes
   * null, giving the default agent. The resulting string is copied into Helper.userAgentString.
   */
  private void specialUserAgentFix(WebView webView, String url) {

    if (this.settings.pageUserAgent.equals("iPhone"))
      webView.getSettings().setUserAgentString(Helper.IPHONE_USERAGENT);
    else if (this.settings.pageUserAgent
        .equals("computer"))
      webView.getSettings().setUserAgentString(Helper.DESKTOP_USERAGENT);
    else if (this.settings.pageUserAgent.equals("iPad"))
      webView.getSettings().setUserAgentString(Helper.IPAD_USERAGENT);
    else if (this.settings.pageUserAgent
        .equals("android 1.6"))
      webView.getSettings().setUserAgentString(Helper.ANDROID_1_6_USERAGENT);
    else
      // default
      webView.getSettings().setUserAgentString(null);

    Helper.userAgentString = webView.getSettings().getUserAgentString();
  }

  public void applyTheme(String themeFolder) {
    this.views.applyTheme(themeFolder);
  }

  /**
   * Sets the plugin state through reflection when WebSettings$PluginState exists: "on demand" maps
   * to ON_DEMAND, "on" to ON, and anything else to OFF. Helper.flashOK records whether the call
   * succeeded; any failure, such as the class being missing, sets it to false.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void trySetPluginState(WebView webView, String value) {
    WebSettings w = webView.getSettings();
    try {
      Class<WebSettings> webSettingsCls = WebSettings.class;
      Class<?> pluginStateEnum = Class
          .forName("android.webkit.WebSettings$PluginState");
      Method setPluginStateMethod = webSettingsCls.getMethod(
          "setPluginState", pluginStateEnum);

      String stateName;
      if (value.equals("on demand"))
        stateName = "ON_DEMAND";
      else if (value.equals("on"))
        stateName = "ON";
      else
        stateName = "OFF";
      // go from string to enum value
      Enum pluginState = Enum.valueOf((Class<Enum>) pluginStateEnum,
          stateName);
      // call the method
      setPluginStateMethod.invoke(w, pluginState);
      Helper.flashOK = true;
    } catch (Exception e) { // ignore exceptions
      Helper.flashOK = false;
    }
  }

  /**
   * Rebuilds the chrome from the settings. It clears the top, address, control and bottom
   * containers, then adds back the tab stub, address bar and control buttons in order. It places
   * the control bar on top or bottom, re-anchors the floating views, sets the top background and
   * finally shows the bar.
   */
  public void applyLayout() {

    this.views.linearLayoutTopStubSolid.removeAllViews();
    this.views.linearLayoutAddress.removeAllViews();
    this.views.linearLayoutControl.removeAllViews();
    this.views.linearLayoutBottomStub.removeAllViews();
    this.views.linearLayoutSearch.setVisibility(View.GONE);

    // The control bar is detached from whichever stub held it, so it can be added to either one.
    if (this.views.linearLayoutControl.getParent() != null)
      ((ViewGroup) this.views.linearLayoutControl.getParent()).removeView(this.views.linearLayoutControl);

    if (this.settings.showTabs) {
      this.views.linearLayoutTopStubSolid.addView(this.views.linearLayoutTabStub);
    }

    if (this.settings.showAddressBar) {
      this.views.linearLayoutTopStubSolid.addView(this.views.linearLayoutAddress);
      this.views.linearLayoutAddress.addView(this.views.imageButtonMenuAddress);
      this.views.linearLayoutAddress.addView(this.views.imageButtonMenuAddressStared);
      this.views.linearLayoutAddress.addView(this.views.linearLayoutUrlCombo);

      // With tabs showing, the address bar drops its favicon and addressText is forced to "URL".
      if (this.settings.showTabs) {
        this.views.imageViewFavicon.setVisibility(View.GONE);
        this.settings.addressText = "URL";
      } else {
        this.views.imageViewFavicon.setVisibility(View.VISIBLE);
      }

      this.views.imageButtonStar.setVisibility(View.GONE);
      this.views.linearLayoutAddress.addView(this.views.imageButtonFullscreen);
      this.views.linearLayoutAddress.addView(this.views.imageButtonWindowed);

      ViewGroup.LayoutParams lp = this.views.linearLayoutAddress.getLayoutParams();
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      this.views.linearLayoutAddress.setLayoutParams(lp);

      this.views.linearLayoutAddress.setBackgroundDrawable(this.views.getNamedDrawable("bk_address"));
      this.views.linearLayoutAddress.setPadding(this.views.getPadding("address_left"),
          this.views.getPadding("address_top"),
          this.views.getPadding("address_right"),
          this.views.getPadding("address_bottom"));

      this.views.linearLayoutUrlCombo.setBackgroundDrawable(this.views.getNamedDrawable("bk_url_combo"));
      this.views.linearLayoutUrlCombo.setPadding(0, 0, 0, 0);

    }
    // Without an address bar, the menu buttons move into the control bar and the address layout
    // collapses to height 0.
    if (!this.settings.showAddressBar) {
      this.views.linearLayoutControl.addView(this.views.imageButtonMenu);
      this.views.linearLayoutControl.addView(this.views.imageButtonMenuStared);
      ViewGroup.LayoutParams lp = this.views.linearLayoutAddress.getLayoutParams();
      lp.height = 0;
      this.views.linearLayoutAddress.setLayoutParams(lp);
    }

    // The bookmarks button is added only when the homepage is longer than 3 characters.
    if (this.settings.homepageUrl != null && this.settings.homepageUrl.length() > 3) {
      this.views.linearLayoutControl.addView(this.views.imageButtonBookmarksMain);
    }
    this.views.linearLayoutControl.addView(this.views.imageButtonHome);
    this.views.linearLayoutControl.addView(this.views.imageButtonStop);
    this.views.linearLayoutControl.addView(this.views.imageButtonReload);
    this.views.linearLayoutControl.addView(this.views.linearLayoutBackForward);
    // The tabs button is left out only when the control bar is on top and tabs are shown.
    if (!this.settings.controlBarOnTop || !this.settings.showTabs)
      this.views.linearLayoutControl.addView(this.views.relativeLayoutTabsButtonContainer);
    this.views.linearLayoutControl.addView(this.views.imageButtonMore);
    this.views.linearLayoutControl.setPadding(this.views.getPadding("control_left"),
        this.views.getPadding("control_top"),
        this.views.getPadding("control_right"),
        this.views.getPadding("control_bottom"));

    if (this.settings.controlBarOnTop) {
      this.views.linearLayoutTopStubSolid.addView(this.views.linearLayoutControl);
      this.views.linearLayoutControl
          .setBackgroundDrawable(this.views.getNamedDrawable("bk_control_top"));
      this.views.linearLayoutControl.setPadding(this.views.getPadding("control_left"),
          this.views.getPadding("control_top"),
          this.views.getPadding("control_right"),
          this.views.getPadding("control_bottom"));

      // Each floating view gets new layout params that copy its size and margins and add a single
      // BELOW rule, instead of adding the rule to its old params. This way an ABOVE rule from a
      // bottom placement does not linger.
      for (int i = this.views.viewsRelativeToControl.size() - 1; i >= 0; i--) {
        View view = this.views.viewsRelativeToControl.get(i);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
            .getLayoutParams();
        RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(
            lp.width, lp.height);
        lpNew.bottomMargin = lp.bottomMargin;
        lpNew.leftMargin = lp.leftMargin;
        lpNew.rightMargin = lp.rightMargin;
        lpNew.topMargin = lp.topMargin;
        lpNew.addRule(RelativeLayout.BELOW,
            this.views.linearLayoutTopStubSolid.getId());
        view.setLayoutParams(lpNew);
      }

      this.views.calloutTabSwitcher.setTipOnTop(true);
      this.views.calloutSecondary.setTipOnTop(true);
    } else {
      this.views.linearLayoutControl
          .setBackgroundDrawable(this.views.getNamedDrawable("bk_control_bottom"));
      this.views.linearLayoutControl.setPadding(this.views.getPadding("control_left"),
          this.views.getPadding("control_top"),
          this.views.getPadding("control_right"),
          this.views.getPadding("control_bottom"));

      this.views.linearLayoutBottomStub.addView(this.views.linearLayoutControl);
      // Mirrors the top case, anchoring each view ABOVE the bottom stub with new params.
      for (int i = this.views.viewsRelativeToControl.size() - 1; i >= 0; i--) {
        View view = this.views.viewsRelativeToControl.get(i);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
            .getLayoutParams();
        RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(
            lp.width, lp.height);
        lpNew.bottomMargin = lp.bottomMargin;
        lpNew.leftMargin = lp.leftMargin;
        lpNew.rightMargin = lp.rightMargin;
        lpNew.topMargin = lp.topMargin;
        lpNew.addRule(RelativeLayout.ABOVE,
            this.views.linearLayoutBottomStub.getId());
        view.setLayoutParams(lpNew);
      }

      this.views.calloutTabSwitcher.setTipOnTop(false);
      this.views.calloutSecondary.setTipOnTop(false);
    }

    // The top stub loses its background only when nothing is shown in it.
    if (!this.settings.showAddressBar && !this.settings.showTabs && !this.settings.controlBarOnTop) {
      this.views.linearLayoutTopStubSolid.setBackgroundDrawable(null);
    } else {
      this.views.linearLayoutTopStubSolid.setBackgroundDrawable(this.views.getNamedDrawable("bk_top_stub_solid"));
      this.views.linearLayoutTopStubSolid.setPadding(0, 0, 0, 0);
    }

    this.showControl();
    this.handleAutoHideTab();
  }

  void handleAutoHideTab() {
  }

  void applySettings() {
    this.applySettings(true);
  }

  /**
   * Applies the orientation ("auto" unlocked, "portrait" or "landscape" fixed), fullscreen, web
   * view settings for every web view of every entry, and the layout. Passing save as false skips
   * writing the settings.
   */
  void applySettings(boolean save) {
    if (this.settings.screenOrientation.equals("auto")) {
      ((Activity) this.context)
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    } else if (this.settings.screenOrientation.equals("portrait")) {
      ((Activity) this.context)
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (this.settings.screenOrientation.equals("landscape")) {
      ((Activity) this.context)
          .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    Helper.setFullScreen(this.settings.screenFull);
    for (int i = this.model.bvList.size() - 1; i >= 0; i--) {
      BV bv = this.model.bvList.get(i);
      if (bv != null) {
        for (int j = bv.webViewList.size() - 1; j >= 0; j--) {
          this.applyWebViewSettings(bv.webViewList.get(j));
        }
      }
    }
    this.applyLayout();
    if (save) {
      this.settings.saveAll();
    }
  }

  /**
   * Refreshes every entry whose visible web view has a URL that parses to "4". Fresh content from
   * CommandHelper is escaped and replaces the first div's inner HTML through a javascript: URL.
   * Unlike updateContent, hidden entries are updated at once.
   */
  public void updateDownloadingTabs() {
    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      if (bv != null) {
        MyWebView w = bv.getVisibleWebView2();
        if (w != null
            && w.getUrl() != null
            && "4".equals(Helper.parseArgs(w.getUrl()))) {
          String content = CommandHelper
              .updateDownloadContent(this.context);
          content = escapeJavaScriptString(content);

          w.loadUrl("javascript: document.getElementsByTagName('div')[0].innerHTML = '"
              + content + "';");
        }
      }
    }

  }

  private static String escapeJavaScriptString(String value) {
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '\\':
          sb.append("\\\\");
          break;
        case '\'':
          sb.append("\\'");
          break;
        case '"':
          sb.append("\\\"");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        default:
          if (ch < 0x20 || ch == '%' || ch == (char) 0x2028 || ch == (char) 0x2029) {
            sb.append(String.format("\\u%04x", (int) ch));
          } else {
            sb.append(ch);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Pushes new content to every entry whose visible web view shows command page commandCode; a
   * commandCode of 3 matches URLs whose parsed argument is "3". The visible entry gets the content
   * at once in its #content element, and hidden entries keep it in scriptOnVisible.
   */
  public void updateContent(int commandCode, String content) {

    content = escapeJavaScriptString(content);

    for (int j = this.model.bvList.size() - 1; j >= 0; j--) {
      BV bv = this.model.bvList.get(j);
      if (bv != null) {
        MyWebView w = bv.getVisibleWebView2();
        if (w != null
            && w.getUrl() != null
            && ("" + commandCode).equals(Helper.parseArgs(w.getUrl()))) {

          if (w == this.model.getVisibleWebView()) {
            w.loadUrl("javascript: document.getElementById('content').innerHTML = '"
                + content + "';");
          } else {
            // hookVisibleBv wraps this into the script once the tab becomes visible
            w.scriptOnVisible = content;
          }
        }
      }
    }
  }

  /**
   * Adds tab items just before the add button, at child count − 2. Inserting the right edge, then
   * the title layout, then the icon at the same index leaves them in icon, layout, right order,
   * which matches the 3i+1 to 3i+3 accessors.
   */
  private void addTabBarItems(int newTabCount) {
    for (int i = 0; i < newTabCount; i++) {
      int lastChild = this.views.linearLayoutTab.getChildCount() - 2;

      ImageView ivRight = new ImageButton(this.context);
      ivRight.setId(Helper.getNextId());

      ivRight.setBackgroundDrawable(null);
      ivRight.setImageResource(R.drawable.t_right);

      ivRight.setPadding(0, 0, 0, 0);

      ivRight.setOnTouchListener(this.onTouch);

      this.views.linearLayoutTab.addView(ivRight, lastChild);

      MyLinearLayout linear = new MyLinearLayout(this.context);
      linear.setId(Helper.getNextId());

      linear.setOnTouchListener(this.onTouch);

      linear.setBackgroundResource(R.drawable.t_middle_s);
      this.views.linearLayoutTab.addView(linear, lastChild);
      LinearLayout.LayoutParams lpMain = (LinearLayout.LayoutParams) linear.getLayoutParams();
      // The width is textViewTabWidth scaled by dpi/240, so it stays 160 px at 240 dpi.
      lpMain.width = this.textViewTabWidth * Helper.densityDpi / 240;
      lpMain.gravity = Gravity.CENTER_VERTICAL;
      linear.setGravity(Gravity.CENTER_VERTICAL);
      linear.setLayoutParams(lpMain);

      TextView tvTitle = new TextView(this.context);
      linear.addView(tvTitle);

      // A placeholder title numbered by the current bvList size. onProgressChanged replaces it
      // with the page title.
      tvTitle.setText("tab " + this.model.bvList.size());
      tvTitle.setId(Helper.getNextId());
      tvTitle.setGravity(Gravity.CENTER_VERTICAL);
      tvTitle.setPadding(6, 0, 0, 0);
      tvTitle.setHorizontallyScrolling(true);
      tvTitle.setTextColor(Color.parseColor("#ffffff"));

      // Taps on the title and on the icon both go to onTabClick, which finds the tab through the
      // view or its parent.
      tvTitle.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {

          final int[] location = new int[2];
          view.getLocationInWindow(location);
          C.this.onTabClick(view, location[0] + view.getWidth() / 2);
        }
      });

      tvTitle.setOnTouchListener(this.onTouch);
      LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) tvTitle
          .getLayoutParams();
      // A weight of 1 lets the title take the space left beside the progress text.
      lpTitle.weight = 1;
      tvTitle.setLayoutParams(lpTitle);

      TextView tvProgress = new TextView(this.context);
      linear.addView(tvProgress);

      tvProgress.setText("100%");
      tvProgress.setId(Helper.getNextId());
      tvProgress.setGravity(Gravity.CENTER_VERTICAL);
      tvProgress.setBackgroundDrawable(null);
      tvProgress.setPadding(2, 0, 0, 0);
      tvProgress.setTextColor(Color.parseColor("#ffffff"));
      LinearLayout.LayoutParams lpProgress = (LinearLayout.LayoutParams) tvProgress
          .getLayoutParams();
      tvProgress.setLayoutParams(lpProgress);
      tvProgress.setOnTouchListener(this.onTouch);

      ImageView ivIcon = new ImageButton(this.context);
      ivIcon.setId(Helper.getNextId());
      ivIcon.setImageDrawable(this.views.getNamedDrawable("t_favicon"));

      ivIcon.setBackgroundResource(R.drawable.t_middle_s);

      ivIcon.setPadding(0, 0, 0, 0);

      ivIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          final int[] location = new int[2];
          view.getLocationInWindow(location);
          C.this.onTabClick(view, location[0] + view.getWidth() / 2);
        }
      });

      ivIcon.setOnTouchListener(this.onTouch);

      this.views.linearLayoutTab.addView(ivIcon, lastChild);
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivIcon
          .getLayoutParams();
      lp.gravity = Gravity.CENTER_VERTICAL;
      ivIcon.setLayoutParams(lp);

    }
  }

}
