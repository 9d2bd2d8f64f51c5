package sui.mRelease.myViews;

import android.view.View;

import app.mRelease.R;
import app.mRelease.BrowserViews;

class RemoveViewRunnable implements Runnable {
    final PostRemoveRunnable owner;
    private final View target;

    RemoveViewRunnable(PostRemoveRunnable owner, View target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        owner.owner.contextView.removeView(target);
        // Removing the list view also resets the search state: the shared cache, queued queries,
        // adapter and sorted bookmarks are all dropped.
        if (target == owner.owner.contextView.listView) {
            ContextView.cache.clear();
            owner.owner.contextView.pendingQueries.clear();
            owner.owner.contextView.listView.setAdapter(null);
            owner.owner.contextView.sortedBookmarks.clear();
            BrowserViews.searchEditText.clearFocus();
            // The tag and icon are rewritten only when the button is not already in refresh mode.
            if (!"refresh".equals(BrowserViews.actionButton.getTag())) { //reset action button
                BrowserViews.actionButton.setTag("refresh");
                BrowserViews.actionButton.setImageResource(R.drawable.action_refresh);
            }
        }
    }
}
