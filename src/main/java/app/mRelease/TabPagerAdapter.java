package app.mRelease;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Each page is the tab's own container view, in the order of the tabs list.
 */
class TabPagerAdapter extends android.support.v4.view.PagerAdapter {

	final TabManager owner;

	TabPagerAdapter(TabManager tabManager){
		owner=tabManager;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}
	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return owner.tabs.size();
	}
	@Override
	public Object instantiateItem(View container, int position) {
		// The container is inserted at child index 0, beneath the pager's existing children.
		FrameLayout layout=owner.tabs.get(position).getContainer();
		((ViewGroup) container).addView(layout,0);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return layout;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {		
		return view==(View)object;
	}

	// No stored position: the pager rebuilds its pages on every change
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved.
		return null;
	}
}
