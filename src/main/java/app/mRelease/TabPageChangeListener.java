/*
 * Relays page events of one tab's SplitViewPager to its TabController. A selection makes the
 * controller report the current WebView's title, URL and progress, schedule an update and tell
 * every TabListener. Scrolling fades the pager's ImageView children and passes scroll progress to
 * the listeners. A change in scroll state reaches the listeners at once, while the controller's
 * update is posted to run later on the pager.
 */
package app.mRelease;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final TabController controller;
    private final SplitViewPager pager;

    TabPageChangeListener(TabController controller, SplitViewPager pager) {
        this.controller = controller;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        ZoomWebView currentWebView = this.controller.getCurrentWebView();
        this.controller.notifyTitleChanged(currentWebView);
        // A null current WebView is reported with an empty URL, not null.
        this.controller.notifyUrlChanged(currentWebView, currentWebView == null ? "" : currentWebView.getUrl());
        this.controller.notifyProgressChanged(currentWebView);
        this.controller.scheduleUpdate("onPageSelected");
        // Listeners hear of the selection only after the controller's own notifications and update
        // request.
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((TabListener) it.next()).onPagerPageSelected(this.controller, this.pager);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only children whose class is exactly ImageView have their background alpha changed;
        // subclasses are skipped.
        int childIndex = 0;
        while (childIndex < this.pager.getChildCount()) {
            int alpha;
            View childAt = this.pager.getChildAt(childIndex);
            if (childAt.getClass() == ImageView.class) {
                // Alpha is 127 times the remaining offset, mod 127: offset 0.5 gives 63, and
                // offset 0 gives 127 % 127 = 0.
                alpha = ((int) (127.0f * (1.0f - positionOffset))) % 127;
                if (alpha > 200) {
                    alpha = 200;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                Color.argb(alpha, 60, 60, 60);
                childAt.getBackground().setAlpha(alpha);
            }
            childIndex++;
        }
        // The progress passed to onWebViewScrolled is page index times 100 plus the offset percent: page
        // 2 scrolled 0.35 gives 235. The other view is the tab before this pager in
        // controller.tabs.
        Iterator it = this.controller.listeners.iterator();
        // For the first pager in tabs, the index given to getWebViewAt is -1.
        while (it.hasNext()) {
            ((TabListener) it.next()).onWebViewScrolled(this.controller, this.pager.getWebView(), this.controller.getWebViewAt(controller.tabs.indexOf(this.pager) - 1), (int) Math.abs(100.0f * positionOffset) + position * 100);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((TabListener) it.next()).onPagerScrollStateChanged(this.controller, this.pager);
            if (this.controller.tabs.size() > 0 && this.controller.tabs.get(0) == this.pager && state == ViewPager.SCROLL_STATE_IDLE && this.pager.getCurrentItem() == 1) {
                this.controller.history.size();
            }
        }
        // ScrollStateRunnable reaches the controller through this listener's controller field, so
        // scheduleUpdate runs on a later turn of the pager's message queue.
        this.pager.post(new ScrollStateRunnable(this, state));
    }
}
