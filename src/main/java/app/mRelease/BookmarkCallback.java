package app.mRelease;

import sui.mRelease.myViews.RowItem;

/**
 * Callback class to manage bookmark dialog outcomes.
 */
class BookmarkCallback implements PageTouchListener {

    /**
     * Row whose star icon follows the bookmark state.
     */
    private final RowItem item;

    /**
     * Constructor.
     */
    BookmarkCallback(MenuActionListener owner, RowItem item) {
        this.item = item;
    }

    @Override
    public void onGestureStateChanged(GestureState oldState, GestureState newState) {

    }

    /**
     * Closes the dialog and updates the star icon to the new bookmark state.
     *
     * @param bookmark - the bookmark whose state changed.
     */
    @Override
    public void onBookmarkChanged(Bookmark bookmark) {
        // The star icon follows the new state, and only a newly set bookmark opens the edit
        // dialog. Bookmarks are saved in both cases.
        BrowserSettings.pageTouchHandler.removeLastListener();

        if (bookmark.isBookmark()) {
            item.setIconResource(R.drawable.menu_star_on);
            BrowserUtils.showEditBookmarkDialog(bookmark);
        }
        else {
            item.setIconResource(R.drawable.menu_star_off);
        }

        BookmarkManager.getInstance(MainViews.activity).saveBookmarks();
    }

    @Override
    public boolean onSwipeUp() {
         return false;
    }

    @Override
    public boolean onSwipeDown() {
        return false;
    }
}
