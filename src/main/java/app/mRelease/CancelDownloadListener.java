/*
 * Handles the cancel-download button of the dialog that DownloadClickReceiver shows. It closes the
 * dialog, then drops the download both from DownloadManager and from the activity's download list.
 */
package app.mRelease;

import android.app.DownloadManager;
import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener
	{
		private final DownloadItem item;

		private final DownloadManager downloadManager;

		final DownloadClickReceiver receiver;

		CancelDownloadListener(DownloadClickReceiver downloadClickReceiver, DownloadItem item, DownloadManager downloadManager)
			{
				this.receiver = downloadClickReceiver;

				this.item = item;

				this.downloadManager = downloadManager;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				// A null item only closes the dialog. Otherwise the id removed from the system
				// queue also leaves mainActivity.downloads, so later broadcasts no longer match
				// it.
				if (item != null)
					{
						downloadManager.remove(item.id);
						
						this.receiver.mainActivity.downloads.remove(item);
					}
			}
	}
