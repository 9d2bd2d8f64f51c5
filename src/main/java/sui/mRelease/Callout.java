/*
 * A callout bubble view: a vertical LinearLayout holding an arrow row (l1) of three images and a
 * content row (l2) with a bubble background. The constructors build both rows through fill().
 * setTipOnTop then reorders the rows and swaps between the plain and "_b" drawable sets, so the
 * arrow sits above or below the content. calculateTipLocalX widens the first image so the arrow
 * lines up with a given screen x, and records that x relative to the callout. setY places the
 * callout by its top margin. Both casts expect RelativeLayout.LayoutParams, so the callout must be
 * attached to a RelativeLayout before either is called.
 */
package sui.mRelease;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Callout extends LinearLayout {
	LinearLayout l1;
	LinearLayout l2;

	ImageView iv00;
	ImageView iv10;
	ImageView iv20;

	V views;
	public int tipLocalX = 0;
	public boolean isTipOnTop = false;

	public Callout(Context context, AttributeSet attrs) {
		super(context, attrs);
		views = V.getInstance(context);
		// fill() runs only while iv00 is unset, so the child views are built once.
		if (iv00 == null)
			fill();
	}

	public Callout(Context context) {
		super(context);
		views = V.getInstance(context);
		if (iv00 == null)
			fill();
	}

	@SuppressWarnings("deprecation")
	private void fill() {

		// avoid pass touch into layer below
		OnTouchListener l = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		setOnTouchListener(l);
		setOrientation(VERTICAL);
		
		// arrow
		l1 = new LinearLayout(getContext());
		this.addView(l1);
		// addView gave l1 default LinearLayout.LayoutParams from this layout, which is why the
		// cast holds.
		LayoutParams lp1 = (LayoutParams) l1.getLayoutParams();
		lp1.width = LayoutParams.FILL_PARENT;
		lp1.height = LayoutParams.FILL_PARENT;
		l1.setLayoutParams(lp1);

		iv00 = new ImageView(getContext());
		iv00.setBackgroundDrawable(views.getNamedDrawable("c_00"));
		l1.addView(iv00);

		iv10 = new ImageView(getContext());
		iv10.setBackgroundDrawable(views.getNamedDrawable("c_10"));
		l1.addView(iv10);
		LayoutParams lpv10 = (LayoutParams) iv10.getLayoutParams();
		iv10.setLayoutParams(lpv10);

		iv20 = new ImageView(getContext());
		iv20.setBackgroundDrawable(views.getNamedDrawable("c_20"));
		l1.addView(iv20);
		LayoutParams lpv = (LayoutParams) iv20.getLayoutParams();
		// Weight 1 lets iv20 take whatever width iv00 and iv10 leave, so widening iv00 moves iv10
		// along the row.
		lpv.weight = 1;
		iv20.setLayoutParams(lpv);

		// content
		l2 = new LinearLayout(getContext());
		this.addView(l2);
		LayoutParams lp2 = (LayoutParams) l2.getLayoutParams();
		lp2.width = LayoutParams.FILL_PARENT;
		l2.setLayoutParams(lp2);

		l2.setBackgroundDrawable(views.getNamedDrawable("c_1"));
	}

	public void calculateTipLocalX(int absoluteX) {
		// substract the left of arrow positon from window, leaving parts not
		// counting, then plus bubble position
		int absoluteLeft = 0;
		View v = iv00;
		// Adds up getLeft() of each ancestor View up the tree, stopping at the first parent that
		// is not a View, to get the row's left edge in root coordinates.
		while (v.getParent() != null && v.getParent() instanceof View) {
			v = (View) v.getParent();
			absoluteLeft += v.getLeft();
		}

		int relativeX = absoluteX - absoluteLeft;
		LayoutParams lp = (LayoutParams) iv00.getLayoutParams();
		// Example: absoluteX 150 with absoluteLeft 30 gives relativeX 120 and an iv00 width of
		// 100; an x near the left edge is clamped to a width of 10.
		int dx = relativeX - 20;
		if (dx < 10)
			dx = 10;
		lp.width = dx;
		
		iv00.setLayoutParams(lp);

		int[] location = new int[2];
		this.getLocationOnScreen(location);
		RelativeLayout.LayoutParams lpMain=(RelativeLayout.LayoutParams) getLayoutParams();
		// tipLocalX is the target x minus the callout's on-screen left and its left margin,
		// floored at 0.
		tipLocalX = absoluteX - location[0] - lpMain.leftMargin;
		if (tipLocalX < 0)
			tipLocalX = 0;
	}

	public void setY(int absoluteY) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		// Only the top margin changes; the left margin is kept and right and bottom are set to 0.
		lp.setMargins(lp.leftMargin, absoluteY, 0, 0);
	}

	@SuppressWarnings("deprecation")
	public void setTipOnTop(boolean _isTipOnTop) {
		isTipOnTop = _isTipOnTop;

		// Both rows are removed and re-added in the new order: arrow first when the tip is on top,
		// content first otherwise.
		this.removeAllViews();
		if (_isTipOnTop) {
			iv00.setBackgroundDrawable(views.getNamedDrawable("c_00"));
			iv10.setBackgroundDrawable(views.getNamedDrawable("c_10"));
			iv20.setBackgroundDrawable(views.getNamedDrawable("c_20"));
			l2.setBackgroundDrawable(views.getNamedDrawable("c_1"));

			this.addView(l1);
			this.addView(l2);
		} else {
			iv00.setBackgroundDrawable(views.getNamedDrawable("c_00_b"));
			iv10.setBackgroundDrawable(views.getNamedDrawable("c_10_b"));
			iv20.setBackgroundDrawable(views.getNamedDrawable("c_20_b"));
			l2.setBackgroundDrawable(views.getNamedDrawable("c_1_b"));

			this.addView(l2);
			this.addView(l1);
		}

		LayoutParams lp2 = (LayoutParams) l1.getLayoutParams();
		// The arrow row's height follows the intrinsic height of the drawable just set on iv10.
		lp2.height = iv10.getBackground().getIntrinsicHeight();
		l1.setLayoutParams(lp2);

		// Padding is applied after the background because setting a background drawable can
		// replace a view's padding.
		l2.setPadding(views.getPadding("callout_left"),
				views.getPadding("callout_top"), views.getPadding("callout_right"),
				views.getPadding("callout_bottom"));
	}

	public LinearLayout getLinearLayoutContent() {
		return l2;
	}
}
