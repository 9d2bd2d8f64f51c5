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
			((SplitViewPager)owner.overlayLayer.getChildAt(i)).setPadding(VideoFullscreenManager.contentFrame.getWidth() - owner.stackPaddingOffset, -(VideoFullscreenManager.contentFrame.getHeight() - owner.stackPaddingOffset), -(VideoFullscreenManager.contentFrame.getWidth() - owner.stackPaddingOffset), VideoFullscreenManager.contentFrame.getHeight() - owner.stackPaddingOffset);
		}
		// openTab keeps at most one child in tabLayer, so only index 0 needs it.
		if (owner.tabLayer.getChildCount() > 0)
		{
			((SplitViewPager)owner.tabLayer.getChildAt(0)).setPadding(VideoFullscreenManager.contentFrame.getWidth() - owner.frontPaddingOffset, -(VideoFullscreenManager.contentFrame.getHeight() - owner.frontPaddingOffset), -(VideoFullscreenManager.contentFrame.getWidth() - owner.frontPaddingOffset), VideoFullscreenManager.contentFrame.getHeight() - owner.frontPaddingOffset);
		}
	}
}
