/*
 * Cancel button of the homepage dialog from command 132. Its handler is empty, so
 * BrowserSettings.homepageUrl stays as it was.
 */
package app.mRelease;

import android.content.DialogInterface;

class HomepageCancelListener implements DialogInterface.OnClickListener
	{
		final MenuCommandTask commandTask;

		HomepageCancelListener(MenuCommandTask commandTask)
			{
				this.commandTask = commandTask;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
			}
	}
