/*
 * Sorts Bookmark objects alphabetically by title; compare casts both arguments to Bookmark, so
 * objects of any other type throw ClassCastException.
 */
package app.mRelease;

import java.util.Comparator;

/** The name comparator, compares names using String.compareToIgnoreCase. */
class TabNameComparator implements Comparator {

  final BookmarkManager owner;
  
  TabNameComparator(BookmarkManager manager) {
    owner = manager;
  }

  public int compareNames(Bookmark a, Bookmark b) {
    return a.title.compareToIgnoreCase(b.title);
  }

  public int compare(Object o1, Object o2) {
    return compareNames((Bookmark)o1, (Bookmark)o2);
  }
}
