/*
 * Open button of the completed-download dialog. HTML files load in the current tab, and anything
 * else goes to BrowserUtils.openFile.
 */
package app.mRelease;

import android.content.DialogInterface;

import java.io.File;

class OpenDownloadListener implements DialogInterface.OnClickListener
	{
		private final File file;

		final DownloadCompleteReceiver receiver;

		OpenDownloadListener(DownloadCompleteReceiver downloadCompleteReceiver, File file)
			{
				this.receiver = downloadCompleteReceiver;

				this.file = file;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				if (BrowserSettings.tabManager.getCurrentTab() != null && (file.getName().toLowerCase().endsWith(".htm") || file.getName().toLowerCase().endsWith(".html")))
					{
						BrowserSettings.tabManager.getCurrentTab().loadUrl("file://" + this.file.getPath());
					}
				  else
				  {
					  BrowserUtils.openFile(this.file);
					}
			}
	}
