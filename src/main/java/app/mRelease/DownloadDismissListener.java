/*
 * Closes the completed-download dialog without opening or importing the file;
 * DownloadCompleteReceiver uses it for the cancel button.
 */
package app.mRelease;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnClickListener
	{
		final DownloadCompleteReceiver receiver;

		DownloadDismissListener(DownloadCompleteReceiver downloadCompleteReceiver)
			{
				this.receiver = downloadCompleteReceiver;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
	}
