/*
 * Feeds a SplitViewPager exactly two pages: the owner's leftView at position 0 and its rightView
 * at any other position. Each page object is the view itself, which isViewFromObject relies on.
 */
package sui.mRelease.dualpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class SplitPagerAdapter extends PagerAdapter {
	final SplitViewPager owner;

	public SplitPagerAdapter(SplitViewPager owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final View v;
		if (position == 0) {
			v = owner.leftView;
		} else {
			v = owner.rightView;
		}
		// A View can have only one parent, and addView throws if it already has one, so the view
		// is first detached from any earlier container.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		((ViewGroup) container).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged drop both pages and instantiate them
		// again, so views replaced through setViews are picked up.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}
}
