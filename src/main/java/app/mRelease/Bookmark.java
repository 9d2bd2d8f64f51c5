/*
 * Holds one history, bookmark or query entry with its visit count and times. Marking it as a
 * bookmark, either at construction or through setBookmark, flags the shared manager's sorted cache
 * as stale.
 */
package app.mRelease;

public class Bookmark {

	public int visits;

	public long created;

	long dbId;
	public long lastVisited;
	public String title;
	public String url;
	public int position;

	boolean bookmark;

	public Bookmark(String title, String url, long created, long lastVisited,
			int visits, boolean add, int position) {
		super();
		this.title = title;
		// A null title becomes a placeholder, so title is never null after construction.
		if (this.title == null)
			this.title = "n/a";

		this.url = url;
		this.created = created;

		this.lastVisited = lastVisited;
		this.visits = visits;
		this.position = position;

		this.bookmark = add;
		if (bookmark) {
			BookmarkManager.getInstance(BrowserSettings.activity).cacheDirty = true;
		}

	}

	public void setBookmark(boolean add1, boolean save) {

		// The cache is dirtied only when the flag actually changes, and listeners are notified of
		// the change only when save is true.
		if (bookmark != add1) {
			bookmark = add1;
			BookmarkManager.getInstance(BrowserSettings.activity).cacheDirty = true;
			if (save)
				BrowserSettings.pageTouchHandler.notifyListeners(this);
		}
	}


	public boolean isBookmark() {
		return bookmark;
	}

	public boolean equals(Object obj) {
		Bookmark other = (Bookmark) obj;
		return (this.title.equals(other.title) && this.url.equals(other.url)
				&& this.created == other.created && this.lastVisited == other.lastVisited
				&& this.visits == other.visits
				&& this.position == other.position && this.bookmark == other.bookmark);
	}

	/**
	 * These six newline-separated fields, in this order, are the format BookmarkManager stores in
	 * preferences and parses back by index.
	 */
	public String toString() {
		return (title + "\n" + url + "\n" + created + "\n" + visits + "\n"
				+ lastVisited + "\n"
				+ bookmark);
	}

}
