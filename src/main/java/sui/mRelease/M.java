/*
 * Holds the list of BV entries and which one is visible, and tells C about each add, removal,
 * visibility change and move to the background. setVisibleBvIndex turns setFlashAndMore on only
 * for the newly visible BV's active web view and off for every other web view. removeBvIndex keeps
 * the visible index on the same entry, or on a neighbour when the visible entry itself is removed.
 * getInstance returns one shared object and rebinds its context on each call.
 */
package sui.mRelease;

import android.content.Context;

import java.util.ArrayList;

public class M {
	private static M instance = null;
	private Context context;

	protected M() {
	}

	public static M getInstance(Context context) {
		if (instance == null)
			instance = new M();
		instance.context = context;
		return instance;
	}

	public void reset() {
		// Destroys every web view of every BV and empties the list without notifying C.
		_visibleBv = null;
		_visibleBvIndex = -1;
		
		for (int i = bvList.size() - 1; i >= 0; i--) {
			BV bv = bvList.get(i);
			if (bv != null) {
				for (int j = bv.webViewList.size()-1; j >=0; j--) {
					MyWebView v=bv.webViewList.get(j);
					if (v != null) {
						v.destroyManually();
					}
				}
			}
		}
		
		bvList.clear();
	}

	public ArrayList<BV> bvList = new ArrayList<BV>();

	private int _visibleBvIndex = -1;
	private BV _visibleBv = null;

	public BV getVisibleBv() {
		return _visibleBv;
	}

	public int getVisibleBvIndex() {
		return _visibleBvIndex;
	}

	public int getBvIndex(BV bv) {
		return bvList.indexOf(bv);
	}

	public void setVisibleBvIndex(int newIndex) {
		Helper.log("setVisibleBvIndex" + newIndex);
		BV oldVisible=_visibleBv;
		
		// Any negative index clears the visible BV.
		if (newIndex < 0) {
			_visibleBv = null;
			_visibleBvIndex = -1;
		}
		else {
			BV oldBv = _visibleBv;
			// newIndex must be below bvList.size(), or get throws.
			_visibleBv = bvList.get(newIndex);
			_visibleBvIndex = newIndex;
			MyWebView activeWebView = _visibleBv.getActiveWebView();
			for (int i = bvList.size()-1; i >=0; i--) {
				BV bv = bvList.get(i);
				for (int j = bv.webViewList.size()-1; j>=0; j--) {
					MyWebView webView = bv.webViewList.get(j);
					if (webView != null)
						webView
								.setFlashAndMore((webView == activeWebView) ? true
										: false);
				}
			}
		}

		C.getInstance(context).modelBvSetVisible(_visibleBvIndex, _visibleBv);
		
		// oldVisible is compared by identity, so reselecting the same BV sends no background
		// notice.
		if (oldVisible!=_visibleBv && oldVisible!=null){
			// Passes the index of the BV that goes to the background.
			C.getInstance(context).modelBvBroughtToBackground(getBvIndex(oldVisible), oldVisible);
			//background should not be fromOutside backgroud
			if (oldVisible.webViewList.size()>0){
				oldVisible.webViewList.get(0).fromOutside=false;
			}
		}
	}

	public MyWebView getVisibleWebView() {
		if (_visibleBv != null) {
			return _visibleBv.getVisibleWebView2();
		} else {
			return null;
		}

	}

	public void removeBvIndex(int bvIndex) {
		Helper.log("removeBvIndex" + bvIndex);
		if (bvIndex < bvList.size() && bvIndex >= 0) {
			BV bvRemoved = bvList.get(bvIndex);
			bvList.remove(bvIndex);
			C.getInstance(context).modelBvRemoved(bvIndex, bvRemoved);
			// Example: with BVs 0 to 3 and index 2 visible, removing 1 makes the index 1. Removing
			// 2 keeps index 2, now the old BV 3. Removing 3 while it is visible moves the index to
			// 2.
			if (bvIndex <= _visibleBvIndex){
				if (bvIndex==_visibleBvIndex){
					// if just removed item later in the list, sidx should still be the same
					if (bvList.size()>_visibleBvIndex){
						setVisibleBvIndex(_visibleBvIndex);
					}
					// if not, after removing the tail item, visible idx should move forward by 1
					else
						setVisibleBvIndex(_visibleBvIndex-1);
				}
				else{
					setVisibleBvIndex(_visibleBvIndex-1);
				}
			}
		}
	}

	public BV addNewBv(boolean setVisible) {
		Helper.log("addNewBv" + setVisible);
		BV bv = new BV(context);
		bvList.add(bv);
		// C is told about the new BV, at the last index, before it is made visible.
		C.getInstance(context).modelBvAdded(bvList.size()-1, bv);
		if (setVisible)
			setVisibleBvIndex(bvList.size() - 1);
		return bv;
	}
}
