/*
 * Cancel button of the Google bookmark import dialog that MenuCommandTask command 151 opens; it
 * only closes the dialog.
 */
package app.mRelease;

import android.content.DialogInterface;

class GoogleImportCancelListener implements DialogInterface.OnClickListener
	{
		final MenuCommandTask commandTask;

		GoogleImportCancelListener(MenuCommandTask commandTask)
			{
				this.commandTask = commandTask;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
	}
