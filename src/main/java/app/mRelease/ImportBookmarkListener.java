/*
 * Import button of the completed-download dialog, which is added only for names containing
 * "bookmark". It closes the dialog, imports the downloaded file through BookmarkManager, then
 * loads command page 7, the same page command 108 opens after a browser import.
 */
package app.mRelease;

import android.content.DialogInterface;

import java.io.File;

class ImportBookmarkListener implements DialogInterface.OnClickListener
	{
		private final File file;

		final DownloadCompleteReceiver receiver;

		ImportBookmarkListener(DownloadCompleteReceiver downloadCompleteReceiver, File file)
			{
				this.receiver = downloadCompleteReceiver;

				this.file = file;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				BookmarkManager.getInstance(BrowserSettings.activity).importFile(this.file);
				
				BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(7, null));
			}
	}
