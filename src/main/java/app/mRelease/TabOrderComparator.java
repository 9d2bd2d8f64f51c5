/*
 * Compares only the visits field, using explicit comparisons that return -1, 0 or 1; compare casts
 * both arguments to Bookmark.
 */
package app.mRelease;

import java.util.Comparator;

/**
 * Orders entries by ascending visit count.
 */
public class TabOrderComparator implements Comparator {

  final BookmarkManager owner;
  
  public TabOrderComparator(BookmarkManager manager) {
    owner = manager;
  }

  public int compareOrder(Bookmark a, Bookmark b) {
    if (a.visits > b.visits) return 1;
    if (a.visits < b.visits) return -1;
    return 0;
  }

  public int compare(Object o1, Object o2) {
    return compareOrder((Bookmark)o1, (Bookmark)o2);
  }

}
