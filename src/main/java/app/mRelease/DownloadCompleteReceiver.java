/*
 * Handles the DownloadManager completion broadcast for downloads tracked in
 * mainActivity.downloads. It finds the tracked item with the broadcast id, asks DownloadManager
 * for its status, and on success shows a dialog for the file saved under the public Downloads
 * directory; on failure it shows a toast. OpenDownloadListener, ImportBookmarkListener and
 * DownloadDismissListener handle the dialog buttons. A broadcast without a download id, or with an
 * id not in the list, is ignored.
 */
package app.mRelease;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

class DownloadCompleteReceiver extends BroadcastReceiver
	{
	
		final Main mainActivity;
	
		DownloadCompleteReceiver(Main activity)
			{
				this.mainActivity = activity;
			}
	
		@Override
		public void onReceive(Context context, Intent intent)
			{
				if (intent.getExtras() != null && intent.getExtras().containsKey(DownloadManager.EXTRA_DOWNLOAD_ID))
					{
						long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
					
						for (DownloadItem victim : (ArrayList<DownloadItem>) this.mainActivity.downloads)
							{
								if (victim != null && victim.id == id)
									{
										try
											{
												DownloadManager dm = (DownloadManager)this.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
											
												DownloadManager.Query query = new DownloadManager.Query();
											
												query.setFilterById(id);
											
												Cursor c = dm.query(query);
											
												// An empty cursor means DownloadManager returned no
												// row for the id, so nothing is shown and the item
												// stays in the list.
												if (c.moveToFirst())
													{
														int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
													
														switch (status)
															{
																case DownloadManager.STATUS_SUCCESSFUL:
																{
																
																	// The path is rebuilt from the public Downloads
																	// directory and the item's name; for example, the
																	// name "bookmarks.html" gives
																	// "<Downloads>/bookmarks.html". If no file exists
																	// there, no dialog appears and the item is kept in
																	// the list.
																	File dllFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + victim.name);
																
																	if (dllFile.exists())
																		{
																			AlertDialog.Builder alert = new AlertDialog.Builder(BrowserSettings.activity);
																		
																			alert.setTitle(victim.name);
																		
																			ImageView view = new ImageView(BrowserSettings.activity);
																		
																			alert.setView(view);
																		
																			alert.setNeutralButton(R.string.menu_open, new OpenDownloadListener(this, dllFile));
																		
																			// A case-insensitive "bookmark" anywhere in the name
																			// adds the import button, so "My_Bookmarks.html"
																			// qualifies.
																			if (victim.name.toLowerCase().contains("bookmark"))
																				{
																					alert.setPositiveButton(R.string.menu_import_bookmarks, new ImportBookmarkListener(this, dllFile));
																				}
																		
																			alert.setNegativeButton(R.string.cancel, new DownloadDismissListener(this));
																		
																			// The item leaves the list inside the for-each loop.
																			// This works only because the method returns right
																			// afterwards without advancing the iterator again.
																			this.mainActivity.downloads.remove(victim);
																		
																			AlertDialog dialog = alert.create();
																		
																			dialog.show();
																		
																			// Button icons are set after show() because
																			// AlertDialog returns its buttons only once the
																			// dialog has been created, and each icon sits above
																			// its label. The positive button is touched only
																			// under the same "bookmark" test that added it.
																			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_open, 0, 0);
																		
																			if (victim.name.toLowerCase().contains("bookmark"))
																				{
																					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_import_bookmarks, 0, 0);
																				}
																		
																			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_cancel, 0, 0);
																		}
																}
															
																break;
															
																case DownloadManager.STATUS_FAILED:
																{
																
																	BrowserUtils.showErrorToast("Download failed :(");
																}
															}
													}
											
												// This is reached for every status, so the cursor is
												// closed and the first matching item ends the
												// search.
												c.close();
												return;
											}
										  catch (Exception ex)
												{
											
												}
									}
							}
					
					}
			}
	}
