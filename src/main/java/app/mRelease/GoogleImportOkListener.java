/*
 * OK button of the command-151 dialog. It closes the dialog and loads a fixed Google bookmarks
 * page over HTTPS in the current tab.
 */
package app.mRelease;

import android.content.DialogInterface;

class GoogleImportOkListener implements DialogInterface.OnClickListener
	{
		final MenuCommandTask commandTask;

		GoogleImportOkListener(MenuCommandTask commandTask)
			{
				this.commandTask = commandTask;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				BrowserSettings.tabManager.getCurrentTab().loadUrl("https://www.google.com/bookmarks/bookmarks.html");
			}
	}
