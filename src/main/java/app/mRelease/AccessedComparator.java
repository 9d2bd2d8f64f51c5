/*
 * Orders bookmarks by last visit time, oldest first, for BookmarkManager.sortList; compare casts
 * both arguments to Bookmark and hands them to compareAccessed.
 */
package app.mRelease;

import java.util.Comparator;

class AccessedComparator implements Comparator {

	final BookmarkManager manager;

	AccessedComparator(BookmarkManager bookmarkManager) {
		manager = bookmarkManager;
	}

	public int compareAccessed(Bookmark a, Bookmark b) {
		return ((a.lastVisited > b.lastVisited) ? 1
				: (a.lastVisited < b.lastVisited) ? -1
						: 0);
	}

	public int compare(Object obj, Object obj1) {
		Bookmark b1 = (Bookmark) obj;
		Bookmark b2 = (Bookmark) obj1;
		return compareAccessed(b1, b2);
	}
}
