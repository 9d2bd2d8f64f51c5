/*
 * OK button of the command-132 homepage dialog. It stores the EditText contents, trimmed of
 * surrounding whitespace, as BrowserSettings.homepageUrl, then reloads the current tab.
 */
package app.mRelease;

import android.content.DialogInterface;
import android.widget.EditText;

class HomepageEditListener implements DialogInterface.OnClickListener
	{
		private final EditText input;

		final MenuCommandTask commandTask;

		HomepageEditListener(MenuCommandTask commandTask, EditText input)
			{
				this.commandTask = commandTask;

				this.input = input;
			}

		@Override
		public void onClick(DialogInterface dialog, int whichButton)
			{
				BrowserSettings.homepageUrl = input.getText().toString().trim();
				
				BrowserSettings.tabManager.reloadCurrent();
			}
	}
