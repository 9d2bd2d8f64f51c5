/*
 * Identity interpolation: output equals elapsed fraction, giving constant speed.
 */
package app.mRelease;

import android.view.animation.Interpolator;

class LinearInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return input;
	}
}
