/*
 * A two-page TouchLockPager that shows a left and a right view. setViews installs them through a
 * fresh SplitPagerAdapter, and release tears them down, destroying any ZoomWebView among them.
 */
package sui.mRelease.dualpager;

import android.content.Context;
import android.view.View;

import sui.mRelease.myViews.ZoomWebView;

public class SplitViewPager extends TouchLockPager {
	View leftView;
	View rightView;

	public SplitViewPager(Context context) {
		super(context);
	}

	/**
	 * Both views must be non-null, because the adapter adds them without checking. Either view
	 * that is a ZoomWebView gets this pager as its hostPager.
	 */
	public void setViews(View leftView, View rightView) {
		this.leftView = leftView;
		if (this.leftView instanceof ZoomWebView) {
			((ZoomWebView) this.leftView).hostPager = this;
		}
		if (rightView instanceof ZoomWebView) {
			((ZoomWebView) rightView).hostPager = this;
		}
		this.rightView = rightView;
		// A new adapter is made on each call and then refreshed explicitly, so the pager rebuilds
		// its pages from the fields just set.
		SplitPagerAdapter adapter = new SplitPagerAdapter(this);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void release() {
		// Steps run in this order: the adapter is detached, the child views are removed, each
		// ZoomWebView is destroyed with its own label, and both fields are cleared, so the getters
		// return null after release.
		setAdapter(null);
		removeAllViews();
		if (leftView instanceof ZoomWebView) {
			((ZoomWebView) leftView).selfDestroy("viewPager");
		}
		if (rightView instanceof ZoomWebView) {
			((ZoomWebView) rightView).selfDestroy("viewPager right");
		}
		leftView = null;
		rightView = null;
	}

	public View getLeftView() {
		return leftView;
	}

	public View getRightView() {
		return rightView;
	}

	/**
	 * Only the left view is checked, so this returns null when the left view is not a ZoomWebView,
	 * even if the right one is.
	 */
	public ZoomWebView getWebView() {
		return this.leftView instanceof ZoomWebView ? (ZoomWebView) this.leftView
				: null;
	}
}
