/*
 * Reacts to a click on a download notification by matching the clicked download ids against
 * mainActivity.downloads. For the first match it shows a dialog titled with the item's name,
 * offering to cancel the download or close the dialog. CancelDownloadListener and
 * ClickDismissListener handle the two buttons.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Set;

class DownloadClickReceiver extends BroadcastReceiver
	{
	
		final Main mainActivity;
	
		DownloadClickReceiver(Main activity)
			{
				this.mainActivity = activity;
			}
	
		@Override
		public void onReceive(Context context, Intent intent)
			{
			
				Set<String> keys = intent.getExtras().keySet();
			
				// Scans every extra key and acts only on the one that holds the clicked download
				// ids.
				for (String key : keys)
					{
						if (DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS.equals(key))
							{
								long[] ids = intent.getLongArrayExtra(key);
							
								DownloadManager dm = (DownloadManager)this.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
							
								// The labeled break ends both loops after one dialog, so a click
								// that reports several tracked ids still shows a single dialog.
								search: for (long id : ids)
									{
										for (DownloadItem dl : (ArrayList<DownloadItem>) this.mainActivity.downloads)
											{
												if (dl != null && dl.id == id)
													{
	
														// The dialog is built on BrowserSettings.activity
														// rather than on the broadcast context passed to
														// onReceive.
														AlertDialog.Builder alert = new AlertDialog.Builder(BrowserSettings.activity);
													
														alert.setTitle(dl.name);
													
														ImageView view = new ImageView(BrowserSettings.activity);
													
														alert.setView(view);
													
														alert.setPositiveButton(R.string.cancel_download, new CancelDownloadListener(this, dl, dm));
													
														alert.setNegativeButton(R.string.ok, new ClickDismissListener(this));
													
														alert.create().show();
													
														break search;
													}
											}
									}
							}
					}
			}
	}
