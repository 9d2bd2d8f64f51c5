/*
 * Static entry points that build the browser's main screen and handle back-key and tab navigation.
 * initViews must run first, with activity already set: it creates the TabManager, places its pager
 * in the content frame, stores the layout's views in BrowserViews static fields and registers
 * their listeners. The other methods then act through BrowserSettings.tabManager and the
 * BrowserViews fields, so they depend on that setup.
 */
package app.mRelease;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import sui.mRelease.myViews.ContextView;
import sui.mRelease.myViews.MyEditText;
import sui.mRelease.myViews.MyLinearLayout;
import sui.mRelease.myViews.TabView;

public final class MainViews {

	/**
	 * Must be set before initViews, which reads directories, views and resources through it; from
	 * homeAsUpLayout onward the lookups use BrowserSettings.activity instead.
	 */
	public static Activity activity;

	static long lastBackPress=0;

	/**
	 * Picks the back-key action from the backButtonLongClick setting. Nothing happens while
	 * fullscreen content shows, "close tab" closes the current tab, and "exit" or any other value
	 * exits the app.
	 */
	public static void handleBackKey() {
		if(BrowserViews.isFullscreenShowing()){
			// nothing to do while fullscreen content is showing
		} else if("exit".equals(BrowserSettings.backButtonLongClick)){
			BrowserUtils.exitApp(true);
		}else if("close tab".equals(BrowserSettings.backButtonLongClick)){
			BrowserSettings.tabManager.closeTabAt(BrowserSettings.tabManager.getCurrentIndex());
		}else{
			BrowserUtils.exitApp(true);
		}
	}


	public static void initViews() {

		BrowserUtils.log("initializeViewsAndEvents");

		// getDir creates each directory if it is missing.
		BrowserSettings. appCachePath =activity.getDir("appcache", Context.MODE_PRIVATE).getPath();
		BrowserSettings. databasePath =activity.getDir("databases", Context.MODE_PRIVATE).getPath();
		BrowserSettings. geolocationDatabasePath =activity.getDir("geolocation", Context.MODE_PRIVATE).getPath();

		
		
		// The manager has to exist before the view lookups so that its pager can be added to the
		// content frame below; BrowserUtils.tabs holds the same instance.
		BrowserSettings. tabManager=new TabManager(activity);

		BrowserUtils.tabs=BrowserSettings. tabManager;

		BrowserViews.mainLayout=(LinearLayout) activity.findViewById(R.id.LinearLayoutMain);

		BrowserViews.barsLayout =(MyLinearLayout) activity.findViewById(R.id.LinearLayoutBars);
		BrowserViews.barFrame=(FrameLayout) activity.findViewById(R.id.frameLayoutBar);


		BrowserViews.barsLayout.addSwipeListener(new ViewEventListener());

		// The root is mainLayout's direct parent, so the layout must nest LinearLayoutMain
		// directly in a FrameLayout or this cast fails.
		FrameLayout baseLayout=(FrameLayout) BrowserViews.mainLayout.getParent();
		BrowserViews.rootLayout=baseLayout;
		
		// If the root's own parent is a FrameLayout, it is painted black; otherwise a layout
		// listener keeps the action bar visibility flag up to date.
		if(baseLayout.getParent()!=null && baseLayout.getParent() instanceof FrameLayout){
			((FrameLayout) baseLayout.getParent()).setBackgroundColor(Color.BLACK);
		}else{
			baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ActionBarVisibilityListener(baseLayout));
		}



		BrowserViews.orientationLayout=(RelativeLayout) activity.findViewById(R.id.relativeLayoutOrientation);

		((RadioGroup) activity.findViewById(R.id.radioGroupOrientation))
		.setOnCheckedChangeListener(new OrientationRadioListener());

		BrowserViews.customViewContainer=(FrameLayout) activity.findViewById(R.id.frameLayoutCustom); 
		BrowserViews.geolocationStub=(ViewStub) activity.findViewById(R.id.ViewStubGeolocation); 
		BrowserViews.contentFrame=(FrameLayout) activity.findViewById(R.id.FrameLayoutContent); 
		
		// Index 0 puts the pager first among the frame's children, so it is drawn beneath the
		// others.
		BrowserViews.contentFrame.addView(BrowserSettings. tabManager.getPager(),0);

		// No tab exists yet, so a negative position only hides the pager and leaves the pager
		// position unchanged.
		BrowserSettings. tabManager.selectTab(-1);
		BrowserSettings. pageTouchHandler=new PageTouchHandler(activity,BrowserSettings. tabManager);
		BrowserSettings. pageTouchHandler.addListener(new BrowserNavigationListener());

		// Registered after selectTab(-1), so this observer misses that first onCurrentTabChanged
		// call.
		BrowserSettings. tabManager.addListener(new MainTabObserver());

		// With useWallpaper on, the system wallpaper becomes the main layout's background.
		if(BrowserSettings. useWallpaper){
			Drawable background = activity.getWallpaper();
			BrowserViews.mainLayout.setBackgroundDrawable(background);
		}


		BrowserViews.maskView=activity.findViewById(R.id.ViewMask);
		BrowserViews.maskView.setOnTouchListener(new BarTouchListener());

		
		BrowserViews.progressBar=(ProgressBar) activity.findViewById(R.id.ProgressBar);
		BrowserViews.tabView=(TabView) activity.findViewById(R.id.TabView);

		BrowserViews.controlBar=(MyLinearLayout) activity.findViewById(R.id.LinearLayoutAction);
		BrowserViews.controlBarContent=(LinearLayout) activity.findViewById(R.id.linearLayoutActionContent);
		
		// The tile is set to repeat on both axes before it is handed to the tab strip as its
		// background.
		BitmapDrawable background = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg_tile);
		background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		// Sizes are scaled from a 320 dpi baseline with integer division: at 480 dpi tabWidth is
		// 450*480/320 = 675 px, and at 213 dpi each margin is 2130/320, truncated to 6 px.
		int tabWidth=450*BrowserSettings.displayMetrics.densityDpi/320;
		int rightMargin=10*BrowserSettings.displayMetrics.densityDpi/320;
		int leftMargin=10*BrowserSettings.displayMetrics.densityDpi/320;
		int flatHeight=72*BrowserSettings.displayMetrics.densityDpi/320;
		
		
		activity.getResources().getDrawable(R.drawable.t_icon_highlighter);
		
		BrowserViews.tabView.init(background,0.6f,tabWidth,ThemeResources.tabBitmap,ThemeResources.tabHighlightedBitmap,ThemeResources.defaultFaviconIcon,rightMargin,leftMargin,flatHeight,ThemeResources.newTabIcon,ThemeResources.fillerIcon,ThemeResources.closeIcon);

		BrowserViews.tabView.addListener(new TabBarListener());

		BrowserViews.contextView =(ContextView) activity.findViewById(R.id.contextView);
		BrowserViews.contextView.addListener(new MenuActionListener());


		BrowserViews.homeAsUpLayout=(RelativeLayout)BrowserSettings.activity.findViewById(R.id.relativeLayoutActionHomeAsUp);
		BrowserViews.tabsButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionTabs);
		BrowserViews.indicatorView=(ImageView)BrowserSettings.activity.findViewById(R.id.ivIndicator);
		
		
		BrowserViews.tabCountView=(TextView)BrowserSettings.activity.findViewById(R.id.textViewTabCount);

		BrowserViews.searchEditText=(MyEditText)BrowserSettings.activity.findViewById(R.id.etActionUrl);
		BrowserViews.actionButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionRSG);
		BrowserViews.backButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionBack);
		BrowserViews.homeButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionHome);
		BrowserViews.forwardButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionForward);
		BrowserViews.menuButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionToggle);
		BrowserViews.rotationButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionRotation);
		BrowserViews.pageOptionsButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionAbout);
		BrowserViews.overflowButton=(ImageButton)BrowserSettings.activity.findViewById(R.id.ibActionOverflow);

		ThemeResources.applyThemeDrawables();
	}

	/**
	 * With floating menu 1 open, the app exits with exitApp(false). Otherwise, when
	 * allowExitOnLastTab is set and dismissTopUi closes something, that is the whole action. In
	 * the remaining cases the current tab goes back or is closed, and the app exits when there is
	 * no current tab.
	 */
	public static void goBack(boolean allowExitOnLastTab) {
		
		if(BrowserViews.contextView.getFloatingMenuId()==1){
			BrowserUtils.exitApp(false);
		}else if(allowExitOnLastTab && dismissTopUi()){

		}else{
			TabController tab = BrowserSettings.tabManager.getCurrentTab();
			if(tab!=null){
				// A tab without an active page is closed; if it is the only tab, closeTabAt exits
				// the app instead.
				if(tab.hasActiveTab())
					tab.goBack();
				else
					BrowserSettings.tabManager.closeTab(tab);
			}else{			
				BrowserUtils.exitApp(true);
			}
		}
	}

	/**
	 * With top true, WebView jumps to the top or bottom of the page; with false it moves one page.
	 * Nothing happens when no tab has a web view.
	 */
	public static void scrollWebView(boolean pageUp, boolean top) {
		
		WebView currentWebView = BrowserSettings.tabManager.getCurrentWebView();
		if(currentWebView != null) {
			if(pageUp) {
				currentWebView.pageUp(top);
			} else {
				currentWebView.pageDown(top);
			}
		}
	}

	/**
	 * The guard avoids a modulo by zero. The index wraps around: with 3 tabs at index 2, (2+1)%3
	 * selects 0.
	 */
	public static void nextTab() {
		if(BrowserSettings.tabManager.getTabCount() > 0) {
			int tabIndex = (BrowserSettings.tabManager.getCurrentIndex() + 1) % (BrowserSettings.tabManager.getTabCount());
			BrowserSettings.tabManager.selectTab(tabIndex);
		}
	}


	/**
	 * Adding the count before the modulo keeps the index non-negative: from index 0 of 3 tabs,
	 * (0-1+3)%3 selects 2.
	 */
	public static void previousTab() {

		if(BrowserSettings.tabManager.getTabCount() > 0) {
			int tabIndex = (BrowserSettings.tabManager.getCurrentIndex() - 1 + BrowserSettings.tabManager.getTabCount()) % BrowserSettings.tabManager.getTabCount();
			BrowserSettings.tabManager.selectTab(tabIndex);
		}
	}

	/**
	 * Closes at most one layer per call, in this priority: fullscreen video, context menu,
	 * geolocation prompt, then a showing action bar. Returns true only if something was closed.
	 */
	public static boolean dismissTopUi() {
		boolean dismessedExistingMenu=false;
		if (BrowserViews.isAnyVideoShowing() ) {
			BrowserViews.hideAnyFullscreen();
			dismessedExistingMenu=true;
		}else if (BrowserViews.contextView.dismiss() ) {
			BrowserUtils.log("dismessedExistingMenu");
			dismessedExistingMenu=true;
		}else if(BrowserViews.geolocationPrompt !=null && BrowserViews.geolocationPrompt.isShown()){
			BrowserViews.geolocationPrompt.hide();
			dismessedExistingMenu=true;
		}else{
			ActionBar actionBar = BrowserSettings.activity.getActionBar();
			if (actionBar.isShowing()) {
				actionBar.hide();
				dismessedExistingMenu=true;
				BrowserUtils.log("hide bar");
			}
		}
		return dismessedExistingMenu;
	}

	/**
	 * Keeps BrowserSettings.downloadFile in step when a file is moved or deleted. Only a matching
	 * path is changed, a null newFilePath clears it, and oldFilePath must be non-null whenever a
	 * download file is set.
	 */
	static void updateFilePath(String oldFilePath, String newFilePath) {
		
		if(BrowserSettings. downloadFile != null && oldFilePath.equals(BrowserSettings. downloadFile.getPath())) {
			if(newFilePath == null) {
				BrowserSettings. downloadFile = null;
			} else {
				BrowserSettings. downloadFile = new File(newFilePath);
			}
		}
	}

}
