/*
 * Cancel button of the command-150 SD import dialog; it only closes the dialog and starts no
 * import.
 */
package app.mRelease;

import android.content.DialogInterface;

class SdImportCancelListener implements DialogInterface.OnClickListener
	{
		final MenuCommandTask commandTask;

		SdImportCancelListener(MenuCommandTask commandTask)
			{
				this.commandTask = commandTask;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
	}
