/*
 * A button listener that only closes its dialog; DownloadClickReceiver uses it for the OK button
 * beside cancel-download.
 */
package app.mRelease;

import android.content.DialogInterface;

class ClickDismissListener implements DialogInterface.OnClickListener
	{
		final DownloadClickReceiver receiver;

		ClickDismissListener(DownloadClickReceiver downloadClickReceiver)
			{
				this.receiver = downloadClickReceiver;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
	}
