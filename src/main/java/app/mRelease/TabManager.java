/*
 * Holds the ordered list of tab controllers and a pager that shows one tab per page; the adapter
 * reads that list directly. The pager's current item is the only record of which tab is current.
 * Each change to the list is followed by notifyDataSetChanged and then by callbacks to the
 * registered TabObservers. Closing the last tab in the list happens in two steps: closeTabAt
 * stores the tab in tabToRemove and selects the previous page, and TabPageListener removes it once
 * the pager goes idle.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import sui.mRelease.dualpager.TouchLockPager;
import sui.mRelease.myViews.ZoomWebView;

public class TabManager {
	
	/**
	 * This raw list holds TabObserver instances and is cast at each loop; TabPageListener iterates
	 * it too.
	 */
	ArrayList windowListeners=new ArrayList();
	
	public ArrayList<TabController> tabs = new ArrayList<TabController>();
	
	private Context context;

	private TabPagerAdapter adapter;
	
	public TouchLockPager pager;
	
	public TabController currentTab=null;

	boolean pendingSwitch=false;

	@SuppressWarnings("unchecked")
	public TabManager(Context context){
		this.context=context;
		pager = new TouchLockPager(context);
		// newTab keeps the tab count below maxTabs, so this limit keeps every tab page attached
		// instead of recycling pages.
		pager.setOffscreenPageLimit(BrowserSettings.maxTabs);
		adapter=new TabPagerAdapter(this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new TabPageListener(this));
	}
	
	/**
	 * selectTab passes this value to observers as their idle flag.
	 */
	private boolean isCurrentAndIdle(int index){
		return index==pager.getCurrentItem() && pager.canScroll();
	}

	/**
	 * Before removal, the pager is moved without animation. It stays at index, where the following
	 * tab lands after the remove, or steps back one when the last tab goes; a lone tab skips the
	 * move. Observers hear of the removal and the new current tab before clearTabs runs on the
	 * removed controller.
	 */
	final void removeTab(int index) {
		if(index!=0 || tabs.size()!=1){
			if(index<tabs.size()-1)
				pager.setCurrentItem(index, false);
			else
				pager.setCurrentItem(index-1, false);
		}
		TabController tab=tabs.remove(index);
		adapter.notifyDataSetChanged();
		for(TabObserver o :(ArrayList<TabObserver>) windowListeners){o.onTabRemoved(index);}
		for(TabObserver o :(ArrayList<TabObserver>) windowListeners){o.onCurrentTabChanged(pager.canScroll());}
		
		tab.clearTabs();
	}

	public int indexOfTab(TabController tab){
		return tabs.indexOf(tab);
	}
	
	public TabController newTab(boolean select) {
		TabController tab=null;
		
		
		// With maxTabs 10, a tab is created only while the count is 7 or fewer (7+2<10); otherwise
		// an alert is shown and null is returned.
		if(BrowserSettings.tabManager.getTabCount()+2<BrowserSettings.maxTabs){
    		 tab=new TabController(this.context);
		
		tabs.add(tab);
		
		adapter.notifyDataSetChanged();
		
		for(TabObserver o :(ArrayList<TabObserver>) windowListeners){o.onTabAdded(select);}
		
		if(select)
			selectTab(tabs.size()-1);
		else
			selectTab(this.getCurrentIndex());
		
		tab.addListener(new TabEventListener(this));
    	}else{
    		
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrowserSettings.activity);

            alertDialog.setTitle(R.string.too_many_windows_dialog_title)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setMessage(R.string.too_many_windows_dialog_message)
                       .setPositiveButton(R.string.ok, null)
                       .show();
    		
    	}
		
		return tab;
	}
	
	public void reloadCurrent() {
		if(this.getCurrentWebView()==null)return;
		if(StartPageBuilder.isLocalPageUrl(this.getCurrentWebView().getUrl())) StartPageBuilder.handleUrl(this.getCurrentWebView().getUrl());
		
		this.getCurrentWebView().reload();
	}
	
	/**
	 * A negative position hides the pager and skips setCurrentItem. Observers are notified before
	 * the pager moves, so their idle flag is true only if position was already current.
	 */
	public void selectTab(final int position){

		BrowserUtils.log("setTabIndex:"+position);

		getCurrentIndex();
		if(position>=0){

			pager.setVisibility(View.VISIBLE);
		}else
			pager.setVisibility(View.GONE);

		for(TabObserver o :(ArrayList<TabObserver>) windowListeners){o.onCurrentTabChanged(this.isCurrentAndIdle(position));}

		if(position>=0)
			pager.setCurrentItem(position);

	}
	
	public void loadUrlInTab(final String url) {
		if(this.getCurrentTab()!=null)
			if(url!=null && url.length()>0){
				this.getCurrentTab().loadUrl(BrowserUtils.toUrlOrSearch(url));
			}
			
	}

	public void addListener(TabObserver listener) {
		if(!windowListeners.contains(listener))
		windowListeners.add(listener);
	}
	
	public TabController getTab(int index){
		if(index>=0 && index<tabs.size())
			return tabs.get(index);
		else
			return null;
	}

	public void goHome() {
		TabController tab=this.getCurrentTab();
		if(tab==null){
			tab=this.newTab(true);
			if(tab==null)return;
		}

		if(TextUtils.isEmpty(BrowserSettings.homepageUrl))
		{
			BrowserUtils.log("goHome:"+StartPageBuilder.buildCommandUrl(7, null));
			tab.loadUrl(StartPageBuilder.buildCommandUrl(7,null));

		}else{

			tab.loadUrl(BrowserUtils.toUrlOrSearch(BrowserSettings.homepageUrl));
		}

	}

	public void closeTab(TabController tab) {
		closeTabAt(indexOfTab(tab));
	}

	public void goBack() {
		TabController tab=this.getCurrentTab();
		if(tab!=null && tab.hasActiveTab())
			tab.goBack();			
	}

	TabController tabToRemove=null;
	
	/**
	 * Closing the only tab exits the app, and out-of-range indexes are ignored. A tab that is not
	 * last is removed at once. The last tab is deferred: closing index 2 of 3 selects index 1, and
	 * the idle callback then removes it.
	 */
	public void closeTabAt(int index) {

		if(index==0 && tabs.size()==1){
			BrowserUtils.exitApp(true);
		}else if(index>=0 && index<tabs.size()){
			if(index==0 && tabs.size()==1){
				removeTab(index);
			}else if(index<tabs.size()-1){
				removeTab(index);
			}else if(index==tabs.size()-1){
				// the last tab is removed once the pager has settled on the previous one
				tabToRemove=tabs.get(index);
				selectTab(index-1);
			}

		}
	}

	public void goForward() {
		TabController tab=this.getCurrentTab();
		if(tab!=null && tab.canGoForward())
			tab.goForward();
	}

	public TouchLockPager getPager(){
		return pager;
	}

	public int getPagerWidth() {
		return pager.getWidth();
	}

	public String getCurrentUrl() {
		// Returns an empty string, never null, when there is no web view or URL.
		return getCurrentWebView()!=null && getCurrentWebView().getUrl()!=null ?getCurrentWebView().getUrl():"" ;
	}
	
	public ZoomWebView getCurrentWebView(){
		TabController tab=this.getCurrentTab();
		return tab!=null?tab.getCurrentWebView():null;
	}
	
	public int getCurrentIndex(){
		return pager.getCurrentItem();
	}
	
	public TabController getCurrentTab(){
		int position=getCurrentIndex();
		if(position>=0 && position<tabs.size()){
			return tabs.get(position);
		}else return null;
	}

	public int getTabCount() {
		return tabs.size();
	}	

	public int getFloatingMenuId() {
		return BrowserViews.contextView.getFloatingMenuId();
	}
}
