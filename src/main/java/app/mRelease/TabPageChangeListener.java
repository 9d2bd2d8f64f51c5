package app.mRelease;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

import sui.mRelease.dualpager.SplitViewPager;
import sui.mRelease.myViews.ZoomWebView;

/**
 * Forwards page changes of one SplitViewPager to the controller's notifications, then to every
 * registered TabListener.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final TabController controller;
    private final SplitViewPager pager;

    TabPageChangeListener(TabController controller, SplitViewPager pager) {
        this.controller = controller;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int i) {
        // A null current view is passed on as is, with "" as its URL, so getUrl is never called on
        // null.
        ZoomWebView currentWebView = this.controller.getCurrentWebView();
        this.controller.notifyTabAction(currentWebView);
        this.controller.notifyTabEvent(currentWebView, currentWebView == null ? "" : currentWebView.getUrl());
        this.controller.notifyPageDone(currentWebView);
        this.controller.scheduleUpdate("onPageSelected");
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((TabListener) it.next()).onPagerPageSelected(this.controller, this.pager);
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        int i3 = 0;
        while (i3 < this.pager.getChildCount()) {
            int i4;
            View childAt = this.pager.getChildAt(i3);
            if (childAt.getClass() == ImageView.class) {
                i4 = ((int) (127.0f * (1.0f - f))) % 127;
                if (i4 > 200) {
                    i4 = 200;
                }
                if (i4 < 0) {
                    i4 = 0;
                }
                Color.argb(i4, 60, 60, 60);
                childAt.getBackground().setAlpha(i4);
            }
            i3++;
        }
        // The progress passed to onWebViewScrolled is page index times 100 plus the offset percent: page
        // 2 scrolled 0.35 gives 235. The other view is the tab before this pager in
        // controller.tabs.
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((TabListener) it.next()).onWebViewScrolled(this.controller, this.pager.getWebView(), this.controller.getWebViewAt(controller.tabs.indexOf(this.pager) - 1), (int) Math.abs(100.0f * f) + i * 100);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Iterator it = this.controller.listeners.iterator();
        while (it.hasNext()) {
            ((TabListener) it.next()).onPagerScrollStateChanged(this.controller, this.pager);
            if (this.controller.tabs.size() > 0 && this.controller.tabs.get(0) == this.pager && i == 0 && this.pager.getCurrentItem() == 1) {
                this.controller.history.size();
            }
        }
        // Posting defers the log until after every listener has been told of the new state.
        this.pager.post(new ScrollStateRunnable(this, i));
    }
}
