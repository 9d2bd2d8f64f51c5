/*
 * Builds and shows every popup of the browser through one entry point, showDialog, which takes an
 * integer dialog type and a varargs array of extra data whose layout depends on that type. A
 * single shared instance holds the latest Context, the settings object and the one dialog it is
 * tracking. Each showDialog call first dismisses the tracked dialog, so at most one dialog created
 * here is tracked at a time. Most button and list handlers change settings, bookmarks or files,
 * ask C to reload the visible browser view, and then close the popup through doneWithDialog. The
 * file chooser keeps its current directory and listing in fields that outlive the dialog, and
 * fillPath and FileAdapter render that state as a clickable path bar and a file list.
 */
package sui.mRelease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * <p>
 * DC (Dialog Controller) is responsible for dialog creating, settings, and handlers.
 * 
 * <p>
 * DC is singleton:
 * <br />
 * DC.getInstance(context).showDialog()
 *
 */
public class DC {

	/**
	 * Codes passed as the first argument of showDialog, where a switch picks one case for each
	 * code. The values have gaps, so they work only as labels and never as array indexes. A code
	 * with no matching case builds nothing, and showDialog then returns null.
	 */
	static final int DIALOG_EXIT = 0;
	static final int DIALOG_DOWNLOAD = 1;
	static final int DIALOG_EDIT_BOOKMARK = 2;
	static final int DIALOG_LINK = 3;
	static final int DIALOG_TABS = 6;
	static final int DIALOG_SHARE = 8;
	static final int DIALOG_PAGE = 10;
	static final int DIALOG_CLEAR_BOOKMARKS = 11;
	static final int DIALOG_CHANGE_DOWNLOAD_DIRECTORY = 12;
	static final int DIALOG_LONG_BACK = 13;
	static final int DIALOG_CLIPBOARD = 14;
	static final int DIALOG_EDIT_HOMEPAGE = 15;
	static final int DIALOG_FILE_CHOOSER = 16;
	static final int DIALOG_HTML_BOOKMARKS_IMPORT = 17;
	static final int DIALOG_CLEAR = 18;
	
	/**
	 * Fetched again from MyBrowserSettings on every getInstance call. Handlers installed by
	 * showDialog read this field when they run, so they see whatever object the latest call
	 * stored.
	 */
	private MyBrowserSettings settings;
	/**
	 * Cast to Activity throughout showDialog, so callers must pass an Activity. Handlers read this
	 * field when clicked, not when they were installed.
	 */
	private Context context;

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static DC instance = null;
	
	/**
	 * getInstance
	 */
	public static DC getInstance(Context c)
	{
		if (instance == null)
		{
			instance = new DC();
		}
		
		// Overwritten on every call. All dialogs and handlers, including ones already on screen,
		// use the Context of the most recent caller.
		instance.context = c;

		instance.settings = MyBrowserSettings.getInstance(c);
		
		return instance;
	}
	
	/**
	 * constructor
	 */
	protected DC()
	{
	}
	
    /**
     * The dialog on screen. Each case of showDialog sets it, and only tryToDismissDialog resets it
     * to null. Inner handlers reach it through the enclosing instance, so a later showDialog
     * changes which dialog they close.
     */
    Dialog dialog = null;
	
	/**
	 * try to dissmiss dialog depends on the status of the views
	 */
	public boolean tryToDismissDialog()
	{
		// Returns true whenever a dialog was tracked, even one that was already hidden. It returns
		// false only when nothing was tracked.
		boolean dialogClosed = false;
		
		if (dialog != null)
        {
            // Errors from dismiss are swallowed so that the field is still cleared below.
            try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch (Exception e) { }
			
            // Clearing the field makes a second call return false and lets showDialog start with
            // no dialog.
            dialog = null;
            dialogClosed = true;
        }
		
		return dialogClosed;
	}

	/**
	 * Closes the tracked dialog but leaves the field set, unlike tryToDismissDialog. Any exception
	 * is swallowed, including the NullPointerException raised when no dialog is tracked.
	 */
	private void doneWithDialog()
    {
    try{
            dialog.dismiss();
           }catch(Exception e)
            {

            }
	}

	/**
	 * showDialog
	 */
	public Dialog showDialog(int type, Object ... extraData)
	{
		// A finishing activity cannot host a new window, so nothing is built and the tracked
		// dialog is left untouched.
		if (((Activity) context).isFinishing())
		{
			return null;
		}

		// Dropping the previous dialog first keeps the rule of one tracked dialog. It also means
		// every early return below leaves nothing tracked.
		tryToDismissDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		
		switch (type)
		{

			case DIALOG_EXIT:
			
				builder.setTitle(context.getString(R.string.exit));
				
				layout = inflater.inflate(R.layout.exit, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutExit));
				
				builder.setView(layout);
				// show() comes before the findViewById calls because an AlertDialog installs its
				// content view when it is first shown, and lookups made earlier would find
				// nothing.
				dialog = builder.create();
				dialog.show();
				
				// Each checkbox writes its flag into settings at once. The flags reach storage
				// only through saveAll on OK, and Cancel leaves the toggled values in memory.
				CheckBox checkBoxExitCache = (CheckBox)dialog.findViewById(R.id.CheckBoxExitCache);
				checkBoxExitCache.setChecked(settings.clearCacheOnExit);
				checkBoxExitCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					 {
						 settings.clearCacheOnExit = isChecked;

					 }
				});

				CheckBox checkBoxExitHistory = (CheckBox)dialog.findViewById(R.id.CheckBoxExitHistory);
				checkBoxExitHistory.setChecked(settings.clearHistoryOnExit);
				checkBoxExitHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					 {
						 settings.clearHistoryOnExit = isChecked;

					 }
				});

				CheckBox checkBoxExitCookiesEtc = (CheckBox)dialog.findViewById(R.id.CheckBoxExitCookiesEtc);
				checkBoxExitCookiesEtc.setChecked(settings.clearCookiesEtcOnExit);
				checkBoxExitCookiesEtc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					 {
						 settings.clearCookiesEtcOnExit = isChecked;

					 }
				});

				dialog.findViewById(R.id.ButtonExitCancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						doneWithDialog();
					}
				});

				dialog.findViewById(R.id.ButtonExitOK).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The visible web view serves only as a gate. Without one, no clearing
						// step runs, yet settings are still saved and the app still exits.
						MyWebView wv = M.getInstance(context).getVisibleWebView();

						if (wv != null && settings.clearCacheOnExit)
						{
							Helper.clearCache();
						}
						
						if (wv != null && settings.clearHistoryOnExit)
						{
							BookmarkHelper bh = BookmarkHelper.getInstance(context);
    						bh.clearHistoryBookmarks();
						}
						
						if (wv != null && settings.clearCookiesEtcOnExit)
						{
							Helper.clearPasswords();
							Helper.clearCookies();
						}

						// Saved before exit so the exit checkbox choices are stored for the next
						// run.
						MyBrowserSettings.getInstance(context).saveAll();

						doneWithDialog();
						
						C.getInstance(context).exit();
					}
				});
				
				break;


			case DIALOG_DOWNLOAD:
				
				// extraData holds [0] the URL and [1] the cookie string, and may add [2] the
				// content disposition and [3] the MIME type.
				builder.setTitle(context.getString(R.string.u_choose));
				
				layout = inflater.inflate(R.layout.download, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutDownload));
				builder.setView(layout);
				dialog = builder.create();
				dialog.show();
				
				Button buttonDownloadStartDefault = (Button)dialog.findViewById(R.id.ButtonDownloadStartDefault);

				// data = url, cookies
				if (!Helper.isUrlImage((String) extraData[0]) && !Helper.isUrlMedia((String) extraData[0]) && settings.isCommtiva)
				{
					buttonDownloadStartDefault.setVisibility(View.GONE);
				}
				else
				{
					buttonDownloadStartDefault.setVisibility(View.VISIBLE);
				}
				
				buttonDownloadStartDefault.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// Images load inside the visible browser view. Every other URL is
							// handed to an external intent together with a MIME type.
							if (Helper.isUrlImage((String) extraData[0]))
							{
								M.getInstance(context).getVisibleBv().request((String) extraData[0], M.getInstance(context).getVisibleBv().getVisibleWebView2());
							}
							else
							{
								// data[3] - mimeType
								
								String mimeType = null;
								
								// A fourth item supplies the MIME type directly. Otherwise
								// MimeTypes guesses it from the URL, and a failed guess leaves
								// null for startIntentForUrl.
								if (extraData.length > 3)
								{
									mimeType = (String) extraData[3];
								}
								else
								{
									MimeTypes mt = new MimeTypes();
			    					
									try
			    					{
										mimeType = mt.getMimeType((String) extraData[0]);
			    					}
			    					catch (Exception e) {}
								}
								
								Helper.startIntentForUrl((String) extraData[0], mimeType);
							}
                    	}
						catch (Exception e) { Helper.Toast(context.getString(R.string.t_no_default_viewer)); }
						
						doneWithDialog();	
					}
				});
					
					
				Button buttonDownloadDownload = (Button)dialog.findViewById(R.id.ButtonDownloadDownload);
				buttonDownloadDownload.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String targetUrl = (String) extraData[0];
                		
                		// Only URLs starting with "http" are queued, and https also passes this
                		// test. Other URLs get a toast and the dialog stays open.
                		if (targetUrl == null || !targetUrl.startsWith("http"))
                		{
                			Helper.Toast(context.getString(R.string.t_only_http_download));
                		}
                		else
                		{
                			String cookie = (String) extraData[1];
                			
							// data = url, cookies
                			if (extraData.length == 2)
                			{
                				C.getInstance(context).addDownload(targetUrl, "", cookie);
                			}
                			// data = url, cookies, contentDisposition, mimetype (data.length > 3)
                			else if (extraData.length > 3)
                			{
								String contentDisposition = (String) extraData[2];
								String mimeType = (String) extraData[3];

								// skip if the same url is already being downloaded
								DownloadHelper.DownloadItem diTest = DownloadHelper.getDownloadItem(targetUrl);
								
								// A running download of the same URL blocks a second one. A
								// stopped item with that URL does not block, so the URL is queued
								// again.
								if (diTest != null && diTest.stopped == false)
								{
	                    			Helper.log("download - same url existed. Ignore:" + targetUrl);
	                    		}
								else
								{
									Helper.Toast(context.getString(R.string.t_started_downloading));

									// guessFileName builds the saved name from the URL, the
									// Content-Disposition header and the MIME type.
									C.getInstance(context).addDownload(targetUrl, URLUtil.guessFileName(targetUrl, contentDisposition, mimeType), cookie);
								}
                			}

                			doneWithDialog();
                		}
					}
				});

				break;

			case DIALOG_EDIT_BOOKMARK:
			{
				Helper.log("bookmark editing...");
				
				// extraData holds [0] the web view being edited and [1] the bookmark id as an
				// Integer, which is unboxed here, so it must not be null.
				final MyWebView webViewEdit = (MyWebView) extraData[0];
				final int bookmarkId = (Integer) extraData[1];
				
				BookmarkHelper bh = BookmarkHelper.getInstance(context);
				final BookmarkHelper.bookmark b = bh.getBookmarkById(bookmarkId);
				
				// With an unknown id nothing is created, and since the earlier dismiss cleared the
				// field, showDialog returns null.
				if (b == null)
				{
					Helper.log("bookmark = null...");
				}
				else
				{
					builder.setTitle(context.getString(R.string.edit_bookmarks));
					layout = inflater.inflate(R.layout.bookmark_edit, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutBookmark));
					builder.setView(layout);
					dialog = builder.create();
					dialog.show();
					
					final EditText editTextBookmarkTitle = (EditText)dialog.findViewById(R.id.EditTextBookmarkTitle);
            		final CheckBox checkBoxBookmarkHomepage = (CheckBox)dialog.findViewById(R.id.CheckBoxBookmarkHomepage);

					TextView textViewBookmarkUrl = (TextView)dialog.findViewById(R.id.TextViewBookmarkUrl);
					textViewBookmarkUrl.setText(b.url);
					
            		editTextBookmarkTitle.setText(b.title);
					// Pre-checked when the bookmark URL matches the homepage ignoring case. The OK
					// handler below compares with exact case.
					checkBoxBookmarkHomepage.setChecked(b.url.equalsIgnoreCase(settings.homepageUrl));

					Button buttonBookmarkRemove = (Button)dialog.findViewById(R.id.ButtonBookmarkRemove);
					buttonBookmarkRemove.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Removal only clears the starred flag through setStared(false).
							b.setStared(false);
            					
            				// Reloads only when the edited view shows an internal command page.
            				// Ordinary web pages are not reloaded.
            				if (webViewEdit.getUrl().startsWith(CommandHelper.COMMAND_FILE_URL))
            				{
            					C.getInstance(context).reloadVisibleBv();
							}

							doneWithDialog();
						}
				    });

					final Button buttonBookmarkOK = (Button)dialog.findViewById(R.id.ButtonBookmarkOK);
					buttonBookmarkOK.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A checked box makes this URL the homepage. An unchecked box clears
							// the homepage only if it was this exact URL. Nothing is persisted
							// here.
							if (checkBoxBookmarkHomepage.isChecked())
							{
								settings.homepageUrl = b.url;
							}
							else if (b.url.equals(settings.homepageUrl))
							{
								settings.homepageUrl = "";
							}

							boolean changed = false;
						   	
						   	// Runs on every OK, even when neither the title nor the homepage
						   	// changed.
						   	C.getInstance(context).onNewBookmarkAdded(b.url);
						   	
						   	String title = editTextBookmarkTitle.getText().toString();
						   	// An empty title is stored as "n/a", so a bookmark never gets a blank
						   	// title from this dialog.
						   	if (title.length() == 0)
						   	{
						   		title = "n/a";
						   	}
						   	
						   	if (!title.equals(b.title))
						   	{
						   		b.title = title;
						   		changed = true;
						   	}
							
						   	// The reload needs both a changed title and an internal command page
						   	// in the edited view.
						   	if (changed && webViewEdit.getUrl().startsWith(CommandHelper.COMMAND_FILE_URL))
						   	{
						   		C.getInstance(context).reloadVisibleBv();
						   	}

							doneWithDialog();
						}
				    });
				}
				break;
			}

			case DIALOG_LINK:

				// extraData holds [0] the web view whose page URL supplies cookies, [1] the
				// hit-test type, [2] the target URL, [3] the title and [4] the image URL. The
				// title and image URL must be non-null.
				MyWebView webView = (MyWebView) extraData[0];
				int linkType = (Integer) extraData[1];
				final String targetUrl = (String) extraData[2];
				String targetTitle = (String) extraData[3];
				String imageUrl = (String) extraData[4];
				
				// An empty title falls back to the URL. Anything longer than 40 characters is cut
				// through getShorterText(…, 30) with "..." appended, so a 50-character title
				// becomes about 33 characters.
				if (targetTitle.length() == 0)
				{
					targetTitle = targetUrl;
				}
				
				if (targetTitle.length() > 40)
				{
					targetTitle = Helper.getShorterText(targetTitle, 30) + "...";
				}
				
				final String processedTargetTitle = targetTitle;
				
				builder.setTitle(processedTargetTitle);

				layout = inflater.inflate(R.layout.link_options, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutLink));
				builder.setView(layout);
				
				Helper.log("" + "file".equals(Helper.parseArgs(targetUrl)));
				Helper.log("" + targetUrl.startsWith(CommandHelper.COMMAND));
				Helper.log("" + targetUrl.startsWith("file:///data/data/sui.mRelease/files/index.html?args=5&"));
				
				// && binds tighter than ||, so this matches either a command URL whose args are
				// "file" or the fixed local index page prefix.
				if (targetUrl.startsWith(CommandHelper.COMMAND) && "file".equals(Helper.parseArgs(targetUrl))
					|| targetUrl.startsWith("file:///data/data/sui.mRelease/files/index.html?args=5&")
				)
				{
					File file = new File(Helper.parseParams(URLDecoder.decode(targetUrl)));
				
					// When the decoded path does not exist, no dialog is built and showDialog
					// returns null.
					if (file != null && file.exists())
					{
						dialog = builder.create();
						dialog.show();

						View linearLayoutLinkFile = dialog.findViewById(R.id.LinearLayoutLinkFile);
						linearLayoutLinkFile.setVisibility(View.VISIBLE);
						
						// dynamic list
						ArrayList<String> fileOptions = new ArrayList<String>();
						fileOptions.add(context.getString(R.string.options_open));
						fileOptions.add(context.getString(R.string.options_send));
						fileOptions.add(context.getString(R.string.options_zip));
						fileOptions.add(context.getString(R.string.options_rename));
						fileOptions.add(context.getString(R.string.options_delete));
						
						if (file.getName().toLowerCase().endsWith(".htm") || file.getName().toLowerCase().endsWith(".html"))
						{
							fileOptions.add(context.getString(R.string.options_import_links_as_bookmarks));
						}
						
						ListView listViewLinkOptions = (ListView)dialog.findViewById(R.id.ListViewLink);
						listViewLinkOptions.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, fileOptions));
						listViewLinkOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							public void onItemClick(AdapterView<?> parent, View v, int position, long id)
							{
								switch (position)
								{
									// Open
									case 0:
									
										try
										{
											if (file.isDirectory())
											{
												// change to internal url
												C.getInstance(context).loadCommand(M.getInstance(context).getVisibleBv(), CommandHelper.CREATE_FILES, file.getPath());
											}
											else if (file.getName().toLowerCase().endsWith(".htm") || file.getName().toLowerCase().endsWith(".html"))
											{
												M.getInstance(context).getVisibleBv().request("file://" + file.getPath(), M.getInstance(context).getVisibleBv().getVisibleWebView2());
											}
											else
											{
												Helper.startIntentForUrl(file.getPath(), null);
											}
                                    	}
                                    	catch (Exception e) { Helper.Toast(context.getString(R.string.t_file_not_found)); }
										
										doneWithDialog();	
									
										break;

									// Send
									case 1:

										// Sending needs licenseOK, and folders must be zipped
										// first. On a refusal or error only a toast appears and
										// the dialog stays open.
										if (!Helper.licenseOK)
										{
											Helper.Toast(context.getString(R.string.t_no_support_sending_file));
										}
										else
										{
											if (file.isDirectory())
											{
												Helper.Toast(context.getString(R.string.t_zip_folder_then_send));
											}
											else
											{
												try
												{
													Helper.share(context, "Send " + file.getName() + ":", file.getName(), "Attached file.\n\nSent from my xScope browser", Uri.parse("file://" + file.getPath()));
													
													doneWithDialog();	
												}
												catch (Exception e)
												{
													Helper.Toast(context.getString(R.string.t_error_sending_file));
												}
											}
										}
									
										break;
										
									// Zip
									case 2:
									
										try
										{
											// The archive is written beside the source with ".zip"
											// appended, for example a.txt becomes a.txt.zip. The
											// reload then shows the new entry.
											if (file.isFile())
											{
												Helper.zipFiles(new String[] { file.getPath() }, file.getPath() + ".zip");
											}
											else
											{
												Helper.zipAFolder(file.getPath(), file.getPath() + ".zip");
											}
											
											C.getInstance(context).reloadVisibleBv();
											doneWithDialog();	
                                    	}
                                    	catch (Exception e)
                                    	{
                                    		Helper.Toast(context.getString(R.string.t_error_unknown));
                                    	}
								
										break;

									// Rename
									case 3:
									
										// The rename prompt is a second AlertDialog that is not
										// kept in the dialog field. The options dialog closes
										// right after the prompt is shown, so only the prompt
										// remains.
										AlertDialog.Builder alert = new AlertDialog.Builder(context);
										alert.setTitle("Rename");
										alert.setMessage(file.getParent());

										// Set an EditText view to get user input 
										final EditText input = new EditText(context);
										input.setText(file.getName());
										alert.setView(input);

										alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton)
											{
												String newName = input.getText().toString();

												// An unchanged name does nothing. The target is
												// parent + "/" + newName. The view reloads unless
												// renameTo throws, and onFileRenamed runs only when
												// renameTo reports success.
												if (!file.getName().equals(newName))
												{
													String oldFileParent = file.getParent();
													String oldFileAbsolutePath = file.getAbsolutePath();

													boolean success = false;
													
													try
													{
														success = file.renameTo(new File(oldFileParent + "/" + newName));
														C.getInstance(context).reloadVisibleBv();
													}
													catch (Exception e)
													{
													}

													if (success)
													{
														C.getInstance(context).onFileRenamed(oldFileAbsolutePath, new File(oldFileParent + "/" + newName).getAbsolutePath());
													}
													else
													{
														Helper.Toast(context.getString(R.string.t_fail_rename) + " " + file.getName());
													}
												}
											}
										});

										alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int whichButton) {
												// Canceled.
											}
										});

										alert.show();
										doneWithDialog();	

										break;

									// Delete
									case 4:
									
										try
										{
											// The path is captured before deletion so that
											// onFileDeleted can report it afterwards. The dialog
											// closes even after an exception toast.
											String oldFileAbsolutePath = file.getAbsolutePath();
    										
    										Helper.deleteFileTree(file);
    										
    										C.getInstance(context).reloadVisibleBv();
    										C.getInstance(context).onFileDeleted(oldFileAbsolutePath);
   										}
   										catch (Exception e)
   										{
   											Helper.Toast(context.getString(R.string.t_exception_delete) + " " + file.getName());
   										}
   										
    									doneWithDialog();	
    									
    									break;

									// Import links as bookmarks
									case 5:
									
										BookmarkHelper.getInstance(context).importBookmarksFromHtmlFile(file);
										
										doneWithDialog();	
    									
    									break;

									default:
										
										break;
								}
							}
						});

						TextView textViewFileType = (TextView)dialog.findViewById(R.id.TextViewLinkFileType);
						TextView textViewFileSize = (TextView)dialog.findViewById(R.id.TextViewLinkFileSize);
						TextView textViewFileModified = (TextView)dialog.findViewById(R.id.TextViewLinkFileModified);

						// lastModified returns 0 when the time is unknown, which shows as "n/a".
						// Otherwise the date is formatted as MM/dd/yyyy.
						textViewFileSize.setText(Helper.getFileSizeString(file.length()));
						
						String dateString = "n/a";
						
						if (file.lastModified() > 0)
						{
							Date date = new Date(file.lastModified());
							SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
							dateString = output.format(date);
						}
						
						textViewFileModified.setText(dateString);
						
						textViewFileType.setText(file.isDirectory() ? context.getString(R.string.generic_folder) : context.getString(R.string.generic_file));
					}
				}
				else if (targetUrl.startsWith("http"))
				{
					dialog = builder.create();
					dialog.show();
					
					// dynamic list
					ArrayList<String> linkOptions = new ArrayList<String>();
					linkOptions.add(context.getString(R.string.options_open));
					// The new-tab label gets a background marker when new tabs open inactive,
					// matching the newTabActive flag used at position 1.
					linkOptions.add(context.getString(R.string.options_open_in_new_tab) + (settings.newTabActive ? "" : " (" + context.getString(R.string.options_background) + ")"));
					
					// c. bookmark link
					BookmarkHelper bh = BookmarkHelper.getInstance(context);
                    // This lookup only picks the label. The click handler looks the bookmark up
                    // again when clicked.
                    final BookmarkHelper.bookmark b = bh.findMatchingBookmark(targetUrl);

                    if (b != null && b.getStared())
                    {
                    	linkOptions.add(context.getString(R.string.options_remove_from_bookmarks));
                    }
                    else
                    {
                    	linkOptions.add(context.getString(R.string.options_bookmark_link));
                    }
					
					linkOptions.add(context.getString(R.string.options_save_link_target));
					linkOptions.add(context.getString(R.string.options_share_link));
					linkOptions.add(context.getString(R.string.options_copy_link_url));
					
					if (linkType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && !imageUrl.startsWith("file://"))
					{
						linkOptions.add(context.getString(R.string.options_save_target_image));
					}

					ListView listViewLinkOptions = (ListView)dialog.findViewById(R.id.ListViewLink);
					listViewLinkOptions.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, linkOptions));
					listViewLinkOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							switch (position)
							{
								// Open
								case 0:

									C.getInstance(context).addNewRequest(targetUrl, false);
									
									doneWithDialog();	
								
									break;

								// Open in new tab
								case 1:

									C.getInstance(context).addNewTabAndRequestUrl(targetUrl, MyBrowserSettings.getInstance(context).newTabActive);
									
									doneWithDialog();	
								
									break;

								// c. bookmark link
								case 2:

									// An existing bookmark flips its star, and if it is now
									// starred the edit dialog opens in place of this one. An
									// unknown URL becomes a new favorite and goes straight to
									// editing.
									BookmarkHelper bh = BookmarkHelper.getInstance(context);
                                    BookmarkHelper.bookmark b = bh.findMatchingBookmark(targetUrl);
									
									if (b != null)
									{
										b.setStared(!b.getStared());
										C.getInstance(context).updateStar();

	                                    if (b.getStared())
	                                    {
	                                    	showDialog(DIALOG_EDIT_BOOKMARK, M.getInstance(context).getVisibleWebView(), b.id);
	                                    }
	                                    else
	                                    {
	                                    	doneWithDialog();	                                		
										}
									}
									else
									{
										b = bh.updateOrAddFavorite(processedTargetTitle, targetUrl);
										showDialog(DIALOG_EDIT_BOOKMARK, M.getInstance(context).getVisibleWebView(), b.id);
									}
									
									break;

								// Save
								case 3:

									// Cookies come from the page that holds the link, not from the
									// link target, and travel with the download request.
									String cookie = CookieManager.getInstance().getCookie(webView.getUrl());
									C.getInstance(context).addDownload(targetUrl, "", cookie);
									
									doneWithDialog();	
								
									break;

								// Share
								case 4:
								
									Helper.share(context, context.getString(R.string.share_link), processedTargetTitle, targetUrl, null);
									
									doneWithDialog();	

									break;

								// Copy
								case 5:
								
									ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(targetUrl);
									
									doneWithDialog();	
								
									break;

								// Save target image
								case 6:

									String imageCookie = CookieManager.getInstance().getCookie(webView.getUrl());
									C.getInstance(context).addDownload(imageUrl, "", imageCookie);
									
									doneWithDialog();	
								
									break;
									
								default:
									
									break;
							}
						}
					});
				}
				
				break;
				
			case DIALOG_PAGE:

				// extraData holds [0] the web view. A null view or an empty URL returns null, and
				// the earlier dialog has already been dismissed by then.
				final MyWebView webViewPage = (MyWebView) extraData[0];
				
				if (webViewPage == null)
				{
					return null;
				}
								
				String title = webViewPage.getTitle();
				final String url = webViewPage.getUrl();
				
				if (url == null || url.length() == 0)
				{
					return null;
				}
				
				// Only a missing title is replaced, by the URL, and it is shortened when over 30
				// characters through getShorterText(url, 28) plus "...". A real page title is kept
				// at full length.
				if (title == null || title.length() == 0)
				{
					title = url;

					if (title.length() > 30)
					{
						title = Helper.getShorterText(url, 28) + "...";
					}
				}
				
				final String processedPageTitle = title;
				
				builder.setTitle(processedPageTitle);
				
				layout = inflater.inflate(R.layout.page, (ViewGroup) ((Activity) context).findViewById(R.id.ScrollViewPage));
				builder.setView(layout);

				dialog = builder.create();
				dialog.show();
				
				// Each branch below reveals its own section and sets handled. If no branch
				// matches, the no-options section is left as it is.
				boolean handled = false;
				
				// internal pages
				if (url.startsWith(CommandHelper.COMMAND_FILE_URL))
                {
					// Internal pages are told apart by the args value parsed from the URL: "7",
					// "3", "5" or "4".
					String args = Helper.parseArgs(url);
					Helper.log(args);
					
					// args=7 - favorites
					if (args.equals("7"))
					{
						handled = true;
						
						LinearLayout linearLayoutPageBookmarks = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageBookmarks);
						linearLayoutPageBookmarks.setVisibility(View.VISIBLE);

						// dynamic list
						final String[] bookmarkOptions = new String[6];
						bookmarkOptions[0] = context.getString(R.string.edit_bookmarks);
						bookmarkOptions[1] = context.getString(R.string.favorite_edit_retrive_global);
						bookmarkOptions[2] = context.getString(R.string.favorite_edit_import_google);
						bookmarkOptions[3] = context.getString(R.string.favorite_edit_import_html);
						bookmarkOptions[4] = context.getString(R.string.favorite_edit_save_sdcard);
						bookmarkOptions[5] = context.getString(R.string.favorite_edit_add_to_global);
						
						LinearListView lv = (LinearListView)dialog.findViewById(R.id.LinearListViewPage);
						LinearAdapter layoutAdpater = new LinearAdapter(context, bookmarkOptions, R.layout.linear_list_item);
						lv.setOnclickLinstener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								int position = Integer.parseInt(v.getTag().toString());
								
								switch (position)
								{
									// Edit
									case 0:
										
										C.getInstance(context).loadCommand(M.getInstance(context).getVisibleBv(), CommandHelper.CREATE_EDIT_FAVORITES, null);
										doneWithDialog();	
												
										break;

									// Retrieve from global
									case 1:
										
										BookmarkHelper bh = BookmarkHelper.getInstance(context);
										bh.importGlobalBookmarks((Activity) context);
										C.getInstance(context).reloadVisibleBv();
										
										doneWithDialog();	
												
										break;

									// Import Bookmarks from Google

									case 2:

										M.getInstance(context).getVisibleBv().request("https://www.google.com/bookmarks/bookmarks.html", M.getInstance(context).getVisibleWebView());
										doneWithDialog();	

										break;

									// Import bookmarks from html file

									case 3:

										// Passing a lone null as the varargs makes extraData
										// itself null, which puts the chooser into HTML-bookmark
										// import mode. The chooser replaces this dialog.
										showDialog(DIALOG_FILE_CHOOSER, null);
										
										break;

									// Save to memory card
									
									case 4:

										BookmarkHelper.getInstance(context).saveBookmarksToSdCard(context);
										
										doneWithDialog();	

										break;

									// Add to global
									
									case 5:

										BookmarkHelper.getInstance(context).saveToGlobalBookmarks2();
										doneWithDialog();	
											
										break;

									default:
									
										break;
								}
							}
						});
						lv.setAdapter(layoutAdpater);

						
						// styling
						final ImageButton ibStyleList = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksStyleList);
						final ImageButton ibStyleThumbnail = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksStyleThumbnail);
						final ImageButton ibStyleFavicon = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksStyleFavicon);
						
						ibStyleList.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Each style button stores one of "list", "thumbnail" or "dial".
								// It then recomputes all three images from the same checks so that
								// exactly one looks pressed, and reloads so the favorites page
								// redraws.
								settings.styleFavoriteList = "list";
								ibStyleList.setImageResource("list".equals(settings.styleFavoriteList) ? R.drawable.d_display_list_pressed : R.drawable.d_display_list);
								ibStyleThumbnail.setImageResource("thumbnail".equals(settings.styleFavoriteList) ? R.drawable.d_display_thumbnails_pressed : R.drawable.d_display_thumbnails);
								ibStyleFavicon.setImageResource("dial".equals(settings.styleFavoriteList) ? R.drawable.d_display_fav_pressed : R.drawable.d_display_fav);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});
						
						ibStyleThumbnail.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								settings.styleFavoriteList = "thumbnail";
								ibStyleList.setImageResource("list".equals(settings.styleFavoriteList) ? R.drawable.d_display_list_pressed : R.drawable.d_display_list);
								ibStyleThumbnail.setImageResource("thumbnail".equals(settings.styleFavoriteList) ? R.drawable.d_display_thumbnails_pressed : R.drawable.d_display_thumbnails);
								ibStyleFavicon.setImageResource("dial".equals(settings.styleFavoriteList) ? R.drawable.d_display_fav_pressed : R.drawable.d_display_fav);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});
						
						ibStyleFavicon.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								settings.styleFavoriteList = "dial";
								ibStyleList.setImageResource("list".equals(settings.styleFavoriteList) ? R.drawable.d_display_list_pressed : R.drawable.d_display_list);
								ibStyleThumbnail.setImageResource("thumbnail".equals(settings.styleFavoriteList) ? R.drawable.d_display_thumbnails_pressed : R.drawable.d_display_thumbnails);
								ibStyleFavicon.setImageResource("dial".equals(settings.styleFavoriteList) ? R.drawable.d_display_fav_pressed : R.drawable.d_display_fav);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});

						// Initial highlight. A stored value that matches none of the three leaves
						// no button pressed.
						ibStyleList.setImageResource("list".equals(settings.styleFavoriteList) ? R.drawable.d_display_list_pressed : R.drawable.d_display_list);
						ibStyleThumbnail.setImageResource("thumbnail".equals(settings.styleFavoriteList) ? R.drawable.d_display_thumbnails_pressed : R.drawable.d_display_thumbnails);
						ibStyleFavicon.setImageResource("dial".equals(settings.styleFavoriteList) ? R.drawable.d_display_fav_pressed : R.drawable.d_display_fav);
						
						final ImageButton ibSortVisits = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksSortVisits);
						final ImageButton ibSortCreated = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksSortCreated);
						final ImageButton ibSortTitle = (ImageButton)dialog.findViewById(R.id.ImageButtonPageBookmarksSortTitle);
						
						ibSortVisits.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Same pattern for sorting, with "visits", "created" and "title"
								// stored in sortFavoriteList.
								settings.sortFavoriteList = "visits";
								ibSortVisits.setImageResource("visits".equals(settings.sortFavoriteList) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
								ibSortCreated.setImageResource("created".equals(settings.sortFavoriteList) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
								ibSortTitle.setImageResource("title".equals(settings.sortFavoriteList) ? R.drawable.d_sort_alpha_pressed : R.drawable.d_sort_alpha);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});
						
						ibSortCreated.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								settings.sortFavoriteList = "created";
								ibSortVisits.setImageResource("visits".equals(settings.sortFavoriteList) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
								ibSortCreated.setImageResource("created".equals(settings.sortFavoriteList) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
								ibSortTitle.setImageResource("title".equals(settings.sortFavoriteList) ? R.drawable.d_sort_alpha_pressed : R.drawable.d_sort_alpha);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});
						
						ibSortTitle.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								settings.sortFavoriteList = "title";
								ibSortVisits.setImageResource("visits".equals(settings.sortFavoriteList) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
								ibSortCreated.setImageResource("created".equals(settings.sortFavoriteList) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
								ibSortTitle.setImageResource("title".equals(settings.sortFavoriteList) ? R.drawable.d_sort_alpha_pressed : R.drawable.d_sort_alpha);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});

						ibSortVisits.setImageResource("visits".equals(settings.sortFavoriteList) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
						ibSortCreated.setImageResource("created".equals(settings.sortFavoriteList) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
						ibSortTitle.setImageResource("title".equals(settings.sortFavoriteList) ? R.drawable.d_sort_alpha_pressed : R.drawable.d_sort_alpha);

						
						// info on total size of favorites

						TextView textViewPageBookmarksInfo = (TextView)dialog.findViewById(R.id.TextViewPageBookmarksInfo);
						
						int total = BookmarkHelper.getInstance(context).getUnsortedStaredList().size();
						
						// The summary appears only above 27 starred bookmarks. With 30 it shows
						// bookmark_summary filled with 30, and with 27 or fewer the text is
						// cleared.
						if (total > 27)
						{
							textViewPageBookmarksInfo.setText(context.getString(R.string.bookmark_summary, total));
						}
						else
						{
							textViewPageBookmarksInfo.setText("");
						}
					}
					// args=3 - history
					else if (args.equals("3"))
					{
						LinearLayout linearLayoutPageHistory = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageHistory);
						linearLayoutPageHistory.setVisibility(View.VISIBLE);
						
						handled = true;
						
						// dynamic list
						final String[] historyOptions = new String[1];
						historyOptions[0] = context.getString(R.string.clear);
						
						LinearListView lv = (LinearListView)dialog.findViewById(R.id.LinearListViewPage);
						LinearAdapter layoutAdpater = new LinearAdapter(context, historyOptions, R.layout.linear_list_item);
						lv.setOnclickLinstener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								int position = Integer.parseInt(v.getTag().toString());
								
								switch (position)
								{
									// Clear history
									case 0:
										
										BookmarkHelper.getInstance(context).clearHistoryBookmarks();
										C.getInstance(context).reloadVisibleBv();
										
										doneWithDialog();
										
										break;

									default:
									
										break;
								}
							}
						});
						lv.setAdapter(layoutAdpater);
						
						
						// styling
						final ImageButton ibSortVisits = (ImageButton)dialog.findViewById(R.id.ImageButtonPageHistorySortVisits);
						final ImageButton ibSortDate = (ImageButton)dialog.findViewById(R.id.ImageButtonPageHistorySortDate);
						
						ibSortVisits.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// History sorting stores "visits" or "date" in styleHistory and
								// redraws both buttons from that one value.
								settings.styleHistory = "visits";
								ibSortVisits.setImageResource("visits".equals(settings.styleHistory) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
								ibSortDate.setImageResource("date".equals(settings.styleHistory) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});
						
						ibSortDate.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								settings.styleHistory = "date";
								ibSortVisits.setImageResource("visits".equals(settings.styleHistory) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
								ibSortDate.setImageResource("date".equals(settings.styleHistory) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
								
								C.getInstance(context).reloadVisibleBv();
							}
						});

						ibSortVisits.setImageResource("visits".equals(settings.styleHistory) ? R.drawable.d_sort_top_pressed : R.drawable.d_sort_top);
						ibSortDate.setImageResource("date".equals(settings.styleHistory) ? R.drawable.d_sort_date_pressed : R.drawable.d_sort_date);
						
						
						// info on history size
						
						TextView textViewPageHistoryInfo = (TextView)dialog.findViewById(R.id.TextViewPageHistoryInfo);
						
						int total = BookmarkHelper.getInstance(context).getUnsortedHistoryList().size();
						
						String historySummary = "";
						
						// The count is shown only above 100 entries. Otherwise the info line is
						// set to an empty string.
						if (total > 100)
						{
							historySummary = context.getString(R.string.history_summary, total);
						}
						
						textViewPageHistoryInfo.setText(historySummary);
					}
					// args=5 - files
					else if (args.equals("5"))
					{
						LinearLayout linearLayoutPageFiles = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageFiles);
						linearLayoutPageFiles.setVisibility(View.VISIBLE);
						
						handled = true;
					}
					// args=4 - downloads
					else if (args.equals("4"))
					{
						LinearLayout linearLayoutPageFiles = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageDownloads);
						linearLayoutPageFiles.setVisibility(View.VISIBLE);
						
						handled = true;
						
						// dynamic list
						final String[] downloadOptions = new String[1];
						downloadOptions[0] = context.getString(R.string.download_change_directory);
						
						LinearListView lv = (LinearListView)dialog.findViewById(R.id.LinearListViewPage);
						LinearAdapter layoutAdpater = new LinearAdapter(context, downloadOptions, R.layout.linear_list_item);
						lv.setOnclickLinstener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								int position = Integer.parseInt(v.getTag().toString());
								
								switch (position)
								{
									// Change download directory
									case 0:
										
										// Opens the folder dialog, which dismisses this one
										// through showDialog.
										showDialog(DIALOG_CHANGE_DOWNLOAD_DIRECTORY);
										
										break;

									default:
									
										break;
								}
							}
						});
						lv.setAdapter(layoutAdpater);

						
						// info on download directory
						
						TextView textViewPageDownloadsInfo = (TextView)dialog.findViewById(R.id.TextViewPageDownloadsInfo);
						textViewPageDownloadsInfo.setText(context.getString(R.string.current_download_folder, settings.downloadDirectory));
					}
					// args=5 - files
					else if (args.equals("5"))
					{
						LinearLayout linearLayoutPageFiles = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageFiles);
						linearLayoutPageFiles.setVisibility(View.VISIBLE);
						
						handled = true;
					}
				}
				else
				{
					// dynamic list
					LinearLayout linearLayoutPageExternal = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageExternal);
					linearLayoutPageExternal.setVisibility(View.VISIBLE);
					
					handled = true;
					
					// Eight fixed positions. Entries 0 and 7 only change their labels to the
					// remove wording when the page is already starred or is the homepage, so the
					// click switch stays valid.
					final String[] pageOptions = new String[8];
					pageOptions[0] = context.getString(R.string.options_add_bookmark);
					pageOptions[1] = context.getString(R.string.options_share_url);
					pageOptions[2] = context.getString(R.string.options_share_screenshot);
					pageOptions[3] = context.getString(R.string.options_copy_url);
					pageOptions[4] = context.getString(R.string.options_find_on_page);
					pageOptions[5] = context.getString(R.string.options_select_text);
					pageOptions[6] = context.getString(R.string.options_save_page);
					pageOptions[7] = context.getString(R.string.options_set_homepage);
					
					// d. remove from bookmarks (webview.getUrl())

					BookmarkHelper bh = BookmarkHelper.getInstance(context);
                    final BookmarkHelper.bookmark bkmk = bh.findMatchingBookmark(url);

                    if (bkmk != null && bkmk.getStared())
                    {
                    	pageOptions[0] = context.getString(R.string.options_remove_from_bookmarks);
                    }

					if (url.equals(settings.homepageUrl))
					{
						pageOptions[7] = context.getString(R.string.options_remove_homepage);
					}
					
					LinearListView lv = (LinearListView)dialog.findViewById(R.id.LinearListViewPage);
					LinearAdapter layoutAdpater = new LinearAdapter(context, pageOptions, R.layout.linear_list_item);
					lv.setOnclickLinstener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int position = Integer.parseInt(v.getTag().toString());
							
							switch (position)
							{
								// a. add bookmark
								case 0:

									// d. remove from bookmarks (webview.getUrl())
									BookmarkHelper bh = BookmarkHelper.getInstance(context);
	                                // Flips the star of an existing bookmark and opens the editor
	                                // if it is now starred. Settings are saved before that switch.
	                                // An unknown URL is added as a favorite and edited.
	                                BookmarkHelper.bookmark b = bh.findMatchingBookmark(url);

	                                if (b != null)
	                                {
	                                    b.setStared(!b.getStared());
	                                    C.getInstance(context).updateStar();

	                                    doneWithDialog();
	                                    
	                                    if (b.getStared())
	                                    {
	                                    	settings.saveAll();
	                                    	
	                                    	showDialog(DIALOG_EDIT_BOOKMARK, M.getInstance(context).getVisibleWebView(), b.id);
	                                    }
	                                    else
	                                    {
	                                		if (M.getInstance(context).getVisibleWebView() != null && M.getInstance(context).getVisibleWebView().getUrl() != null && M.getInstance(context).getVisibleWebView().getUrl().startsWith(CommandHelper.COMMAND_FILE_URL))
	                                		{
	                                			C.getInstance(context).reloadVisibleBv();
	                                		}
	                                		
	                                		doneWithDialog();	                                		
										}
									}
									else
									{
										b = bh.updateOrAddFavorite(processedPageTitle, url);
										showDialog(DIALOG_EDIT_BOOKMARK, M.getInstance(context).getVisibleWebView(), b.id);
									}

									break;
									
								// b. share link - subject
								case 1:
								
									Helper.share(context, context.getString(R.string.share_link), processedPageTitle, url, null);
									doneWithDialog();	

									break;
									
								// c. share screenshot
								case 2:

									// A missing license leaves the switch with only a toast, and
									// the dialog stays open.
									if (!Helper.licenseOK)
									{
										Helper.Toast(context.getString(R.string.t_no_support_sharing_screenshot));
										break;
									}

									Toast t = Toast.makeText(context, context.getString(R.string.t_create_screenshot_background), Toast.LENGTH_LONG);

                                    t.show();

                                    try
                                    {
										// The bitmap is drawn on the calling thread at the view's
										// size. Compressing and sharing run on a new thread so the
										// click returns at once.
										final Bitmap bmp = createScreenshot2(webViewPage, webViewPage.getWidth(), webViewPage.getHeight());

										try
										{
											new Thread() {
												public void run() {
													try
													{
														// One millisecond timestamp names the PNG and also
														// builds the shared file URI, so both point to the
														// same file. try-with-resources closes the stream
														// before sharing.
														long timeStamp = System.currentTimeMillis();
														
														try (FileOutputStream out = new FileOutputStream("/sdcard/xScope/cache/" + timeStamp + ".png")) {
                                							bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                                						}

														// The "creating screenshot" toast captured above is
														// cancelled once the file is written.
														t.cancel();
														Helper.share(context, context.getString(R.string.share_screenshot), processedPageTitle, url + "\n\nSent from my xScope browser", Uri.parse("file:///sdcard/xScope/cache/" + timeStamp + ".png"));

														doneWithDialog();	
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
												}
											}.start();
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
									catch (Exception e)
									{
										Helper.Toast(context.getString(R.string.t_screenshot_no_memory));
									}

									break;
									
								// d. copy link
								case 3:
								
									ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(url);
									
									Helper.Toast(context.getString(R.string.t_copied_text, url));
									doneWithDialog();	

									break;
									
								// e. find on page
								case 4:
								
									C.getInstance(context).showFindPanel();
									doneWithDialog();	

									break;
									
								// f. select text
								case 5:
								
									Helper.Toast(context.getString(R.string.t_copy_hint));
									C.getInstance(context).startSelectText();
									doneWithDialog();	
								
									break;
									
								// g. save page
								case 6:
								
									if (url != null)
                                	{
                                    	String downloadCookies = CookieManager.getInstance().getCookie(url);

										// An empty file name from the URL falls back to the
										// URL-encoded title plus ".htm". For example "My Page"
										// becomes "My+Page.htm".
										String fileName = Helper.getFileNameFromUrl(url);
										
										if (fileName.length() == 0)
										{
											if (processedPageTitle != null && processedPageTitle.length() > 0)
											{
												fileName = URLEncoder.encode(processedPageTitle) + ".htm";
											}
											else
											{
												fileName = URLEncoder.encode(url) + ".htm";
											}
										}
										
										C.getInstance(context).addDownload(url, fileName, downloadCookies);
										doneWithDialog();	
                             		}

									break;

								// h. set/remove homepage
								case 7:

									// Toggles the homepage and stores it at once with saveString.
									// homepageUrl must be non-null for equals.
									if (settings.homepageUrl.equals(url))
									{
										settings.homepageUrl = "";
									}
									else
									{
										settings.homepageUrl = url;
									}
									
									C.getInstance(context).onHomepageChanged();
									settings.saveString("homepageUrl", settings.homepageUrl);
									
									doneWithDialog();	

									break;

								default:
									
									break;
							}
						}
					});
					lv.setAdapter(layoutAdpater);
				}

				LinearLayout linearLayoutPageNoOptions = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageNoOptions);

				// User agents
				
				final String domain = Helper.getTopDomainName(url);
				String userAgent = settings.getUserAgent(url);
				
				final ImageButton ibAndroid = (ImageButton)dialog.findViewById(R.id.ImageButtonPageExternalAndroid);
				final ImageButton ibIPhone = (ImageButton)dialog.findViewById(R.id.ImageButtonPageExternalIPhone);
				final ImageButton ibComputer = (ImageButton)dialog.findViewById(R.id.ImageButtonPageExternalComputer);

				if (settings.isCommtiva)
				{
					// INVISIBLE rather than GONE, so the hidden button still takes up its space
					// and the other two stay in place.
					ibIPhone.setVisibility(View.INVISIBLE);
				}
				
				ibAndroid.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						settings.updateOrInsertDs(domain, "android");
						ibAndroid.setImageResource(R.drawable.agent_android_pressed);
						ibIPhone.setImageResource(R.drawable.agent_apple);
						ibComputer.setImageResource(R.drawable.agent_computer);
						
						C.getInstance(context).reloadVisibleBv();
					}
				});
				
				ibIPhone.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						settings.updateOrInsertDs(domain, "iPhone");
						ibAndroid.setImageResource(R.drawable.agent_android);
						ibIPhone.setImageResource(R.drawable.agent_apple_pressed);
						ibComputer.setImageResource(R.drawable.agent_computer);
						
						C.getInstance(context).reloadVisibleBv();
					}
				});
				
				ibComputer.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						settings.updateOrInsertDs(domain, "computer");
						ibAndroid.setImageResource(R.drawable.agent_android);
						ibIPhone.setImageResource(R.drawable.agent_apple);
						ibComputer.setImageResource(R.drawable.agent_computer_pressed);
						
						C.getInstance(context).reloadVisibleBv();
					}
				});

				// Initial highlight from the agent currently stored for this URL.
				ibAndroid.setImageResource("android".equals(userAgent) ? R.drawable.agent_android_pressed : R.drawable.agent_android);
				ibIPhone.setImageResource("iPhone".equals(userAgent) ? R.drawable.agent_apple_pressed : R.drawable.agent_apple);
				ibComputer.setImageResource("computer".equals(userAgent) ? R.drawable.agent_computer_pressed : R.drawable.agent_computer);
				
				if (handled)
				{
					// Hidden only when some section was revealed above.
					linearLayoutPageNoOptions.setVisibility(View.GONE);
				}
				
				break;

			case DIALOG_CLEAR_BOOKMARKS:
			
				final MyWebView view = (MyWebView) extraData[0];
				
				// setCancelable(false) keeps the back key from dismissing the confirmation. Yes
				// clears the starred bookmarks, saves and reloads.
				builder.setMessage(context.getString(R.string.d_confirm_clear_bookmarks))
					.setCancelable(false)
						.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								BookmarkHelper.getInstance(context).clearStaredBookmarks();
								settings.saveAll();

								C.getInstance(context).reloadVisibleBv();

								doneWithDialog();
							}
						})
						.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								doneWithDialog();
							}
						});
				
				dialog = builder.create();
				dialog.show();
				break;
				
			case DIALOG_CHANGE_DOWNLOAD_DIRECTORY:

				builder.setTitle(context.getString(R.string.download_change_directory_title));
				builder.setMessage(context.getString(R.string.download_change_directory_hint));

				// Set an EditText view to get user input 
				final EditText input = new EditText(context);
				// Pre-filled with the current folder. The value is accepted only if it exists and
				// is a directory, and each failure gets a toast.
				input.setText(settings.downloadDirectory);
				
				builder.setView(input);
				
				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String value = input.getText().toString();
						
						try
						{
	            			File f = new File(value);
                                    
	            			if (!f.exists())
	            			{
	            				Helper.Toast(context.getString(R.string.t_missing) + ": " + value);
	            			}
	            			else if (!f.isDirectory())
	            			{
	            				Helper.Toast(context.getString(R.string.t_not_a_folder) + ": " + value);
	            			}
	            			else
	            			{
	            				// Drops one trailing slash, so "/sdcard/dl/" is stored as
	            				// "/sdcard/dl" and "/sdcard/dl//" keeps one slash.
	            				if (value.lastIndexOf('/') == value.length() - 1)
	            				{
	            					value = value.substring(0, value.length() - 1);
	            				}
	            				
	            				settings.downloadDirectory = value;
	            				settings.saveString("downloadDirectory", value);
	            				
	            				doneWithDialog();	

	            				Helper.Toast(context.getString(R.string.t_change_download_folder_ok, value));
	            			}
						}
						catch (Exception e)
						{
							Helper.Toast(context.getString(R.string.t_missing) + ": " + value);
						}
					}
				});
				
				builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Cancelled
						doneWithDialog();	
					}
				});

				dialog = builder.create();
				dialog.show();
				break;
				
			case DIALOG_LONG_BACK:

				// extraData holds [0] the BV whose web views form the back history. Entries before
				// the active index are listed, nearest first.
				final BV bv = (BV) extraData[0];
				
				builder.setTitle(context.getString(R.string.history));
				
				layout = inflater.inflate(R.layout.long_back, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutLongBack));
				builder.setView(layout);
				dialog = builder.create();
				dialog.show();
				
				int activeIndex = bv.getActiveWebViewIndex();
				
				// Index 0 has nothing behind it, so the list is skipped and an explanatory text is
				// shown instead.
				if (activeIndex != 0)
				{
					ListView listView = (ListView) dialog.findViewById(R.id.ListViewLongBack);
					
					final ArrayList<BookmarkHelper.bookmark> historyList = new ArrayList<BookmarkHelper.bookmark>();
					
					BookmarkHelper bookmarkHelper = BookmarkHelper.getInstance(context);
					
					for (int i = activeIndex - 1; i >= 0; i--)
					{
						String aTitle = bv.webViewList.get(i).getTitle();
						
						if (aTitle==null || aTitle.length() == 0)
						{
							aTitle = "n/a";
						}

						String aUrl = bv.webViewList.get(i).getUrl();
						
						// Titles longer than 20 characters are cut to getShorterText(…, 20) plus
						// "...".
						if (aTitle.length() > 20)
						{
							aTitle = Helper.getShorterText(aTitle, 20) + "...";
						}
						
						BookmarkHelper.bookmark virtualBookmark = bookmarkHelper.getVirtualBookmark(aTitle, aUrl);
						
						historyList.add(virtualBookmark);
					}
	
					final BookmarkHelper.bookmarkListAdapter adaptor = bookmarkHelper.getBookmarkListAdapter(R.layout.bookmark_item, historyList);
	
					listView.setAdapter(adaptor);
					listView.setDrawSelectorOnTop(false);
					listView.setVerticalScrollBarEnabled(true);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
		                public void onItemClick(AdapterView parent, View v, int position, long id)
						{
							// List position p maps back to web view index size − p − 1. With
							// activeIndex 3 the list holds indexes 2, 1, 0, so position 0 selects
							// index 2.
							bv.setActiveIndex(historyList.size() - position - 1);
							doneWithDialog();
						}
					});
				}
				else
				{
					TextView textViewLongBack = (TextView)dialog.findViewById(R.id.TextViewLongBack);
					textViewLongBack.setVisibility(View.VISIBLE);
				}
				
				Button buttonLongBackExit = (Button)dialog.findViewById(R.id.ButtonLongBackExit);
				buttonLongBackExit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The exit dialog replaces this one through showDialog.
						showDialog(DIALOG_EXIT);
					}
				});
				
				Button buttonLongBackCloseTab = (Button)dialog.findViewById(R.id.ButtonLongBackCloseTab);
				
				// Hidden when only one tab exists, so the last tab cannot be closed here.
				if (M.getInstance(context).bvList.size() == 1)
				{
					buttonLongBackCloseTab.setVisibility(View.GONE);
				}
				
				buttonLongBackCloseTab.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The dialog closes before the tab is removed.
						doneWithDialog();
						M.getInstance(context).removeBvIndex(M.getInstance(context).getBvIndex(bv));
					}
				});
				
				Button buttonLongBackCancel = (Button)dialog.findViewById(R.id.ButtonLongBackCancel);
				buttonLongBackCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						doneWithDialog();
					}
				});

				break;
				
			case DIALOG_CLIPBOARD:
			
				CharSequence clipText = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
				String copiedText = clipText != null ? clipText.toString() : null;

				// Shown only when the clipboard has non-empty text. Otherwise nothing is created
				// and showDialog returns null.
				if (copiedText != null && copiedText.length() > 0)
				{
					builder.setTitle(context.getString(R.string.text_copied));
					
					layout = inflater.inflate(R.layout.clipboard, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutClipboard));
					builder.setView(layout);
					dialog = builder.create();
					dialog.show();
					
					// The text stays editable, and both buttons read the edited text at click
					// time, not the original clipboard contents.
					final EditText editText = (EditText)dialog.findViewById(R.id.EditTextClipboard);
					editText.setText(copiedText);

					Button buttonClipboardShare = (Button)dialog.findViewById(R.id.ButtonClipboardShare);
					buttonClipboardShare.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							doneWithDialog();
							Helper.share(context, context.getString(R.string.share_text), "", editText.getText().toString(), null);
						}
					});
					
					Button buttonClipboardSearch = (Button)dialog.findViewById(R.id.ButtonClipboardSearch);
					buttonClipboardSearch.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							C.getInstance(context).addNewRequest(Helper.composeSearchUrl(editText.getText().toString()), true);
							doneWithDialog();
						}
					});
				}
				
				break;
			
			case DIALOG_EDIT_HOMEPAGE:
			
				builder.setTitle(context.getString(R.string.d_edit_homepage));
				
				layout = inflater.inflate(R.layout.homepage_edit, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutHomepage));
				builder.setView(layout);
				dialog = builder.create();
				dialog.show();
				
				final EditText editTextHomepage = (EditText)dialog.findViewById(R.id.EditTextHomepage);
				editTextHomepage.setText(settings.homepageUrl);
				
				Button buttonHomepageOK = (Button)dialog.findViewById(R.id.ButtonHomepageOK);
				buttonHomepageOK.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String newHomepageUrl = editTextHomepage.getText().toString();
						
						newHomepageUrl = newHomepageUrl.trim();
						
						if (newHomepageUrl.length() > 0 && !newHomepageUrl.contains("://"))
						{
							Helper.Toast(context.getString(R.string.d_edit_homepage_error));
						}
						else
						{
							settings.homepageUrl = newHomepageUrl;
					
							C.getInstance(context).onHomepageChanged();
							
							doneWithDialog();
							C.getInstance(context).reloadVisibleBv();
						}
					}
				});

				Button buttonHomepageCancel = (Button)dialog.findViewById(R.id.ButtonHomepageCancel);
				buttonHomepageCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						doneWithDialog();
					}
				});

				break;

			case DIALOG_FILE_CHOOSER:

				builder.setTitle(context.getString(R.string.d_choose_file));

				layout = inflater.inflate(R.layout.file_chooser, (ViewGroup) ((Activity) context).findViewById(R.id.LinearLayoutFileChooser));
				
				builder.setView(layout);

				dialog = builder.create();
				
				// The window size is set before show() so the chooser opens filling the screen.
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				dialog.getWindow().setAttributes(params);
				
				dialog.show();
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
				    }
				});

				// no extra data: choosing an html file to import bookmarks from
				if (extraData == null)
				{
					dialog.setTitle(context.getString(R.string.d_choose_html_file));
				}

				final LinearLayout llPath = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPath);
				final ListView lvFiles = (ListView)dialog.findViewById(R.id.ListViewFiles);

				// root and files outlive the dialog, so a later chooser opens where the last one
				// stopped. The first use lists /sdcard/, sorted by name ignoring case, and an
				// unreadable listing becomes an empty array.
				if (root == null)
				{	
					root = new File("/sdcard/");
	        		files = root.listFiles();
	        		
	        		if (files == null)
	        		{
	        			files = new File[0];
	        		}
	        		
	        		Arrays.sort(files, new Comparator()
					{
						public int compare(Object o1, Object o2 )
						{
							return ((File)o1).getName().compareToIgnoreCase(((File)o2).getName()); 
						}
					});
				}
				
				fillPath(context, llPath, lvFiles);

        		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
        		{
            		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            		{
                		// position indexes the files field, which always matches the list because
                		// fillPath builds the adapter from that same array.
                		if (files[position].isFile())
         	       		{
         	       			if (extraData == null)
         	       			{
         	       				BookmarkHelper bh = BookmarkHelper.getInstance(context);
         	       				bh.importBookmarksFromHtmlFile(files[position]);
         	       			}

							// Calls dismiss directly, so the dialog field keeps pointing to this
							// chooser.
							dialog.dismiss();
						}
						else
						{
							// Descends into the folder, sets root even when the listing fails
							// (empty array), and rebuilds both the list and the path bar.
							final File newRoot = files[position];
							
	        				files = newRoot.listFiles();
	        				root = newRoot;
	        				
	       					if (files == null)
	        				{
	        					files = new File[0];
	        				}

	        				Arrays.sort(files, new Comparator()
							{
								public int compare(Object o1, Object o2)
								{
									return ((File)o1).getName().compareToIgnoreCase(((File)o2).getName()); 
								}
							});
	        				
							fillPath(context, llPath, lvFiles);
						}
					}
				});

				break;

			case DIALOG_HTML_BOOKMARKS_IMPORT:

				// extraData holds [0] the HTML file. Yes imports its links and reloads. A null
				// extraData builds nothing and returns null.
				if (extraData != null)
				{
					final File htmlFile = (File) extraData[0];

					builder.setMessage(context.getString(R.string.d_import_links_from_file, htmlFile.getName()))
						.setCancelable(false)
							.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									BookmarkHelper bh = BookmarkHelper.getInstance(context);
		        					bh.importBookmarksFromHtmlFile(htmlFile);
									
									C.getInstance(context).reloadVisibleBv();
	
									doneWithDialog();
								}
							})
							.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									doneWithDialog();
								}
							});
					
					dialog = builder.create();
					dialog.show();
				}
				
				break;

			case DIALOG_CLEAR:

				builder.setTitle(context.getString(R.string.clear));
				
				// Reuses the page layout only for its option list. Each click clears one kind of
				// data without closing the dialog, so several can be cleared in one visit.
				layout = inflater.inflate(R.layout.page, (ViewGroup) ((Activity) context).findViewById(R.id.ScrollViewPage));
				builder.setView(layout);

				dialog = builder.create();
				dialog.show();
				
				final String[] bookmarkOptions = new String[5];
				bookmarkOptions[0] = context.getString(R.string.u_cache);
				bookmarkOptions[1] = context.getString(R.string.u_history);
				bookmarkOptions[2] = context.getString(R.string.u_cookies);
				bookmarkOptions[3] = context.getString(R.string.u_form_data);
				bookmarkOptions[4] = context.getString(R.string.u_passwords);
				
				LinearListView lv = (LinearListView)dialog.findViewById(R.id.LinearListViewPage);
				LinearAdapter layoutAdpater = new LinearAdapter(context, bookmarkOptions, R.layout.linear_list_item);
				lv.setOnclickLinstener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = Integer.parseInt(v.getTag().toString());
						
						switch (position)
						{
							// Cache
							case 0:
								Helper.clearCache();
								break;

							// History
							case 1:
								Helper.clearHistory();
								break;

							// Cookies
							case 2:
								Helper.clearCookies();
								break;

							// Form data
							case 3:
								Helper.clearFormData();
								break;

							// Passwords
							case 4:
								Helper.clearPasswords();
								break;

							default:
							
								break;
						}
					}
				});
				lv.setAdapter(layoutAdpater);
				
				LinearLayout linearLayoutPageNoOptions2 = (LinearLayout)dialog.findViewById(R.id.LinearLayoutPageNoOptions);
				linearLayoutPageNoOptions2.setVisibility(View.GONE);
				
				break;

		}

		if (dialog != null)
		{
			// Applied to whichever dialog the switch left tracked: a tap outside cancels it, and
			// the first menu-key press closes it.
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
			        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction()   == KeyEvent.ACTION_DOWN)
			        {
			            tryToDismissDialog();
			        }
			        
					// Returning false lets the key event go on to normal handling after the
					// dismiss.
					return false;
				}
			});
		}
		
		// A dark window background is applied when the lower-cased model name contains one of the
		// four listed fragments.
		String model = Build.MODEL.toLowerCase();
		
		// dark UI for popup dialogs

		if (model.contains("nook") || model.contains("zoom") || model.contains("droidx") || model.contains("motoroix"))
		{
			try
			{
				// The background
				View container = dialog.getWindow().getDecorView();

				// Walks the decor view by fixed child positions to reach the body layout, then
				// restyles its first and third children. A different hierarchy or a null dialog
				// throws, and the error is ignored.
				FrameLayout l1 = (FrameLayout) container;
				FrameLayout l2 = (FrameLayout) l1.getChildAt(0);
				LinearLayout body = (LinearLayout) l2.getChildAt(0);

				body.getChildAt(0).setBackgroundResource(R.drawable.popup_top_dark);
				body.getChildAt(2).setBackgroundResource(R.drawable.popup_bottom_dark);
			}
			catch (Exception e) { }
		}

		// May be null after any early return or any case that created nothing.
		return dialog;
	}

	/**
	 * createScreenshot2
	 */
	private Bitmap createScreenshot2(WebView view, int w, int h) {
        // A zero width or height becomes 10, because createBitmap throws on zero dimensions, for
        // example before the view is laid out.
        int dw = w;
        int dh = h;
        
        if (dw == 0) 
        {
        	dw = 10;
        }
        
        if (dh == 0) 
        {
        	dh = 10;
        }

		// With no captured picture there is nothing to draw, so null is returned to the caller.
		Picture thumbnail = view.capturePicture();
		
		if (thumbnail == null)
		{
			return null;
		}

		float scale = view.getScale();
		float dx = view.getScrollX();
		float dy = view.getScrollY();

		// ARGB_4444 uses two bytes per pixel, half the memory of ARGB_8888.
		Bitmap bmp = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bmp);
		// Translating by the negative scroll and then scaling maps content point p to p·scale −
		// scroll. With scale 2 and scrollY 100, content y 50 lands on bitmap row 0.
		canvas.translate(-dx, -dy);
		canvas.scale(scale, scale);

		thumbnail.draw(canvas);

		return bmp;
    }
	
	/**
	 * fillPath
	 */
	private void fillPath(Context context, LinearLayout linearLayoutPath, ListView listViewContent)
	{
		// try to populate the content ListView with files
		
		FileAdapter adapter = new FileAdapter(context, files);
		// The adapter is built from the files field, which keeps list positions in step with the
		// chooser's click handler.
		listViewContent.setAdapter(adapter);
		
		// clear and populate the path LinearLayout
		
		linearLayoutPath.removeAllViews();
		
		// current directory name
        
        TextView tv = new TextView(context);
        	
        // A root directory has an empty name, so it is shown as "(root)".
        if (root.getName().length() == 0)
        {
        	tv.setText("(root)");
        }
        else
        {
        	tv.setText(root.getName());
        }
        	
        // Each ancestor below is inserted at index 0 after a separator, so the bar reads from root
        // down. For /sdcard/dl it shows "(root) / sdcard / dl", and only the ancestor names are
        // clickable.
        linearLayoutPath.addView(tv, 0);

        // and its parents
        
        File parent = root.getParentFile();
        
        while (parent != null)
        {
        	// "/" separator
        		
        	TextView separatorView = new TextView(context);
        	separatorView.setText(" / ");
       		linearLayoutPath.addView(separatorView, 0);
       		
       		// directory name
       		
       		TextView nameView = new TextView(context);
        	
       		if (parent.getName().length() == 0)
       		{
       			nameView.setText("(root)");
       		}
       		else
       		{
       			nameView.setText(parent.getName());
       		}
       		
       		linearLayoutPath.addView(nameView, 0);
       		
       		nameView.setTag(parent);
       		
       		nameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag holds the ancestor File. The handler relists and sorts it, updates
					// the list, and rebuilds this bar through a recursive call.
					root = (File)v.getTag();
					
					files = root.listFiles();
					
					if (files == null)
					{
						files = new File[0];
					}

					Arrays.sort(files, new Comparator()
					{
						public int compare(Object o1, Object o2 )
						{
							return ((File)o1).getName().compareToIgnoreCase(((File)o2).getName());
						}
					});
					
					FileAdapter adapter = new FileAdapter(context, files);
					listViewContent.setAdapter(adapter);
					
					fillPath(context, linearLayoutPath, listViewContent);
				}
			});
        		
       		parent = parent.getParentFile();
        }
		
		
	}
	
	/**
	 * Shared chooser state: the directory being shown and its sorted listing. Every place that
	 * reassigns files must also set a new adapter, or clicks would index a stale array.
	 */
	File root;
	File[] files;
 
	/**
	 * Adapter for files to be displayed in listView
	 */
	public class FileAdapter extends BaseAdapter
	{
		/**
		 * Keeps the array it was given. Later reassignments of the chooser's files field do not
		 * reach an existing adapter.
		 */
		public FileAdapter(Context context, File[] files)
		{
			this.context = context;
			this.files = files;
		}
		
		public int getCount()
		{
			return files.length;
		}

		public Object getItem(int position)
		{
			return files[position];
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is built on every call and convertView is never reused.
			final File file = files[position];
			
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			ImageView ivType = new ImageView(context);
			layout.addView(ivType);
			
			// After addView the parent has given the image view LinearLayout params, which are
			// then set to 24 by 24 pixels. Plain files get no icon but keep the empty 24-pixel
			// slot, so names stay aligned.
			LinearLayout.LayoutParams ivTypeLayoutParams = (LinearLayout.LayoutParams)ivType.getLayoutParams();
			ivTypeLayoutParams.width = 24;
			ivTypeLayoutParams.height = 24;
			
			if (file.isDirectory())
			{
				ivType.setImageResource(R.drawable.m_directory);
			}
			
			TextView tvName = new TextView(context);
			layout.addView(tvName);
			
			tvName.setText(file.getName());
			
			return layout;
		}

		private Context context;
		private File[] files;
	}
}
