/*
 * Ok button of the command-150 SD import dialog. It closes the dialog and opens command page 5 on
 * lastDirectory, URL-encoded, or on "/" when that directory does not exist.
 */
package app.mRelease;

import android.content.DialogInterface;

import java.io.File;
import java.net.URLEncoder;

class SdImportOkListener implements DialogInterface.OnClickListener
	{
		final MenuCommandTask commandTask;

		SdImportOkListener(MenuCommandTask commandTask)
			{
				this.commandTask = commandTask;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				
				File oldDir = new File(BrowserSettings.lastDirectory);
				
				if (oldDir.exists())
					{
						BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, URLEncoder.encode(BrowserSettings.lastDirectory)));
					}
					else
					{						
						// The root path is passed here unencoded, while the lastDirectory branch
						// above is URL-encoded.
						BrowserSettings.tabManager.getCurrentTab().loadUrl(StartPageBuilder.buildCommandUrl(5, "/"));
					}
			}
	}
