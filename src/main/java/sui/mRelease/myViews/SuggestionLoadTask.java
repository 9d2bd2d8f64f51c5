/*
 * Builds the suggestion list for the newest pending query, caches it by query text, and asks the
 * context view to show it. Suggestions from recent entries, sorted bookmarks and search are merged
 * and de-duplicated. The context view's sortedBookmarks, pendingQueries, cache and
 * loadingInBackground fields are shared state read and written here.
 */
package sui.mRelease.myViews;

import android.text.TextUtils;

import java.util.ArrayList;

import app.mRelease.Bookmark;
import app.mRelease.BookmarkManager;

class SuggestionLoadTask implements Runnable {

	final ContextView contextView;
	private final String currentUrl;

	SuggestionLoadTask(ContextView contextView, String currentUrl) {
		this.contextView = contextView;
		this.currentUrl = currentUrl;
	}

	@Override
	public void run() {
		// The sorted bookmark list is built once, on first use, and then reused by every later
		// run.
		if(contextView.sortedBookmarks.size()==0){
			BookmarkManager b=BookmarkManager.getInstance(contextView.getContext());
			contextView.sortedBookmarks=b.sortList(b.bookmarks,7, true);
		}
		// Rechecking the queue picks up queries added after it was cleared, and only the newest of
		// these is handled.
		while(contextView.pendingQueries.size()>0) {
			String key=contextView.pendingQueries.get(contextView.pendingQueries.size()-1);
			// Older pending queries are dropped, because only the latest typed text matters.
			contextView.pendingQueries.clear();
			if(!contextView.cache.containsKey(key)) {
				ArrayList<Bookmark>list=new ArrayList<Bookmark>();
				// The three sources are called with the arguments 3, 3 and 4, in that order;
				// earlier sources win on duplicates.
				list.addAll(BookmarkManager.filterBookmarks(BookmarkManager.getInstance(contextView.getContext()).recent,key,3));
				list.addAll(BookmarkManager.filterBookmarks(contextView.sortedBookmarks,key,3));
				list.addAll(BookmarkManager.searchSuggestions(key,4));
				//no duplicates:
				for(int i=list.size()-1;i>=0;i--) {
					Bookmark itemA=list.get(i);
					// Any entry whose URL equals the page already open (ignoring case) is dropped.
					if(this.currentUrl!=null&&this.currentUrl.equalsIgnoreCase(itemA.url)) {
						list.remove(i);
						continue;
					}
					for(int j=i-1;j>=0;j--) {
						Bookmark itemB=list.get(j);
						if(itemA.title==null&&itemB.title==null) {
							if(itemA.url==null&&itemB.url==null){
								list.remove(i);
								break;
							} else if(itemA.url!=null&&itemA.url.equalsIgnoreCase(itemB.url)){
								list.remove(i);
								break;
							}
						} else if(itemA.title!=null&&itemA.title.equalsIgnoreCase(itemB.title)) {
							if(TextUtils.isEmpty(itemA.url)&&TextUtils.isEmpty(itemB.url)) {
								list.remove(i);
								break;
							} else if(!TextUtils.isEmpty(itemA.url)&&!TextUtils.isEmpty(itemB.url)) {
								list.remove(i);
								break;
							}
						}
					}
				}
				contextView.cache.put(key, list);
			}
			// Shown even when the list was already cached.
			contextView.showItem(key);
		}
		// Cleared only after the queue is empty.
		contextView.loadingInBackground=false;
	}
}
