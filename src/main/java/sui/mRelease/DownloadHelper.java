/*
 * Keeps a static list of DownloadItem entries and runs each download on a StoppableDownloadThread.
 * The thread reports through a DownloadHandler that updates the item's status, progress and size.
 * AddDownload checks the download directory and builds the item, which picks an unused file name.
 * If an unstopped item for the same URL exists it returns; otherwise it replaces any stopped item
 * and starts the thread. The handler maps message codes 0 to 4 to size known, bytes received,
 * finished, error and stopped, and asks C to refresh the downloading tabs. getInstance reuses one
 * shared object but rebinds its context and settings on every call.
 */
package sui.mRelease;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DownloadHelper {
	private static DownloadHelper instance = null;
	private Context context;
	private MyBrowserSettings settings;

	protected DownloadHelper() {
	}

	public static DownloadHelper getInstance(Context context) {
		if (instance == null)
			instance = new DownloadHelper();
		instance.context = context;
		instance.settings = MyBrowserSettings.getInstance(context);
		return instance;
	}

	public static ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	/**
	 * Shared by every item's handler, so refreshes triggered by progress messages happen at most
	 * about once per second across all downloads.
	 */
	static long lastRefreshTimeStamp=System.currentTimeMillis();
	static int refreshTime=10;
	
	public static void AddDownload(final Context context, String url,
			String fileName, String cookies) {
		if (!Helper.hasDownloadDirectory()){
			Toast.makeText(context,
					context.getString(R.string.t_no_download_directory),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		File sdDownload = new File(MyBrowserSettings.getInstance(context).downloadDirectory);
		if (!sdDownload.canWrite()) {
			Toast.makeText(
					context,
					context.getString(R.string.t_download_folder_read_only),
					Toast.LENGTH_LONG).show();
			return;
		}

		DownloadItem di = new DownloadItem(context, url, fileName, cookies);
		// file stays null when the DownloadItem constructor returned early on a read-only folder;
		// no thread was created then.
		if (di.file == null) {
			Toast.makeText(context,
					context.getString(R.string.t_fail_create_download_file),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Searching from the end finds the newest item for the URL. A running one makes this call
		// do nothing; a stopped one (finished, failed or aborted) is replaced.
		DownloadItem diTest = getDownloadItem(url);
		if (diTest != null) {
			if (!diTest.stopped)
				return;
			else
				downloadItems.remove(diTest);
		}
		downloadItems.add(di);
		di.start();
	}

	public static DownloadItem getDownloadItem(String url) {
		for (int i = downloadItems.size() - 1; i >= 0; i--) {
			if (downloadItems.get(i).url.equals(url))
				return downloadItems.get(i);
		}
		return null;
	}

	public static void cancelDownload(int downloadItemIndex) {
		// Out-of-range indexes are ignored.
		if (downloadItemIndex < 0
				|| downloadItemIndex >= downloadItems.size())
			return;
		DownloadHelper.DownloadItem di = downloadItems.get(downloadItemIndex);
		di.stop();
	}

	public static class DownloadItem {
		public StoppableDownloadThread stoppableDownloadThread;
		public DownloadHandler downloadHandler;
		public File file = null;
		public boolean stopped = false;
		public String url;
		private String cookies = ""; 
		/**
		 * status takes the values Preparing..., Downloading..., Finished!, Error! and Aborted; the
		 * handler compares against Error!.
		 */
		public String status="Preparing...";
		public int progress=0;
		public long fileSize=0;
		MediaScannerConnection msc;
		Context context;

		@SuppressWarnings("deprecation")
		public DownloadItem(final Context context, final String url,
				String optionalfileName, String cookies) {
			this.url=url;
			this.context=context;
			this.cookies=cookies;

			String fileName = null;
			if (optionalfileName != null && optionalfileName.length() > 0) {
				fileName = optionalfileName;
			} else {
				try {
					fileName = url.substring(url.lastIndexOf("/") + 1);
					if (fileName.indexOf('?') >= 0) {
						fileName = fileName.substring(0, fileName.indexOf('?'));
					}
					if (fileName == null || fileName.length() == 0) {
						fileName = System.currentTimeMillis() + ".unknown";
					}
					fileName=URLDecoder.decode(fileName);
				} catch (Exception ex) {
					fileName = System.currentTimeMillis() + ".unknown";
				}
			}

			// baseName strips any directory part, so the file is created directly in the download
			// folder.
			fileName = baseName(fileName);

	        File f=new File(MyBrowserSettings.getInstance(context).downloadDirectory+"/"+fileName);
	        // For an existing name, a timestamp goes before the extension: report.pdf becomes
	        // report_<millis>.pdf. A name with no dot after its first character, such as .cfg,
	        // gets the millis appended at the end.
	        if (f.exists()){
	        	int lastDot=fileName.lastIndexOf('.');
	        	if (lastDot>0){
	        		String name=fileName.substring(0,lastDot);
	        		String extension=fileName.substring(lastDot+1,fileName.length());
	        		fileName=name+"_"+System.currentTimeMillis()+"."+extension;
	        	}
	        	else{
	        		fileName=fileName+System.currentTimeMillis();
	        	}
	        }
			
			File sdDownload = new File(MyBrowserSettings.getInstance(context).downloadDirectory);
			if (!sdDownload.canWrite()) {
				Toast.makeText(
						context,
						context.getString(R.string.t_download_folder_read_only),
						Toast.LENGTH_LONG).show();
				return;
			}

			file = new File(sdDownload, fileName);
			DownloadHandler handler = new DownloadHandler() {
				public void handleMessage(Message msg) {
					// refresh UI per second
					if (System.currentTimeMillis()-lastRefreshTimeStamp>1000){
						C.getInstance(context).updateDownloadingTabs();
						lastRefreshTimeStamp=System.currentTimeMillis();
					}
					long recvd;
					switch (msg.what) {
					case 0: // file size known
						status="Downloading...";
						// Codes 0 and 1 carry a Long in msg.obj.
						fileSize = (Long) msg.obj;
						break;
					case 1: // bytes received
						recvd = (Long) msg.obj;
						// While the size is unknown, progress is left unchanged.
						if (fileSize <= 0) {
							status="Downloading...";
							break;
						}
						// Example: 2500 of 10000 bytes gives 25. The product is computed in long,
						// so large files don't overflow before the division.
						progress = (int) (100 * recvd / fileSize);
						break;
					case 2: // finished
						// A finish message after an error keeps the Error! status and skips the
						// success actions.
						if (!status.equals("Error!")) {
							status="Finished!";
							progress=100;
							stopped=true;
							Toast.makeText(
									context,
									context.getString(R.string.download_success)+
									"\n"+file.getName()+"!",
									Toast.LENGTH_SHORT).show();

							// if is bookmark
							String fileName = file.getName().toLowerCase();
							// Names containing bookmark and ending in htm or html open the
							// bookmark import dialog for the file.
							if (fileName.contains("bookmark")
									&& (fileName.endsWith("html") || fileName.endsWith("htm"))) {
								DC.getInstance(context).showDialog(
										DC.DIALOG_HTML_BOOKMARKS_IMPORT, file);
							}
							
							//apk
							if (fileName.endsWith("apk")) {
								// Shows DC's link dialog with a local page URL that carries the
								// URL-encoded file path.
								if (file.exists() && file.isFile()) {
									DC.getInstance(context)
											.showDialog(
													DC.DIALOG_LINK,
													null,
													1,
													"file:///data/data/sui.mRelease/files/index.html?args=5&params="
															+ URLEncoder
																	.encode(file
																			.getPath()),
													URLEncoder
															.encode(file
																	.getPath()),
													"");
								}
							}

							// Once connected, the scanner is asked to index the file with the MIME
							// type from MimeTypes, and the connection is then closed; scan errors
							// are ignored.
							msc = new MediaScannerConnection(context,
									new MediaScannerConnection.MediaScannerConnectionClient() {
						        public void onScanCompleted(String path, Uri uri) {
						        }							
								
								public void onMediaScannerConnected() {
									MimeTypes mt = new MimeTypes();
									try {
										msc.scanFile(file.getAbsolutePath(),
												mt.getMimeType(file.getName()));
									} catch (Exception ex) {
									}
									msc.disconnect();
								}

							});
							msc.connect();
						}
						// On finish the tabs refresh regardless of the one-second throttle.
						C.getInstance(context).updateDownloadingTabs();
						break;
					case 3: // error
						String errmsg = (String) msg.obj;
						status="Error!";
						// Stopped like an abort, so a retry of the URL starts anew and stop() is a no-op.
						stopped = true;
						stoppableDownloadThread = null;
						Toast.makeText(
								context,
								context.getString(R.string.download_fail)+"\n"+errmsg,
								Toast.LENGTH_SHORT).show();
						C.getInstance(context).updateDownloadingTabs();
						break;
					case 4: // stopped
						status="Aborted";
						stopped = true;
						C.getInstance(context).updateDownloadingTabs();
						break;
					default:
						break;
					}
				}
			};

			stoppableDownloadThread = new StoppableDownloadThread(url,
					handler, file, cookies);
		}

		private static String baseName(String name) {
			// Example: a/b.txt gives b.txt; an empty name, . or .. gets a millis.unknown name.
			String base = new File(name).getName();
			if (base.length() == 0 || base.equals(".") || base.equals(".."))
				return System.currentTimeMillis() + ".unknown";
			return base;
		}

		public void start() {
			// A stopped item is never restarted; AddDownload builds a new item instead.
			if (!stopped)
				this.stoppableDownloadThread.start();
		}

		public void stop() {
			status = "Aborted";
			if (!stopped) {
				try {
					// Asks the thread to end, then joins it, retrying after interrupts. stopped is
					// set only once the join returns; an exception leaves the item marked as not
					// stopped.
					stoppableDownloadThread.stopDownload();
					while (true) {
						try {
							stoppableDownloadThread.join();
							stoppableDownloadThread = null;
						} catch (InterruptedException ex) {
							continue;
						}
						break;
					}
					stopped = true;
				} catch (Exception ex) {
				}
			}
		}
	}
}
