/*
 * Keeps a browser's stack of tab pagers and lays them out inside one FrameLayout. The tabs list
 * runs from back to forward, and the active tab is the last one before the first pager whose
 * current item is 1. openTab either replaces the stack at once or parks the new pager off screen
 * in tabLayer; handleRendered then moves it onto the stack after its parent. Most changes end in
 * scheduleUpdate, whose posted refreshLayout reorders container children, hides unused tabs,
 * pauses or resumes web views and tells TabListeners about the active web view. History entries
 * and a vanish swipe animation are shown in the same container.
 */
package app.mRelease;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

public class TabController {
	private Context context;
	
	private FrameLayout container;
	/**
	 * tabLayer holds a new tab parked off screen while it loads; overlayLayer holds the tab just
	 * behind the visible ones, parked the same way, on Jelly Bean and later.
	 */
	FrameLayout tabLayer, overlayLayer;
	private ListView historyList;

	/**
	 * Pagers ordered from back to forward; raw list, so every read casts to SplitViewPager.
	 */
	ArrayList tabs = new ArrayList();
	/**
	 * Bookmarks shown in historyList; addHistoryEntry puts an entry at index 0 while addHistory
	 * appends.
	 */
	ArrayList history = new ArrayList();
	/**
	 * Id of the pager the parked tab was opened from; 0 after openTab ran with no parent, and -1
	 * once handleRendered has placed a parked tab.
	 */
	private int pendingParentId = 0;
	/**
	 * Active web view as of the last refreshLayout.
	 */
	private ZoomWebView currentWebView = null;
	/**
	 * Pixels of a parked pager left on screen: the stack offset applies in overlayLayer, the front
	 * offset in tabLayer.
	 */
	int stackPaddingOffset = 1;
	int frontPaddingOffset = 1;
	/**
	 * Both are rebuilt by each refreshLayout. visibleTabs lists the pagers placed in container,
	 * topmost first; layoutTabs also gets the parked back tab, and every tab not in it is set
	 * GONE.
	 */
	private ArrayList visibleTabs = new ArrayList();
	private ArrayList layoutTabs = new ArrayList();
	ZoomWebView transportView = null;
	private View dimView;
	/**
	 * Last progress passed to setVanishProgress, in percent; animateSwipe starts from it.
	 */
	private int scrollOffset = 0;
	ArrayList listeners = new ArrayList();
	private static final Interpolator interpolator = new LinearInterpolator();
	
	public TabController(Context context) {
		this.context = context;
		this.container = new FrameLayout(context);

		// Child order sets drawing order: historyList at index 0 is lowest, then tabLayer,
		// overlayLayer and dimView on top. refreshLayout inserts tab pagers between historyList
		// and tabLayer and relies on historyList staying at index 0.
		historyList = new ListView(context);
		container.addView(historyList);
		historyList.setVisibility(View.GONE);
		historyList.setOnItemClickListener(new HistoryClickListener(this));
		tabLayer = new FrameLayout(context);
		container.addView(tabLayer);
		overlayLayer = new FrameLayout(context);
		container.addView(overlayLayer);
		this.overlayLayer.getViewTreeObserver().addOnGlobalLayoutListener(new PaddingLayoutListener(this));
		dimView = new View(context);
		dimView.setVisibility(View.GONE);
		container.addView(dimView);

		BrowserSettings.pageTouchHandler.addListener(new ModeChangeListener(this));
	}

	/**
	 * Creates a tab for a url, inline data or a WebView transport. With no parent the whole stack
	 * is released and replaced at once; with a parent the tab waits off screen in tabLayer and
	 * joins the stack in handleRendered.
	 */
	private void openTab(SplitViewPager parent, String url, String data, WebView.WebViewTransport transport)
	{
		// Null becomes empty so the startsWith and isEmpty checks below need no null guard.
		if (url == null) {
			url = "";
		}
		// Once blockedCount passes adLimit, ad blocking is switched off for later tabs and the
		// user is told.
		if (BrowserSettings.adBlocking && !BrowserSettings.premium && BrowserSettings.blockedCount > BrowserSettings.adLimit)
		{
			BrowserSettings.adBlocking = false;
			BrowserUtils.showToast(BrowserSettings.activity.getText(R.string.t_ad_blocking_exceeded_quota).toString());
		}
		// A URL or data string that handleSpecialUrl accepts opens no tab.
		if (BrowserUtils.handleSpecialUrl(url) || BrowserUtils.handleSpecialUrl(data))
		{
			return;
		}
		if (StartPageBuilder.isLocalPageUrl(url))
		{
			if (StartPageBuilder.parseCommandId(url) == 5)
			{
				// That one command, when its decoded parameter names an existing file, shows the
				// file menu at the last touch point and opens no tab; otherwise the local page
				// handler runs and a tab still opens.
				final File file = new File(URLDecoder.decode(StartPageBuilder.parseParams(url)));
				if (file.exists() && file.isFile())
				{
					BrowserUtils.showFileMenu(null, (int)BrowserSettings.pageTouchHandler.getLastX(), (int)BrowserSettings.pageTouchHandler.getLastY(), file, BrowserSettings.downloadFile);
					return;
				}
			}
			StartPageBuilder.handleUrl(url);
		}
		SplitViewPager tab = new SplitViewPager(context);
		tab.setId(BrowserUtils.nextId());
		ZoomWebView web = new ZoomWebView(BrowserSettings.activity);
		web.setId(BrowserUtils.nextId());
		ImageView shadow = new ImageView(context);
		shadow.setBackgroundResource(R.drawable.drop_shadow);
		tab.setViews(web, shadow);
		BrowserSettings.applySettingsTo(web);
		// Runs after applySettingsTo, so local and file pages get images and JavaScript even when
		// the settings turn them off.
		if (StartPageBuilder.isLocalPageUrl(url) || url.startsWith("file"))
		{
			WebSettings ws = web.getSettings();
			ws.setLoadsImagesAutomatically(true);
			ws.setJavaScriptEnabled(true);
		}
		if (!BrowserSettings.layerDisabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		WebViewListeners.attachWebViewListeners(web, this);
		web.addListener(new WebViewEventListener(this));
		// Precedence is transport, then a non-empty url, then HTML data; with none of them the tab
		// still opens, empty, after an error toast.
		if (transport != null)
		{
			transport.setWebView(web);
		}
		else if (!TextUtils.isEmpty(url))
		{
			web.loadUrl(url);
			BrowserUtils.updateUrlBar(web, url, true);
		}
		else if (!TextUtils.isEmpty(data))
		{
			web.loadData(data, "text/html", "UTF-8");
		}
		else
		{
			BrowserUtils.showErrorToast("no url, data, or transport!");
		}
		tab.setOnPageChangeListener(new TabPageChangeListener(this, tab));
		// Read later by handleRendered and the notify methods. Any earlier parked tab is released
		// just below, so only the newest parked tab can join the stack.
		pendingParentId = parent != null ? parent.getId() : 0;
		for (int i = tabLayer.getChildCount() - 1; i >= 0; i--)
		{
			SplitViewPager tmp = (SplitViewPager)tabLayer.getChildAt(i);
			tabLayer.removeViewAt(i);
			tmp.release();
		}
		// With no parent the stack is emptied and the new tab becomes its only entry right away.
		if (parent == null)
		{
			for (int i = tabs.size() - 1; i >= 0; i--)
			{
				SplitViewPager tmp = (SplitViewPager)tabs.get(i);
				tabs.remove(i);
				tmp.release();
			}
			tabs.add(tab);
			scheduleUpdate("load");
		}
		else
		{
			tabLayer.addView(tab);
			// Shifts the tab right and up by the size of contentFrame less the offset. For
			// 1080x1920 and an offset of 1 the padding is 1079, -1919, -1079, 1919, so only 1 px
			// stays on screen.
			tab.setPadding(BrowserViews.contentFrame.getWidth() - frontPaddingOffset, -(BrowserViews.contentFrame.getHeight() - frontPaddingOffset), -(BrowserViews.contentFrame.getWidth() - frontPaddingOffset), BrowserViews.contentFrame.getHeight() - frontPaddingOffset);
		}
	}
	void bindHistoryItem(Bookmark result, LinearLayout layout)
	{
		ImageView icon = BrowserViews.getIconView(layout);
		TextView title = BrowserViews.getTitleView(layout);
		TextView url = BrowserViews.getSubtitleView(layout);
		title.setText(result.title);
		// When getFavicon returns null the row falls back to the history icon.
		BitmapDrawable d = BrowserUtils.getFavicon(result.url, false);
		if (d != null)
		{
			icon.setBackgroundDrawable(d);
		}
		else
		{
			icon.setBackgroundResource(R.drawable.ic_search_category_history);
		}
		url.setText(result.url);
	}
	void scheduleUpdate(final String reason)
	{
		// Refreshes are deferred to the container's message queue, so each call posts its own
		// refresh rather than running layout inside the caller.
		container.post(new InvalidateRunnable(this, reason));
	}
	void refreshLayout(final String reason)
	{
		visibleTabs.clear();
		layoutTabs.clear();
		boolean done = false;
		boolean scrolling = false;
		// Walks from the forward end. A pager is shown if it is on item 0, cannot scroll, sits
		// right behind a forward pager that cannot scroll, or is the forward tab during a
		// FORWARDING gesture. The walk stops at the first pager on item 0 that can scroll: with
		// items [0,0,1] all scrollable, tab 2 is skipped, tab 1 is added and the loop ends.
		for (int i = tabs.size() - 1; i >= 0; i--)
		{
			SplitViewPager page = (SplitViewPager)tabs.get(i);
			// Any pager that cannot scroll marks the stack as paging, which affects the web view
			// pausing at the end.
			if (!page.canScroll())
			{
				done = true;
			}
			if (page.getWebView().isScrolling())
			{
				scrolling = true;
			}
			if (page.getCurrentItem() == 0 || !page.canScroll()
					|| i + 1 < tabs.size() && ((SplitViewPager)tabs.get(i + 1)).canScroll() == false
					|| BrowserSettings.pageTouchHandler.state == GestureState.FORWARDING && getForwardTab() == page)
			{
				visibleTabs.add(page);
				layoutTabs.add(page);
			}
			if (page.getCurrentItem() == 0 && page.canScroll())
			{
				break;
			}
		}
		for (int i = visibleTabs.size() - 1; i >= 0; i--)
		{
			SplitViewPager page = (SplitViewPager)visibleTabs.get(i);
			if (page.getVisibility() != View.VISIBLE)
			{
				page.setVisibility(View.VISIBLE);
			}
		}
		int start = container.indexOfChild(tabLayer);
		// Index 0 is historyList, so tab pagers sit only in slots 1 up to just below tabLayer.
		for (int i = start - 1; i >= 1; i--)
		{
			if (visibleTabs.contains(container.getChildAt(i)) == false)
			{
				container.removeViewAt(i);
			}
		}
		// visibleTabs[0] goes directly under tabLayer and each later entry one slot lower, so
		// forward tabs draw above back tabs. Inserting at idx - i pushes tabLayer up one slot,
		// which is why idx is read again on each pass.
		for (int i = 0; i < visibleTabs.size(); i++)
		{
			int idx = container.indexOfChild(tabLayer);
			if (container.getChildAt((idx - 1) - i) != (View)visibleTabs.get(i))
			{
				if (((SplitViewPager)visibleTabs.get(i)).getParent() == null)
				{
					container.addView((View)visibleTabs.get(i), (idx - 1) - i + 1);
				}
				else if (((SplitViewPager)visibleTabs.get(i)).getParent() != container)
				{
					ViewGroup group = (ViewGroup) ((SplitViewPager)visibleTabs.get(i)).getParent();
					group.removeView((View)visibleTabs.get(i));
					// A parked pager carries offset padding with a negative top; it is cleared so
					// the tab fills the container again.
					if (((SplitViewPager)visibleTabs.get(i)).getPaddingTop() != 0)
					{
						((SplitViewPager)visibleTabs.get(i)).setPadding(0, 0, 0, 0);
					}
					container.addView((View)visibleTabs.get(i), (idx - 1) - i + 1);
				}
			}
		}
		SplitViewPager toHide = null;
		// History shows only when it has entries and either no tab is visible or the topmost
		// visible pager cannot scroll.
		boolean showHistory = (history.size() != 0 && (visibleTabs.size() <= 0 || ((SplitViewPager)visibleTabs.get(0)).canScroll() == false));
		historyList.setVisibility(showHistory ? View.VISIBLE : View.GONE);
		// toHide is still null here, so when no gesture is active and nothing scrolls, this picks
		// the tab just behind the lowest visible one.
		if (BrowserSettings.pageTouchHandler.state == GestureState.NONE && toHide == null && scrolling == false && visibleTabs.size() > 0)
		{
			for (int i = 0; i < tabs.size() - 1; i++)
			{
				if (tabs.get(i + 1) == visibleTabs.get(visibleTabs.size() - 1))
				{
					toHide = (SplitViewPager)tabs.get(i);
					break;
				}
			}
		}
		// Only when that tab is not already in container: other overlay children lose their
		// padding and are removed, and the tab is parked in overlayLayer with the stack offset and
		// kept in layoutTabs so it is not set GONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && toHide != null && container.indexOfChild(toHide) < 0)
		{
			for (int i = overlayLayer.getChildCount() - 1; i >= 0; i--)
			{
				if (overlayLayer.getChildAt(i) != toHide)
				{
					((SplitViewPager)overlayLayer.getChildAt(i)).setPadding(0, 0, 0, 0);
					overlayLayer.removeViewAt(i);
				}
			}
			if (overlayLayer.indexOfChild(toHide) >= 0)
			{
				layoutTabs.add(toHide);
				if (toHide.getVisibility() != View.VISIBLE)
				{
					toHide.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (toHide.getParent() != null && toHide.getParent() != overlayLayer)
				{
					((ViewGroup) toHide.getParent()).removeView(toHide);
				}
				overlayLayer.addView(toHide);
				toHide.setPadding(BrowserViews.contentFrame.getWidth() - stackPaddingOffset, -(BrowserViews.contentFrame.getHeight() - stackPaddingOffset), -(BrowserViews.contentFrame.getWidth() - stackPaddingOffset), BrowserViews.contentFrame.getHeight() - stackPaddingOffset);
				if (toHide.getVisibility() != View.VISIBLE)
				{
					toHide.setVisibility(View.VISIBLE);
				}
				layoutTabs.add(toHide);
			}
		}
		// Every tab not in layoutTabs is set GONE.
		for (int i = tabs.size() - 1; i >= 0; i--)
		{
			SplitViewPager page = (SplitViewPager)tabs.get(i);
			if (layoutTabs.contains(page))
			{
				continue;
			}
			page.setVisibility(View.GONE);
		}
		// Listeners get onActiveWebViewChanged once per change of the active web view, including changes to
		// or from null.
		ZoomWebView current = getCurrentWebView();
		if (current != currentWebView)
		{
			ZoomWebView old = currentWebView;
			currentWebView = current;
			for (int i = 0; i < listeners.size(); i++)
			{
				((TabListener)listeners.get(i)).onActiveWebViewChanged(this, old, current);
			}
		}
		// While paging with smoothTabSwitch, every web view is paused; otherwise the active one is
		// resumed, but only if tabManager also reports it as current.
		if (done)
		{
			if (BrowserSettings.smoothTabSwitch)
			{
				for (int i = tabs.size() - 1; i >= 0; i--)
				{
					SplitViewPager tab = (SplitViewPager)tabs.get(i);
					tab.getWebView().pauseWebView("tab->isPaging");
				}
			}
		}
		else if (getCurrentWebView() != null && getCurrentWebView() == BrowserSettings.tabManager.getCurrentWebView())
		{
			getCurrentWebView().resumeWebView("tab->stoppedPaging");
		}
		// The same rule is applied for scrolling with smoothScroll. Both checks run, so a resume
		// from the paging check can be followed by a pause here.
		if (scrolling)
		{
			if (BrowserSettings.smoothScroll)
			{
				for (int i = tabs.size() - 1; i >= 0; i--)
				{
					SplitViewPager tab = (SplitViewPager)tabs.get(i);
					tab.getWebView().pauseWebView("tab->isScrolling");
				}
			}
		}
		else if (getCurrentWebView() != null && getCurrentWebView() == BrowserSettings.tabManager.getCurrentWebView())
		{
			getCurrentWebView().resumeWebView("tab->stoppedScrolling");
		}
	}
	/**
	 * Places a parked pager once its web view has rendered, if it is still in tabLayer and not yet
	 * in tabs. With pendingParentId 0 it replaces the whole stack. With a positive id every tab
	 * after the parent is released first: for tabs [A,B,C] and parent B, C is released and the
	 * stack becomes [A,B,new]. Setting -1 afterwards keeps any other parked pager from joining
	 * until openTab records a new parent.
	 */
	void handleRendered(final ZoomWebView webView)
	{
		if (webView.hostPager != null)
		{
			SplitViewPager tab = webView.hostPager;
			if (tabs.contains(tab) == false && tabLayer.indexOfChild(tab) >= 0)
			{
				tabLayer.removeView(tab);
				if (pendingParentId == 0)
				{
					for (int i = tabs.size() - 1; i >= 0; i--)
					{
						SplitViewPager tmp = (SplitViewPager)tabs.get(i);
						tabs.remove(i);
						tmp.release();
					}
					tab.setPadding(0, 0, 0, 0);
					tabs.add(tab);
					trimBackStack();
					pendingParentId = -1;
					scheduleUpdate("onRendered");
				}
				else if (pendingParentId > 0)
				{
					for (int i = tabs.size() - 1; i >= 0; i--)
					{
						// If the parent is no longer in tabs, every tab is released.
						if (((SplitViewPager)tabs.get(i)).getId() == pendingParentId)
						{
							break;
						}
						SplitViewPager tmp = (SplitViewPager)tabs.get(i);
						tabs.remove(i);
						tmp.release();
					}
					tab.setPadding(0, 0, 0, 0);
					tabs.add(tab);
					trimBackStack();
					scheduleUpdate("onRendered");
					pendingParentId = -1;
				}
			}
		}
		else
		{
			// A web view with no host pager is destroyed.
			webView.selfDestroy("tab, render");
		}
	}
	private void trimBackStack() {
		// Trims when the stack reaches historyLimit tabs and the active tab is not the oldest.
		// With historyLimit 10, ten tabs and active index 3, tab 0 is removed and its URL added to
		// the front of history, titled "N/A" if it has no title. At most one tab is removed per
		// call.
		if (tabs.size() > BrowserSettings.historyLimit - 1 && getActiveIndex() > 0)
		{
			SplitViewPager tab = (SplitViewPager)tabs.remove(0);
			if (!TextUtils.isEmpty(tab.getWebView().getUrl()))
			{
				BookmarkManager.getInstance(context);
				String title = tab.getWebView().getTitle();
				if (TextUtils.isEmpty(title))
				{
					title = "N/A";
				}
				Bookmark bm = new Bookmark(title, tab.getWebView().getUrl(), System.currentTimeMillis(), System.currentTimeMillis(), 100, true, 12345);
				addHistoryEntry(bm, true);
			}
			tab.release();
			scheduleUpdate("remove Back");
		}
	}
	final void updateHistoryAdapter() {
		// Builds a fresh adapter over the shared history list on every call.
		ItemAdapter adapter = new ItemAdapter(this, context, -1, history);
		historyList.setAdapter(adapter);
	}
	public int indexOfWebView(ZoomWebView web)
	{
		for (int i = tabs.size() - 1; i >= 0; i--)
		{
			if (((SplitViewPager)tabs.get(i)).getWebView() == web)
			{
				return i;
			}
		}
		return -1;
	}
	public SplitViewPager findTopTab()
	{
		// Searches container drawing order from the top, not tabs, for a pager on item 0; null
		// when none is found.
		for (int i = container.getChildCount() - 1; i >= 0; i--)
		{
			View topView = container.getChildAt(i);
			if (topView instanceof SplitViewPager)
			{
				if (((SplitViewPager)topView).getCurrentItem() == 0)
				{
					return (SplitViewPager)topView;
				}
			}
		}
		return null;
	}
	public ZoomWebView getWebViewAt(int index)
	{
		// An out-of-range index gives null instead of throwing.
		if (index >= 0 && index < tabs.size())
		{
			return ((SplitViewPager)tabs.get(index)).getWebView();
		}
		return null;
	}
	public void animateSwipe(float xVelocity) {
		int duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
		// Base time is the unswept share of config_longAnimTime, or the swept share when velocity
		// is negative, with a floor of 20 ms.
		float duration2 = duration * (1.0F - (Math.abs(scrollOffset) / 100F));
		if (xVelocity < 0)
		{
			duration2 = duration - duration2;
		}
		if (duration2 < 20)
		{
			duration2 = 20;
		}
		float screenH = container.getHeight();
		// Speedup is velocity over container heights per base duration, clamped to 0.8..2. With
		// duration 500, scrollOffset 40, height 1000 and xVelocity 0.5, base is 300 ms, speedup
		// 0.25 rises to 0.8, and the animation runs 375 ms.
		float screenPerMs = screenH / duration;
		float speedup = Math.abs(xVelocity) / screenPerMs;
		if (speedup < 0.8)
		{
			speedup = 0.8f;
		}
		if (speedup > 2)
		{
			speedup = 2;
		}
		ViewConfiguration vc = ViewConfiguration.get(context);
		int endValue = 0;
		// xVelocity is taken as pixels per millisecond, so it is scaled by 1000 before the fling
		// check. A slow swipe ends at 100 only past 30 percent; a fast one ends at 100 unless the
		// offset is negative or the velocity is not positive.
		if (Math.abs(xVelocity * 1000) < vc.getScaledMinimumFlingVelocity())
		{
			endValue = scrollOffset > 30 ? 100 : 0;
		}
		else
		{
			endValue = scrollOffset < 0 || xVelocity <= 0 ? 0 : 100;
		}
		BrowserUtils.log("v=" + xVelocity + ", speedup=" + speedup);
		ValueAnimator anim = ValueAnimator.ofInt(scrollOffset, endValue);
		anim.setDuration((int)(duration2 / speedup));
		anim.setInterpolator(interpolator);
		anim.addUpdateListener(new AnimationUpdateListener(this));
		anim.start();
	}
	public void openNewTab(WebView.WebViewTransport transport)
	{
		// The new web view is handed back through transport, and the tab is parented to the active
		// tab.
		openTab(getActiveTab(), null, null, transport);
	}
	public void loadUrl(String url)
	{
		// The same URL as the current page reloads in place, running the local page handler first
		// for local pages; any other URL opens a tab after the active one, or a fresh stack when
		// no tab is active.
		if (getCurrentWebView() != null && url != null && url.equals(getCurrentWebView().getUrl()))
		{
			if (StartPageBuilder.isLocalPageUrl(url))
			{
				StartPageBuilder.handleUrl(url);
			}
			getCurrentWebView().reload();
			return;
		}
		openTab(getActiveTab(), url, null, null);
	}
	public void addHistory(ArrayList historyEntries, boolean update)
	{
		history.addAll(historyEntries);
		if (update)
		{
			updateHistoryAdapter();
		}
	}
	public void loadInTab(SplitViewPager tab, String url)
	{
		openTab(tab, url, null, null);
	}
	public void addListener(TabListener listener)
	{
		// An already registered listener, by equals, is not added twice.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	public void loadInParent(ZoomWebView webView, String slectedUrl) {
		// Expects the web view's direct parent to be a SplitViewPager; the cast throws otherwise.
		loadInTab((SplitViewPager)webView.getParent(), slectedUrl);
	}
	public void addHistoryEntry(Bookmark bm, boolean doUpdate) {
		history.add(0, bm);
		if (doUpdate)
		{
			updateHistoryAdapter();
		}
	}
	public SplitViewPager getForwardTab()
	{
		SplitViewPager forwardView = null;
		// Starts from the topmost pager in container. On item 1 that pager is returned; on item 0
		// the tab after it in tabs is returned if there is one, else the pager itself. With no
		// pager in container the first tab is returned, or null when tabs is empty, and any other
		// current item also gives null.
		for (int i = container.getChildCount() - 1; i >= 0; i--)
		{
			View forward = container.getChildAt(i);
			if (forward instanceof SplitViewPager)
			{
				forwardView = (SplitViewPager)forward;
				break;
			}
		}
		if (forwardView == null)
		{
			if (tabs.size() > 0)
			{
				return (SplitViewPager)tabs.get(0);
			}
		}
		else
		{
			if (forwardView.getCurrentItem() == 1)
			{
				return forwardView;
			}
			if (forwardView.getCurrentItem() == 0)
			{
				if (tabs.indexOf(forwardView) < tabs.size() - 1)
				{
					return (SplitViewPager)tabs.get(tabs.indexOf(forwardView) + 1);
				}
				return forwardView;
			}
		}
		return null;
	}
	public SplitViewPager getTab(int i) {
		return (SplitViewPager)tabs.get(i);
	}
	public void notifyProgressChanged(ZoomWebView webView) {
		SplitViewPager eventView = getActiveTab();
		SplitViewPager parent = null;
		if (webView != null && webView.hostPager != null)
		{
			parent = webView.hostPager;
		}
		// Events pass for the active tab's web view, or for a pager parked in tabLayer that was
		// opened from the active tab, or opened with no parent while no tab is active.
		// notifyUrlChanged and notifyTitleChanged apply the same test.
		boolean handle = eventView == parent;
		if (handle == false && parent != null && parent.getParent() == tabLayer)
		{
			if (pendingParentId == 0 && eventView == null)
			{
				handle = true;
			}
			else if (eventView != null && pendingParentId == eventView.getId())
			{
				handle = true;
			}
		}
		if (handle)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				((TabListener)listeners.get(i)).onProgressChanged(this, webView);
			}
		}
	}
	public void notifyUrlChanged(ZoomWebView webView, String url) {
		SplitViewPager eventTab = getActiveTab();
		SplitViewPager parent = null;
		if (webView != null && webView.hostPager != null)
		{
			parent = webView.hostPager;
		}
		boolean handle = eventTab == parent;
		if (handle == false && parent != null && parent.getParent() == tabLayer)
		{
			if (pendingParentId == 0 && eventTab == null)
			{
				handle = true;
			}
			else if (eventTab != null && pendingParentId == eventTab.getId())
			{
				handle = true;
			}
		}
		if (handle)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				((TabListener)listeners.get(i)).onUrlChanged(this, webView, url);
			}
		}
	}
	public ZoomWebView getCurrentWebView() {
		return getActiveTab() != null ? getActiveTab().getWebView() : null;
	}
	public void selectTab(int index) {
		// Tabs after index go to item 1 and the rest to item 0, so index becomes active. An index
		// of -1 puts every tab on item 1, leaving no tab active.
		for (int i = tabs.size() - 1; i >= 0; i--)
		{
			SplitViewPager tab = (SplitViewPager)tabs.get(i);
			if (i > index)
			{
				tab.setCurrentItem(1);
			}
			else if (i == index)
			{
				tab.setCurrentItem(0);
			}
			else
			{
				tab.setCurrentItem(0);
			}
		}
	}
	public void notifyTitleChanged(ZoomWebView webView) {
		SplitViewPager eventTab = getActiveTab();
		SplitViewPager parent = null;
		if (webView != null && webView.hostPager != null)
		{
			parent = webView.hostPager;
		}
		boolean handle = eventTab == parent;
		if (handle == false && parent != null && parent.getParent() == tabLayer)
		{
			if (pendingParentId == 0 && eventTab == null)
			{
				handle = true;
			}
			else if (eventTab != null && pendingParentId == eventTab.getId())
			{
				handle = true;
			}
		}
		if (handle)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				((TabListener)listeners.get(i)).onTitleChanged(this, webView);
			}
		}
	}
	public int getActiveIndex() {
		int active = -1;
		// Takes the last tab before the first pager on item 1: items [0,0,1,1] give 1, and an
		// empty list or a first tab on item 1 gives -1.
		for (int i = 0; i < tabs.size(); i++)
		{
			if (((SplitViewPager)tabs.get(i)).getCurrentItem() == 1)
			{
				break;
			}
			active = i;
		}
		return active;
	}
	public void setVanishProgress(int progress) {
		BrowserUtils.log("vanishing..." + progress);
		// The offset is computed in int before widening, so height 1000 and progress 50 give top
		// padding 500, bottom -500, scale 0.5 and alpha 0.5. Scale uses the signed progress, so
		// negative progress enlarges the container, while alpha and listeners get the absolute
		// value.
		float h = container.getHeight() * progress / 100;
		container.setPadding(0, (int)h, 0, -(int)h);
		container.setScaleX(1.0F - (progress / 100F));
		container.setScaleY(1.0F - (progress / 100F));
		container.setAlpha(1.0F - (Math.abs(progress) / 100F));
		if (getCurrentWebView() != null)
			getCurrentWebView().invalidate();
		container.invalidate();
		scrollOffset = progress;
		for (int i = 0; i < listeners.size(); i++)
		{
			((TabListener)listeners.get(i)).onVanishProgress(this, Math.abs(progress));
		}
	}
	public SplitViewPager getActiveTab() {
		return getActiveIndex() >= 0 ? (SplitViewPager)tabs.get(getActiveIndex()) : null;
	}
	public void setDimColor(int color) {
		dimView.setBackgroundColor(color);
	}
	public void setDimVisibility(int visibility) {
		dimView.setVisibility(visibility);
	}
	public boolean hasBottomPadding() {
		// Nonzero after setVanishProgress leaves an offset, since it sets bottom padding to minus
		// the top.
		return container.getPaddingBottom() != 0;
	}
	public ArrayList<ZoomWebView> getWebViews()
	{
		ArrayList<ZoomWebView> ret = new ArrayList<ZoomWebView>();
		for (int i = 0; i < tabs.size(); i++)
		{
			ret.add(((SplitViewPager)tabs.get(i)).getWebView());
		}
		return ret;
	}
	public ListView getHistoryList() {
		return historyList;
	}
	public int getTabCount() {
		return tabs.size();
	}
	public FrameLayout getContainer() {
		return container;
	}
	public boolean hasActiveTab() {
		return getActiveIndex() >= 0;
	}
	public boolean canGoForward() {
		// Also true when tabs exist but none is active, since the index is then -1.
		return getActiveIndex() < tabs.size() - 1;
	}
	public void goBack() {
		int tabIndex = getActiveIndex();
		if (tabIndex >= 0)
		{
			ZoomWebView webView = getCurrentWebView();
			// The web view's own history is used first; only at its start does the previous tab
			// become active, and from tab 0 that leaves no tab active.
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				selectTab(tabIndex - 1);
			}
		}
	}
	public void goForward() {
		int activeIndex = getActiveIndex();
		// With no tab active this selects tab 0.
		if (activeIndex < tabs.size() - 1)
		{
			int tabIndex = activeIndex + 1;
			selectTab(tabIndex);
		}
	}
	public void clearTabs() {
		for (int i = tabs.size() - 1; i >= 0; i--)
		{
			((SplitViewPager)tabs.get(i)).release();
		}
		tabs.clear();
	}
}
