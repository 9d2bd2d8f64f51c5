/*
 * Forwards a picked color to the dialog's own listener and then dismisses the dialog.
 */
package sui.mRelease.myViews;

class ColorDialogListener implements ColorSelectListener {

	final ColorDialog dialog;
	
	ColorDialogListener(ColorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onColorSelected(int color) {
		// The callback runs before dismiss, so it still sees the dialog open.
		dialog.colorListener.onColorSelected(color);
		dialog.dismiss();
	}

}
