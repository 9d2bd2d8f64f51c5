/*
 * Dialog click handler that, whatever button is pressed, calls exit() on the object C.getInstance
 * returns for Helper.context.
 */
package sui.mRelease;

import android.content.DialogInterface;

class BookmarkHelperOnClickListener implements
		android.content.DialogInterface.OnClickListener {

	final BookmarkHelper owner;

	BookmarkHelperOnClickListener(BookmarkHelper bookmarkHelper) {
		owner = bookmarkHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		C.getInstance(Helper.context).exit();
	}
}
