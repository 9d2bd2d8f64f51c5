/*
 * Callback that receives a chosen color as a packed ARGB int.
 */
package sui.mRelease.myViews;

public interface ColorSelectListener {
	public void onColorSelected(int color);
}
