/*
 * Reapplies off-screen padding after each global layout of overlayLayer: every overlayLayer child
 * gets stackPaddingOffset and the first tabLayer child gets frontPaddingOffset. The padding has
 * the same shape that openTab and refreshLayout set when they park a pager, so a parked pager
 * keeps only the offset in pixels visible as contentFrame changes size.
 */
package app.mRelease;

import android.view.ViewTreeObserver;

import sui.mRelease.dualpager.SplitViewPager;

/**
 * The offset padding depends on the size of contentFrame, so it is applied again after every
 * layout.
 */
class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TabController owner;

	PaddingLayoutListener(TabController o) {
		owner = o;
	}

	@Override
	public void onGlobalLayout() {
		for (int i = owner.overlayLayer.getChildCount() - 1; i >= 0; i--)
		{
			((SplitViewPager)owner.overlayLayer.getChildAt(i)).setPadding(BrowserViews.contentFrame.getWidth() - owner.stackPaddingOffset, -(BrowserViews.contentFrame.getHeight() - owner.stackPaddingOffset), -(BrowserViews.contentFrame.getWidth() - owner.stackPaddingOffset), BrowserViews.contentFrame.getHeight() - owner.stackPaddingOffset);
		}
		// Only child 0 is handled; openTab empties tabLayer before each add, so on that path it
		// holds one pager at most.
		if (owner.tabLayer.getChildCount() > 0)
		{
			((SplitViewPager)owner.tabLayer.getChildAt(0)).setPadding(BrowserViews.contentFrame.getWidth() - owner.frontPaddingOffset, -(BrowserViews.contentFrame.getHeight() - owner.frontPaddingOffset), -(BrowserViews.contentFrame.getWidth() - owner.frontPaddingOffset), BrowserViews.contentFrame.getHeight() - owner.frontPaddingOffset);
		}
	}
}
