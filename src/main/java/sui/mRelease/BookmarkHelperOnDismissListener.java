/*
 * Dismiss handler that calls exit() on C.getInstance(Helper.context) whenever the dialog closes,
 * by button, back key or code.
 */
package sui.mRelease;

import android.content.DialogInterface;

class BookmarkHelperOnDismissListener implements
		android.content.DialogInterface.OnDismissListener {

	final BookmarkHelper owner;

	BookmarkHelperOnDismissListener(BookmarkHelper bookmarkHelper) {
		owner = bookmarkHelper;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		C.getInstance(Helper.context).exit();
	}

}
