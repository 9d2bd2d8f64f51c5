/*
 * Receives a picked color and shows its int value in an error toast; for example, 255 gives
 * "color=255".
 */
package app.mRelease;

import sui.mRelease.myViews.ColorSelectListener;

class ColorPickListener implements ColorSelectListener
	{
		final Main mainActivity;

		ColorPickListener(Main activity)
			{
				this.mainActivity = activity;
			}

		@Override
		public void onColorSelected(int color)
			{
				BrowserUtils.showErrorToast("color=" + Integer.toString(color));
			}
	}
