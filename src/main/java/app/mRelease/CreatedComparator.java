/*
 * Orders bookmarks by creation time, oldest first, for BookmarkManager.sortList; compare casts
 * both arguments to Bookmark and hands them to compareCreated.
 */
package app.mRelease;

import java.util.Comparator;

class CreatedComparator implements Comparator {

	final BookmarkManager manager;

	CreatedComparator(BookmarkManager bookmarkManager) {
		manager = bookmarkManager;
	}

	public int compareCreated(Bookmark a, Bookmark b) {
		return ((a.created > b.created) ? 1
				: (a.created < b.created) ? -1
						: 0);
	}

	public int compare(Object obj, Object obj1) {
		Bookmark b1 = (Bookmark) obj;
		Bookmark b2 = (Bookmark) obj1;
		return compareCreated(b1, b2);
	}
}
