/*
 * Keeps the browser's user settings as public fields, loads them from a private SharedPreferences
 * file and writes them back. getInstance builds one shared object on first use: it creates the
 * storage directories, asks WebStorageSizeManager for the app cache limit, then calls refresh to
 * fill every field from the preferences. refresh also rebuilds the per-domain user-agent list, the
 * bookmark list owned by BookmarkHelper and the picked search items, all from numbered keys.
 * saveAll writes those same keys back, so a key renamed in one method must be renamed in the
 * other. getUserAgentString turns a URL into a user-agent string, using a per-domain override
 * first and pageUserAgent otherwise.
 */
package sui.mRelease;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyBrowserSettings {
	public String appCachePath;
	private WebStorageSizeManager webStorageSizeManager;
	/**
	 * Holds Long.MAX_VALUE only until getInstance replaces it with the limit reported by
	 * WebStorageSizeManager.
	 */
	public long appCacheMaxSize = Long.MAX_VALUE;
	public String databasePath;
	public String geolocationDatabasePath;
	private SharedPreferences settings;
	private Context context;
	/**
	 * Read only inside refresh, where it picks the fallbacks for pageViewport and pageUserAgent
	 * when those keys are absent: "wide" and "computer" when true, "normal" and "android" when
	 * false.
	 */
	public boolean isCommtiva = false;
	public String runOnceVersion ="";
	public boolean showTabs = true;
	public boolean showAddressBar = true;
	public String addressText = "URL";
	public boolean controlBarOnTop = false;
	public boolean useAnimation = true;
	public boolean hideLastTab = false;
	public String screenOrientation = "auto";
	public boolean screenAlwaysOn = false;
	public boolean recoverIfKilled = true;
	public final int recoveryDepth = 4;

	/**
	 * The context from the first call is kept for all later calls, and later contexts are ignored.
	 * settings and context are assigned before refresh runs, because refresh reads the preferences
	 * and hands context to BookmarkHelper.
	 */
	public static MyBrowserSettings getInstance(Context context) {
		if (instance == null) {
			instance = new MyBrowserSettings();
			instance.appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
			// Both helpers are built on appCachePath, so that path has to be set on the line above
			// first.
			instance.webStorageSizeManager = new WebStorageSizeManager(
					context,
					new WebStorageSizeManager.StatFsDiskInfo(instance.appCachePath),
					new WebStorageSizeManager.WebKitAppCacheInfo(instance.appCachePath));
			instance.appCacheMaxSize = instance.webStorageSizeManager.getAppCacheMaxSize();
			instance.databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
			instance.geolocationDatabasePath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
			instance.settings = context.getSharedPreferences("xScope",Context.MODE_PRIVATE);
			instance.context = context;
			instance.refresh();
		}
		return instance;
	}
	
	private static MyBrowserSettings instance = null;
	
	/**
	 * Clearing every key and then calling refresh returns each field to its fallback value. The
	 * bookmark, search-item and per-domain slots then read as empty, so those lists come back
	 * empty as well.
	 */
	public void reset(){
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		refresh();
		Helper.Toast(context.getString(R.string.t_restored_settings));
	}
	
	public WebStorageSizeManager getWebStorageSizeManager() {
		return webStorageSizeManager;
	}
	
	/**
	 * Checks the levels from 2 downward and returns the first one within 10% relative distance of
	 * scale. For example, 1.6 is 20% off 2 but only about 8.6% off 1.75 (1.6/1.75 = 0.914), so the
	 * result is "1.75". A scale that matches no level, such as 3.0, falls through to "1.5".
	 */
	public String toScaleString(float scale){
		if(Math.abs(scale/2.0 - 1.0) <0.1)
			return "2";
		if(Math.abs(scale / 1.75 - 1.0)<0.1)
			return "1.75";
		if(Math.abs(scale / 1.5 - 1.0)<0.1)
			return "1.5";
		if(Math.abs(scale / 1.25 - 1.0)<0.1)
			return "1.25"; 
		if(Math.abs(scale / 1.0 - 1.0)<0.1)
			return "1";
		if(Math.abs(scale / 0.8 - 1.0)<0.1)
			return "0.8";
		if(Math.abs(scale / 0.5 - 1.0)<0.1)
			return "0.5"; 
		return "1.5";
	}

	public String pageTextSize = "normal";
	/**
	 * An empty value here makes refresh derive a zoom level from the screen density.
	 */
	public String pageZoom = "";
	public String pageLayout = "fitPossible";
	public String pageViewport = "normal";
	public String pageUserAgent = "android";
	public String menuButtonClick = "toggle bars";
	public String menuButtonLongClick = "show page options";
	public String backButtonLongClick = "show history";
	public String activeTabClick = "show tab options";
	public String linkLongClick = "show link options";
	public String urlBoxClick = "show page options";
	public String volumesClick = "default";
	public boolean newTabActive = true;
	public boolean gestureSwipeNotificationBar = true;
	public boolean gestureSwipeNavBar = true;
	public boolean gestureSwipeTabs = true;
	public boolean gesturePinZoom = true;
	public boolean hideControlOnBack = false;
	public boolean enableDownload = false;
	public int maxHistory = 8;
	public boolean screenFull = true;
	public String theme = "default";
	public String homepageUrl = "";
	/**
	 * The number of bookmark slots, stored under the keys "b0" through "b199".
	 */
	public final int maxBookmarks = 200;
	/**
	 * The number of search-item slots, stored under the keys "s0" through "s19".
	 */
	public final int maxSearchItems = 20;
	
	/**
	 * Parse errors in a single bookmark or search item are caught and logged, and that item is
	 * skipped. Any other exception reaches the outer catch, which shows a blocking dialog; both
	 * its Exit button and its dismissal lead to the same exit call.
	 */
	public void refresh(){
		try{

			// Fills dsList straight from slot pairs and stops at the first slot where both keys
			// are missing ("n/a" is the missing-key sentinel).
			dsList.clear();
			for(int i=0;i<10;i++){
				String ua = settings.getString("dsUserAgent" +i, "n/a");
				String domain = settings.getString("dsDomain" + i, "n/a");
				if(ua.equals("n/a") && domain.equals("n/a")) 
					break;
				dsList.add(new DomainUserAgent(domain,ua));
			}
			// Rebuilds the list again, stopping at the first empty or missing domain and
			// defaulting the agent to "android". Because updateOrInsertDs puts each new domain at
			// the front, the order comes out reversed: slots [a, b] become dsList [b, a]. A
			// repeated domain updates the earlier entry instead of adding a second one.
			if(true){
				dsList.clear();
				for(int i=0;i<10;i++){
					String domainUrl = settings.getString("dsDomain" + i, "");
					if(domainUrl.length() == 0) break;
					String domainUserAgent = settings.getString("dsUserAgent" + i, "android");
					updateOrInsertDs(domainUrl,domainUserAgent);
				}
			}

			styleFavoriteList = settings.getString("styleFavoriteList","thumbnail");
			sortFavoriteList = settings.getString("sortFavoriteList","created");
			styleHistory = settings.getString("styleHistory","date");
			clearCacheOnExit = settings.getBoolean("clearCacheOnExit",false);
			clearHistoryOnExit = settings.getBoolean("clearHistoryOnExit",false);
			clearCookiesEtcOnExit = settings.getBoolean("clearCookiesEtcOnExit",false);
			showTabs = settings.getBoolean("showTabs", true);
			showAddressBar = settings.getBoolean("showAddressBar",true);
			addressText = settings.getString("addressText","URL");
			controlBarOnTop = settings.getBoolean("controlBarOnTop", false);
			useAnimation = settings.getBoolean("useAnimation",true);
			hideLastTab= settings.getBoolean("hideLastTab", false);
			screenOrientation = settings.getString("screenOrientation", "auto");
			screenAlwaysOn = settings.getBoolean("screenAlwaysOn",false);
			recoverIfKilled = settings.getBoolean("recoverIfKilled",true);
			pageTextSize = settings.getString("pageTextSize","normal");
			pageZoom = settings.getString("pageZoom","");
			pageLayout = settings.getString("pageLayout", "fitPossible");
			if (!isCommtiva){
				pageViewport = settings.getString("pageViewport", "normal");
				pageUserAgent = settings.getString("pageUserAgent", "android");
			}else{
				pageViewport = settings.getString("pageViewport", "wide");
				pageUserAgent = settings.getString("pageUserAgent", "computer");
			}
			runOnceVersion = settings.getString("runOnceVersion","");
			pagePluginState = settings.getString("pagePluginState", "on demand");
			pageLoadImages = settings.getBoolean("pageLoadImages", true);
			pageLocationAware = settings.getBoolean("pageLocationAware", true);
			pageShowSecurityWarnings = settings.getBoolean("pageShowSecurityWarnings",
					true);
			menuButtonClick = settings.getString("menuButtonClick", "toggle bars");
			menuButtonLongClick = settings.getString("menuButtonLongClick", "show page options");
			backButtonLongClick = settings.getString("backButtonLongClick", "show history");
			activeTabClick = settings.getString("activeTabClick", "show tab options");
			linkLongClick = settings.getString("linkLongClick", "show link options");
			urlBoxClick = settings.getString("urlBoxClick", "show page options");
			volumesClick = settings.getString("volumesClick", "default");
			newTabActive = settings.getBoolean("newTabActive", true);
			gestureSwipeNotificationBar=settings.getBoolean("gestureSwipeNotificationBar",true);
			gestureSwipeNavBar=settings.getBoolean("gestureSwipeNavBar",true);
			gestureSwipeTabs=settings.getBoolean("gestureSwipeTabs",true);
			gesturePinZoom=settings.getBoolean("gesturePinZoom",true);
			hideControlOnBack=settings.getBoolean("hideControlOnBack",false);
			enableDownload = settings.getBoolean("enableDownload", false);
			maxHistory=settings.getInt("maxHistory", 8);
			screenFull=settings.getBoolean("screenFull",true);
			theme=settings.getString("theme","default");
			homepageUrl = settings.getString("homepageUrl", "");
			lastDirectory = settings.getString("lastDirectory", "/sdcard/");
			downloadDirectory = settings.getString("downloadDirectory", "/sdcard/xScope/downloads");
			fileSort = settings.getString("fileSort", "name");
			fileSortDescending = settings.getBoolean("fileSortDescending", false);
			//bookmark: title, url, created, visits, date, stared separated by newlines
			BookmarkHelper bh = BookmarkHelper.getInstance(context);
			bh.bookmarkList.clear();
			// Every slot is scanned and empty ones are skipped rather than ending the loop. Each
			// bookmark gets its slot index as its id, and a slot with fewer than six lines or bad
			// numbers is logged and dropped.
			for (int i = 0; i < maxBookmarks; i++) {
				String str = settings.getString("b" + i, "");
				if (str.length() == 0) continue;
				String[] tokens = str.split("\n");
				try{
					Helper.log(i + "get:" + str);
					String title=tokens[0];
					String url=tokens[1];
					long created=Long.parseLong(tokens[2]);
					int visits=Integer.parseInt(tokens[3]);
					int id=i;
					long date=Long.parseLong(tokens[4]);
					boolean stared=Boolean.parseBoolean(tokens[5]);
					BookmarkHelper.bookmark b = bh.createNewBookmark(title, url, created, date, visits, stared, id);
					bh.bookmarkList.add(b);
				}catch(Exception ex){
					Helper.log(ex.toString());
				}
			}
			if (pageZoom.equals(""))
				pageZoom = toScaleString(1.5f * Helper.densityDpi / 240); 
			sortedPickedList.clear();
			// Each slot holds a title, a weight and an optional URL on separate lines. A missing
			// URL becomes "", and a weight that does not parse drops the item.
			for (int i = 0; i < maxSearchItems; i++) {
				String str = settings.getString("s" + i, "");
				if (str.length() == 0) continue;
				String[] tokens = str.split("\n");
				try{
					String title=tokens[0];
					double weight=Double.parseDouble(tokens[1]);
					String url="";
					if(tokens.length>2)
					    url=tokens[2];
					SearchItem b=new SearchItem(title,url,weight);
					sortedPickedList.add(b);
				}catch(Exception ex){
					Helper.log(ex.toString());
				}
			}

		}catch(Exception ex){
			AlertDialog.Builder builder = new AlertDialog.Builder(Helper.context);
			builder.setTitle("Fatal Error");
			builder.setMessage("If you see this message, you must UNINSTALL xScope first and install again to make it function property due to incompatiblility of settings.");
			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					C.getInstance(Helper.context).exit();
				}
			});
			AlertDialog ad = builder.create();
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					C.getInstance(Helper.context).exit();
				}
			});
			ad.show();
			
		}		
	}

	/**
	 * Commits this one key at once but leaves every field untouched. A later saveAll therefore
	 * overwrites the key with the field's current value unless refresh runs in between.
	 */
	public void saveString(String key,String value){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();		
	}

	public void saveBoolean(String key, boolean b){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, b);
		editor.commit();
	}

	/**
	 * Every put goes into a single editor, and one commit at the end writes them all together.
	 */
	public void saveAll(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("runOnceVersion", runOnceVersion);

		// Writes dsList entries into slots 0 through 10 and removes the keys of any slot past the
		// list's end, so a deleted entry does not come back on the next load.
		for(int i=0;i<=10;i++){
			if(i < dsList.size()){
				editor.putString("dsDomain" +i, dsList.get(i).domain);
				editor.putString("dsUserAgent" + i, dsList.get(i).userAgent);
			}else{
				editor.remove("dsDomain" + i);
				editor.remove("dsUserAgent" + i);
			}
		}
		
		// Trims dsList to at most 11 entries, indices 0 through 10, by dropping from the end.
		for(int i=dsList.size()-1;i>10;i--){
			dsList.remove(i);
		}

		editor.putString("styleFavoriteList",styleFavoriteList);
		editor.putString("sortFavoriteList",sortFavoriteList);
		editor.putString("styleHistory",styleHistory);
		editor.putBoolean("clearCacheOnExit",clearCacheOnExit);
		editor.putBoolean("clearHistoryOnExit",clearHistoryOnExit);
		editor.putBoolean("clearCookiesEtcOnExit",clearCookiesEtcOnExit);

		editor.putBoolean("showTabs", showTabs);
		editor.putBoolean("showAddressBar", showAddressBar);
		editor.putString("addressText", addressText);
		editor.putBoolean("controlBarOnTop", controlBarOnTop);
		editor.putBoolean("useAnimation", useAnimation);
		editor.putBoolean("hideLastTab", hideLastTab);
		editor.putString("screenOrientation", screenOrientation);
		editor.putBoolean("screenAlwaysOn", screenAlwaysOn);
		editor.putBoolean("recoverIfKilled", recoverIfKilled);
		editor.putString("pageTextSize", pageTextSize);
		editor.putString("pageZoom", pageZoom);
		editor.putString("pageLayout", pageLayout);
		editor.putString("pageViewport", pageViewport);
		editor.putString("pageUserAgent", pageUserAgent);
		editor.putString("pagePluginState", pagePluginState);
		editor.putBoolean("pageLoadImages", pageLoadImages);
		editor.putBoolean("pageLocationAware", pageLocationAware);
		editor.putBoolean("pageShowSecurityWarnings", pageShowSecurityWarnings);
		editor.putString("menuButtonClick", menuButtonClick);
		editor.putString("menuButtonLongClick", menuButtonLongClick);
		editor.putString("backButtonLongClick", backButtonLongClick);
		editor.putString("activeTabClick", activeTabClick);
		editor.putString("linkLongClick", linkLongClick);
		editor.putString("urlBoxClick", urlBoxClick);
		editor.putString("volumesClick", volumesClick);
		editor.putBoolean("newTabActive", newTabActive);
		editor.putBoolean("gestureSwipeNotificationBar", gestureSwipeNotificationBar);
		editor.putBoolean("gestureSwipeNavBar", gestureSwipeNavBar);
		editor.putBoolean("gestureSwipeTabs", gestureSwipeTabs);
		editor.putBoolean("gesturePinZoom", gesturePinZoom);
		editor.putBoolean("hideControlOnBack", hideControlOnBack);
		editor.putBoolean("enableDownload", enableDownload);
		editor.putInt("maxHistory",maxHistory);
		editor.putBoolean("screenFull",screenFull);
		editor.putString("theme", theme);
		editor.putString("homepageUrl", homepageUrl);
		editor.putString("lastDirectory", lastDirectory);
		editor.putString("downloadDirectory", downloadDirectory);
		editor.putString("fileSort", fileSort);
		editor.putBoolean("fileSortDescending", fileSortDescending);
			
		
		// Only bookmarks with a positive date or a star are kept. They are packed into consecutive
		// slots from "b0" up to maxBookmarks, so ids reassigned on the next load follow this
		// packed order. For example, five bookmarks of which two qualify fill b0 and b1.
		BookmarkHelper bh = BookmarkHelper.getInstance(context);
		int size = bh.bookmarkList.size();
		int max=0;
		for(int i=0;i<size;i++){
			BookmarkHelper.bookmark b = bh.bookmarkList.get(i);
			if(b.date>0||b.getStared()){
				String s=b.toString();
				editor.putString("b" + max,s);
				Helper.log(i + "save:"+s);
				max++;
				if(max >= maxBookmarks) break;
			}
		}
		// Blanking the leftover slots keeps bookmarks that were dropped or moved from reloading
		// out of their old slots.
		for(int i=max;i<maxBookmarks;i++){
			editor.putString("b" + i,"");
			Helper.log(i + "save:");
		}
		// Search items are written in list order, and anything past maxSearchItems is left out.
		size = sortedPickedList.size();
		max=0;
		for(int i=0;i<size;i++){
			SearchItem si = sortedPickedList.get(i);
			String s=si.toString();
			editor.putString("s" + max,s);
			max++;
			if(max >= maxSearchItems) 
				break;
		}
		// Slots left over from a longer list are blanked too, so removed items stay removed.
		for(int i=max;i<maxSearchItems;i++)
			editor.putString("s" + i,"");

		editor.commit();
	}

	// user agent chosen for a domain
	public class DomainUserAgent {
	    public String domain;
	    public String userAgent;
	    public DomainUserAgent(String domain,String userAgent){
		this.domain=domain;
		this.userAgent=userAgent;
	    }
	}
	/**
	 * The key that the last getUserAgentString call resolved.
	 */
	String userAgentString=null;
	public String downloadDirectory = "/sdcard/xScope/downloads";
	public String styleFavoriteList = "thumbnail";
	public String sortFavoriteList = "created";
	public String styleHistory = "date";
	public String lastDirectory = "/sdcard/";
	public String fileSort = "name";
	public boolean fileSortDescending = false;
	public boolean clearCacheOnExit = false;
	public boolean clearHistoryOnExit = false;
	public boolean clearCookiesEtcOnExit = false;
	public String pagePluginState = "on demand";
	public boolean pageLoadImages = true;
	public boolean pageLocationAware = true;
	public boolean pageShowSecurityWarnings = true;
	public ArrayList<DomainUserAgent> dsList=new ArrayList<MyBrowserSettings.DomainUserAgent>();

	/**
	 * Its order is the order in which items were saved and loaded back from the "s" slots.
	 */
	ArrayList<SearchItem> sortedPickedList=new ArrayList<SearchItem>();

	/**
	 * A null or empty domain is ignored. Every entry with an equal domain has its agent replaced
	 * in place and keeps its position; otherwise a new entry goes to index 0. The list is then
	 * trimmed to 11 entries by dropping from the end, so the entry added longest ago is lost
	 * first.
	 */
	public void updateOrInsertDs(String domain,String userAgent){
	    if(domain ==null || domain.length()==0) return;
	    boolean findOne=false;
	    for(int j=dsList.size()-1;j >=0 ;j--)
		if(dsList.get(j).domain.equals(domain)){
		    dsList.get(j).userAgent=userAgent;
		    findOne=true;
		}
	    if(!findOne){
		DomainUserAgent d = new DomainUserAgent(domain,userAgent);
		dsList.add(0,d);
	    }
	    for(int j=dsList.size()-1;j >10;j--)
		dsList.remove(j);
	}

	/**
	 * Renders the named package's icon at its intrinsic size into an ARGB_8888 bitmap and writes
	 * it as a PNG under pngFileName in the app's files directory. PNG is lossless, so the quality
	 * argument 100 has no effect. Any exception, including an unknown package, is swallowed, so
	 * the caller gets no signal that nothing was written.
	 */
	public void saveLauncherIcon(Context context,String packageName,String pngFileName){
	    PackageManager pm = context.getPackageManager();
	    try{
		Drawable icon = pm.getApplicationIcon(packageName);	
		if(icon !=null ){	
		    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		    Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(bitmap);
		    icon.draw(c);
		    // Opened once the bitmap is drawn, so a createBitmap failure leaves no stream open.
		    FileOutputStream fOut = context.openFileOutput(pngFileName, Context.MODE_WORLD_READABLE);
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    try {
			fOut.flush();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		    try {
			fOut.close();
		    } catch (IOException e) {
		    }
		}
	    }catch(Exception ex){
		//nothing
	    }

	}

	/**
	 * Reduces url with Helper.getTopDomainName and returns the agent of the first entry whose
	 * domain is exactly equal. A stored domain must therefore be in the same form that method
	 * returns. Returns null for a null url, an empty list or no match.
	 */
	public String getUserAgentFromDsList(String url){
	    if(url ==null || dsList.size()==0 )
		return null;
	    String domain = Helper.getTopDomainName(url);
	    for(int i=0;i<dsList.size();i++){
		if(dsList.get(i).domain.equals(domain))
		    return dsList.get(i).userAgent;
	    }
	    return null;
	}
	
	/**
	 * A per-domain override wins; otherwise the global pageUserAgent choice is used.
	 */
	public String getUserAgent(String url){
		String ua = getUserAgentFromDsList(url);
		if(ua!=null) return ua;
		return pageUserAgent; 
	}
	
	/**
	 * Maps the chosen key to the matching Helper constant. For example, with no override and
	 * pageUserAgent "computer" it returns DESKTOP_USERAGENT. A key outside the five listed returns
	 * null.
	 */
	public String getUserAgentString(String url){
		userAgentString =getUserAgent(url);
		if("android".equals(userAgentString))
			return Helper.ANDROID_USERAGENT;
		if("iPhone".equals(userAgentString))
			return Helper.IPHONE_USERAGENT;
		if("computer".equals(userAgentString))
			return Helper.DESKTOP_USERAGENT;
		if("iPad".equals(userAgentString))
			return Helper.IPAD_USERAGENT;
		if("android 1.6".equals(userAgentString))
			return Helper.ANDROID_1_6_USERAGENT;
		return null;
	}

	/**
	 * Leaves every field at its declared default. An object made here has no preferences or
	 * context until getInstance-style setup assigns them, and saveAll and refresh both depend on
	 * that setup.
	 */
	protected MyBrowserSettings() {
	}
}
