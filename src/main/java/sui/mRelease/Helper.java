/*
 * Gathers the static helpers of a web browser app: turning typed text or incoming intents into
 * loadable URLs, classifying files by extension, opening files and links through view intents,
 * zipping and deleting folders, taking web view thumbnails, clearing browsing data and editing the
 * platform bookmark table. Many methods read the shared static context, which must be set first,
 * and which must be an Activity for the window, full-screen and intent-launching methods. Typed
 * text flows through smartUrlFilter into fixed search templates. File names from
 * getFileNameFromUrl feed getUrlFullExtension, getExtensionType and isUrlDownloadable. Mutable
 * public statics hold screen metrics, user agent strings and flags such as licenseOK and LOG_DEBUG
 * that change behavior app-wide.
 */
package sui.mRelease;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

public class Helper {

	/**
	 * Used by the toast helpers, the window and full-screen methods, startIntentForUrl, thumbnail
	 * sizing and the clearing methods, so it must be assigned before any of them run.
	 */
	public static Context context;
	/**
	 * start time used as the baseline for markProfile2()
	 */
	public static long startMillis = 0;
	/**
	 * When false, startIntentForUrl refuses to open local paths (those beginning with a slash)
	 * unless they end in apk; URLs are unaffected.
	 */
	public static boolean licenseOK = true;
	/**
	 * Gates log and therefore markProfile2; while false, nothing reaches the system log.
	 */
	public static boolean LOG_DEBUG = false;

	/**
	 * Drops null messages first, so callers may pass values that could be null; anything else is
	 * written at info level under a fixed tag, and only while LOG_DEBUG is on.
	 */
	public static void log(String msg) {
		if (msg == null) {
			return;
		}
		if (!LOG_DEBUG) {
			return;
		}
		Log.i("xScope", msg);
	}

	/**
	 * Asks the package manager which activity would handle a plain web VIEW intent. When several
	 * browsers are installed and none is the default, resolution lands on the system chooser in
	 * the android package, which is treated like no match and yields null; otherwise the pair
	 * holds the package name first and its user-visible label second.
	 */
	public static stringPair getDefaultBrowser(Context context) {
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("http://www.google.com");
		intent.setData(uri);
		ResolveInfo resInfo = pm.resolveActivity(intent, 0);

		if ((resInfo == null) || ("android".equals(resInfo.activityInfo.packageName))) {
			// No default applications are set.
			return null;
		} else {
			// Default application is set
			String defaultPackageName = resInfo.activityInfo.packageName;

			String appName = resInfo.activityInfo.applicationInfo.loadLabel(pm).toString();

			return new stringPair(defaultPackageName, appName);
		}
	}

	/**
	 * Packs only the direct children of dir into a sibling archive named after it, so a directory
	 * a/b yields a/b.zip, with each entry named by the bare child name. Returns null when dir is
	 * missing or not a directory, or on any I/O error; an existing archive of that name is
	 * replaced.
	 */
	public static File zip(File dir) {
		int BUFFER = 1000;
		File result = null;
		if (dir.exists() && dir.isDirectory()) {
			try {
				BufferedInputStream origin = null;

				result = new File(dir.getPath() + ".zip");
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(result)));

				byte data[] = new byte[BUFFER];
				String files[] = dir.list();
				for (int i = 0; i < files.length; i++) {
					FileInputStream fi = new FileInputStream(dir.getPath() + "/" + files[i]);
					origin = new BufferedInputStream(fi, BUFFER);

					// A subdirectory among the children cannot be opened as a stream. The
					// exception is swallowed and null is returned.
					ZipEntry entry = new ZipEntry(files[i]);
					out.putNextEntry(entry);
					int count;

					// Copies in chunks of at most BUFFER bytes, so memory use stays fixed whatever
					// the file size.
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
					origin.close();
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				// A partly written archive is no result.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Writes text into the named file inside the app folder on external storage, replacing any
	 * existing content. Nothing is written, only logged, when that folder is missing or not
	 * writable; any exception is shown as a long toast through the static context.
	 */
	public static void saveTextToSdCard(String text, String fileName) {
		try {
			File root = new File("/sdcard/xScope");

			if (root.canWrite()) {
				File t = new File(root, fileName); // create a file object with
													// return of filepath and
													// filename
				FileWriter tw = new FileWriter(t); // open file
				BufferedWriter out = new BufferedWriter(tw); // make it writable
				out.write(text.toString()); // write content to file
				out.close(); // close files
			} else {
				log("Can't save text to sd card");
			}
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	// READ A LOCAL CSS FILE (assets/)
	public static String readCssStyle(Context context) {
		// Loads the style.css asset into a string using the platform default charset; a missing
		// asset surfaces as an unchecked RuntimeException rather than a null return.
		try {
			InputStream is = context.getAssets().open("style.css");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String text = new String(buffer);
			return text;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same read pattern as readCssStyle, applied to the search.txt asset.
	 */
	public static String readSearchBar(Context context) {
		try {
			InputStream is = context.getAssets().open("search.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String text = new String(buffer);
			return text;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Drops an empty .nomedia marker into the cache folder so the platform media scanner skips the
	 * PNG thumbnails saved there. Nothing happens unless the folder already exists as a directory,
	 * and creation failures are ignored.
	 */
	public static void injectNomediaIntoCache() {
		boolean cacheDirExists = new File("/sdcard/xScope/cache").exists();
		if (!cacheDirExists) { // cache dir does not exist
			return;
		}

		cacheDirExists = (new File("/sdcard/xScope/cache")).isDirectory();

		if (!cacheDirExists) { // cache dir is not a directory
			return;
		}

		try {
			File nomedia = new File("/sdcard/xScope/cache/.nomedia");

			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Sends text through the system share chooser titled title. The same text goes into the text,
	 * title and sms_body extras, so targets reading any one of these keys find it; a null subject
	 * is sent as an empty string, and uri, when given, is attached as the stream extra.
	 */
	public static void share(Context context, String title, String subject, String text, Uri uri) {
		PackageManager pm = context.getPackageManager();
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");

		if (subject != null) {

		} else {
			subject = "";
		}

		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.putExtra(Intent.EXTRA_TITLE, text);
		send.putExtra("sms_body", text); // Add the URL to the message as well.

		if (uri != null) {
			send.putExtra(Intent.EXTRA_STREAM, uri);
		}
		final int flags = PackageManager.MATCH_DEFAULT_ONLY;
		pm.resolveActivity(send, flags);
		final Intent chooser = Intent.createChooser(send, title);
		context.startActivity(chooser);
	}

	/**
	 * Keeps only the last two labels of the URL host. For host x.yy.zz, lastDot is 4, the prefix
	 * x.y has its last dot at 1, and the result is yy.zz. A host with one dot or none is returned
	 * whole, and null comes back when url is null or has no host.
	 */
	public static String getTopDomainName(String url) {
		String domainName = null;
		if (url != null) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String domain = uri.getHost();
				if (domain != null) {
					int firstDot = domain.indexOf('.');
					int lastDot = domain.lastIndexOf('.');

					if (firstDot != lastDot) {

						String subString = domain.substring(0, lastDot - 1);
						int secondLastDot = subString.lastIndexOf('.');
						domainName = domain.substring(secondLastDot + 1,
								domain.length());
					} else {// There is only one dot in the domain.
						domainName = domain;
					}
				}
			}
		}

		return domainName;
	}

	public static Uri getUri(File file) {
		return file != null ? Uri.fromFile(file) : null;
	}

	/**
	 * Returns the suffix from the last dot, dot included, so a.tar.gz gives .gz; a name without a
	 * dot gives an empty string and null stays null. Unlike getUrlFullExtension, this keeps the
	 * dot and only the final part.
	 */
	public static String getUrlFileExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dotPos = fileName.lastIndexOf(".");
		if (dotPos >= 0) {
			return fileName.substring(dotPos);
		}
		return "";
	}

	/**
	 * Deletes depth first: children go before their parent because File.delete fails on a
	 * non-empty directory. A plain file passed in is simply deleted, and failures are not
	 * reported.
	 */
	public static void deleteFileTree(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFileTree(child);
				} else {
					child.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws.
	 */
	public static String getVersion(Context context) {
		String version = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup throws.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}

	public static void activeURLChange(String url) {
		Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Null becomes an empty string, and text no longer than newTextLength is returned unchanged.
	 */
	public static String getShorterText(String originalText, int newTextLength) {
		if (originalText == null) {
			return "";
		}

		if (originalText.length() <= newTextLength) {
			return originalText;
		}

		return originalText.substring(0, newTextLength - 1);
	}

	/**
	 * Case-insensitive match for input that already carries a scheme: group 1 captures the scheme
	 * with its separator, :// for http, https and file and a bare colon for data, about, content
	 * and javascript, and group 2 captures the rest.
	 */
	static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|content|javascript):)(.*)");

	public static String smartUrlFilter(String url) {
		String inUrl = url.trim();
		boolean hasSpace = inUrl.indexOf(' ') != -1;

		Matcher matcher = ACCEPTED_URI_SCHEMA.matcher(inUrl);
		if (matcher.matches()) {
			// force scheme to lower-case
			if (hasSpace) {
				inUrl = inUrl.replace(" ", "%20");
			}
			String scheme = matcher.group(1);
			String lcScheme = scheme.toLowerCase();
			// Rebuilt only when the scheme had upper-case letters; a scheme already in lower case
			// leaves inUrl as it is.
			if (!lcScheme.equals(scheme)) {
				inUrl = lcScheme + matcher.group(2);
			}
			return inUrl;
		}
		if (hasSpace) {
			// Quick search shortcuts: "g ...", "w ...", "d ...", "l ..."
			if (inUrl.length() > 2 && inUrl.charAt(1) == ' ') {
				// The shortcut letter is matched case-sensitively and must be followed by a space
				// and at least one more character; an unrecognized letter, as in x foo, falls
				// through and the whole text, letter included, is searched.
				char firstChar = inUrl.charAt(0);
				if (firstChar == 'g') {
					return composeSearchUrl(inUrl.substring(2));
				}

				if (firstChar == 'w') {
					return URLUtil.composeSearchUrl(inUrl.substring(2), QuickSearch_W, QUERY_PLACE_HOLDER);
				}

				if (firstChar == 'd') {
					return URLUtil.composeSearchUrl(inUrl.substring(2), QuickSearch_D, QUERY_PLACE_HOLDER);
				}

				if (firstChar == 'l') {
					return URLUtil.composeSearchUrl(inUrl.substring(2), QuickSearch_L, QUERY_PLACE_HOLDER);

				}
			}

			// Otherwise, it's not a recognized URI scheme, so convert it
			// into a search.
		} else {
			// If the text looks like a web address, guess the full URL;
			// otherwise fall through to the search case
			if (RegexAndroid.WEB_URL_PATTERN.matcher(inUrl).matches()) {
				// guessUrl fills in what the text lacks, such as the http scheme.
				return URLUtil.guessUrl(inUrl);
			}
		}

		return composeSearchUrl(inUrl);

	}

	/**
	 * Null-tolerant overload for intent data: a null Uri gives null instead of throwing.
	 */
	public static String smartUrlFilter(Uri inUri) {
		if (inUri != null) {
			return smartUrlFilter(inUri.toString());
		} else {
			return null;
		}
	}

	/**
	 * Substitutes the encoded query for the %s placeholder in the default search template;
	 * QuickSearch_G is not final, so reassigning it changes where every plain search goes.
	 */
	public static String composeSearchUrl(String query) {
		return URLUtil.composeSearchUrl(query, QuickSearch_G, QUERY_PLACE_HOLDER);
	}

	/**
	 * Extracts the URL to load from a VIEW or search intent.
	 */

	private static String getUrlFromIntent(Context context, Intent intent) {
		// For VIEW intents the data Uri is filtered, and a content URL gets the resolved MIME type
		// appended after a question mark. For the three search actions, the query extra is
		// repaired by fixUrl and then filtered, so a typed address still loads as a URL.
		String url = null;
		if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				url = smartUrlFilter(intent.getData());
				if (url != null && url.startsWith("content:")) {
					// Append the MIME type of the intent to the url.
					String mimeType = intent.resolveType(context.getContentResolver());
					if (mimeType != null) {
						url += "?" + mimeType;
					}
				}
			} else if (Intent.ACTION_SEARCH.equals(action) || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action) || Intent.ACTION_WEB_SEARCH.equals(action)) {
				url = intent.getStringExtra(SearchManager.QUERY);
				if (url != null) {
					url = smartUrlFilter(fixUrl(url));
					// Replace the suggest source tag with the actual search
					// source.
					String searchSource = "&source=android-" + GOOGLE_SEARCH_SOURCE_SUGGEST + "&";
					// Only a tag framed by ampersands on both sides is rewritten; with no app-data
					// bundle the source becomes the unknown value.
					if (url.contains(searchSource)) {
						String source = null;
						Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
						if (appData != null) {
							source = "test";
						}
						if (TextUtils.isEmpty(source)) {
							source = GOOGLE_SEARCH_SOURCE_UNKNOWN;
						}
						url = url.replace(searchSource, "&source=android-" + source + "&");
					}
				}
			}
		}
		// Script URLs handed over by other applications are not loaded.
		if (url != null && url.startsWith("javascript:")) {
			url = null;
		}
		return url;
	}

	// Repairs a malformed "http:" / "https:" scheme separator.
	private static String fixUrl(String inUrl) {
		if (inUrl.startsWith("http://") || inUrl.startsWith("https://")) {

		} else {
			if (inUrl.startsWith("http:") || inUrl.startsWith("https:")) {
				if (inUrl.startsWith("http:/") || inUrl.startsWith("https:/")) {
					inUrl = inUrl.replaceFirst("/", "//");
				} else {
					inUrl = inUrl.replaceFirst(":", "://");
				}
			}
		}

		return inUrl;
	}

	/**
	 * Source values written into the &source=android- tag by getUrlFromIntent.
	 */
	static final String GOOGLE_SEARCH_SOURCE_UNKNOWN = "unknown";

	static final String GOOGLE_SEARCH_SOURCE_SUGGEST = "browser-suggest";

	/**
	 * Collects every plain file under f, recursing into subdirectories; directories themselves,
	 * including empty ones, are not listed. A missing f gives an empty list.
	 */
	static ArrayList<File> getAllFilesFromFolder(File f) {
		if (f.exists() == false) {
			return new ArrayList<File>();
		}
		ArrayList<File> finalFiles = new ArrayList<File>();
		File[] files = f.listFiles();
		for (File pf : files) {
			if (pf.isDirectory()) {
				finalFiles.addAll(getAllFilesFromFolder(pf));
			} else {
				finalFiles.add(pf);
			}
		}
		return finalFiles;
	}

	/**
	 * Zips the whole tree under sourceFolderName into targetFileName. Returns false when the
	 * folder is missing, is not a directory or holds no files at all, and otherwise the result of
	 * zipFiles. Entry names are full paths built from sourceFolderName, not paths relative to it.
	 */
	public static boolean zipAFolder(String sourceFolderName, String targetFileName) {
		File sourceFolder = new File(sourceFolderName);
		if (sourceFolder.exists() == false || sourceFolder.isDirectory() == false) {
			return false;
		}

		ArrayList<File> files = getAllFilesFromFolder(sourceFolder);

		if (files.size() > 0) {
			String[] sourceFileNames = new String[files.size()];

			for (int i = 0; i < sourceFileNames.length; i++) {
				sourceFileNames[i] = files.get(i).getPath();
			}
			return zipFiles(sourceFileNames, targetFileName);
		}

		return false;
	}

	/**
	 * Writes each named file as one entry whose name is the source path exactly as given, in array
	 * order. Returns true only when every file was copied and the archive closed; any exception,
	 * such as a missing source file, gives false. An empty array produces an empty archive and
	 * true.
	 */
	public static boolean zipFiles(String[] sourceFileNames, String targetFileName) {
		final int BUFFER = 1024;
		try {
			BufferedInputStream origin = null;
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(targetFileName));
			byte data[] = new byte[BUFFER];

			for (int i = 0; i < sourceFileNames.length; i++) {
				FileInputStream fi = new FileInputStream(sourceFileNames[i]);
				origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(sourceFileNames[i]);
				out.putNextEntry(entry);
				int count;

				// BufferedInputStream returns -1 at end of stream and never 0 for a non-zero
				// length, so testing for a positive count stops at the same point as a -1 check.
				while ((count = origin.read(data, 0, BUFFER)) > 0) {
					out.write(data, 0, count);
				}
				out.closeEntry();
				origin.close();

			}
			out.close();
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Reads the fullscreen bit from the current window attributes, so it reflects both
	 * setFullScreen and hideStatusBarForVideo; the static context must be an Activity.
	 */
	public static boolean getFullScreen() {
		final WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
		return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so the two agree after
	 * this call. The attributes are fetched, changed and written back with setAttributes so the
	 * window applies them.
	 */
	public static void setFullScreen(boolean full) {

		if (full) {
			final WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			((Activity) context).getWindow().setAttributes(attrs);

		} else {
			final WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			((Activity) context).getWindow().setAttributes(attrs);

		}
		// The state is stored in the settings singleton before onFullscreenChanged is called, so
		// it is already recorded at that point.
		MyBrowserSettings.getInstance(context).screenFull = full;
		C.getInstance(context).onFullscreenChanged();
	}

	/**
	 * Sets only FLAG_FULLSCREEN through the mask form of setFlags; unlike setFullScreen it leaves
	 * FLAG_LAYOUT_NO_LIMITS and the stored setting untouched.
	 */
	public static void hideStatusBarForVideo() {
		((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Null yields an empty string rather than an exception.
	 */
	private String encodeHtml(String any) {
		if (any != null) {
			StringBuffer out = new StringBuffer();
			for (int i = 0; i < any.length(); i++) {
				char c = any.charAt(i);
				// Characters above 127 and the quote and angle brackets become numeric references.
				// "é" becomes "&#233;".
				if (c > 127 || c == '"' || c == '<' || c == '>') {
					out.append("&#" + (int) c + ";");
				} else {
					out.append(c);
				}
			}
			return out.toString();
		} else {
			return "";
		}
	}

	/**
	 * Compares era, year and day of year in the default time zone used by Calendar.getInstance(),
	 * so two instants count as the same day only by the local calendar and time of day is ignored.
	 * Either date null throws IllegalArgumentException.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

	}

	/**
	 * Opens a local path or a URL in whatever app handles its MIME type. Null or empty input
	 * returns at once. An existing file becomes a file Uri typed by its name; otherwise the text
	 * is parsed as a Uri and typed by the file name taken from the URL. A non-empty mimeType
	 * argument overrides the looked-up type, and a missing handler shows a toast instead of
	 * throwing.
	 */
	public static void startIntentForUrl(String pathOrUrl, String mimeType) {
		log("startIntentForUrl:" + pathOrUrl);
		if (pathOrUrl == null || pathOrUrl.length() == 0) {
			return;
		}

		if (Helper.licenseOK == false && pathOrUrl.startsWith("/") && pathOrUrl.endsWith("apk") == false) {
			Toast.makeText(context, context.getString(R.string.t_no_support_opening_file), Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

		MimeTypeParser mtp = new MimeTypeParser();
		MimeTypes mMimeTypes;
		// The mimetypes XML resource is parsed on every call; a parse or read error is logged and
		// rethrown as RuntimeException, so it reaches the caller.
		final XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("Parser", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("Parser", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
		File file = new File(pathOrUrl);
		Uri uri = null;
		String type = "";
		// file.exists decides the branch, so a string that both reads as a URL and names an
		// existing file path is treated as the file.
		if (file.exists()) {
			uri = Helper.getUri(file);
			type = mMimeTypes.getMimeType(file.getName());
		} else {
			uri = Uri.parse(pathOrUrl);
			type = mMimeTypes.getMimeType(getFileNameFromUrl(pathOrUrl));
		}
		log("parsed type=" + type);
		if (mimeType != null && mimeType.length() > 0) {
			type = mimeType;
		}
		log("final type=" + type);

		intent.setDataAndType(uri, type);
		Bundle myExtras = new Bundle();

		intent.putExtras(myExtras);

		final Intent originalIntent = ((Activity) context).getIntent();
		// When launched in "GetContent" mode, hand the intent back as the
		// result.
		if (originalIntent != null && originalIntent.getAction() != null && originalIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
			((Activity) context).setResult(Activity.RESULT_OK, intent);
		}

		try {
			((Activity) context).startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.t_fail_open), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Thumbnail size in pixels, computed lazily; 0 means not yet computed.
	 */
	private static int THUMBNAIL_WIDTH = 0;

	private static int THUMBNAIL_HEIGHT = 0;

	/**
	 * On first use, scales 60 by 30 density-independent units by the screen density, so at density
	 * 1.5 the thumbnail is 90 by 45 pixels; both values then stay fixed for the life of the
	 * process.
	 */
	public static int getDesiredThumbnailWidth() {
		if (THUMBNAIL_WIDTH == 0) {
			float density = context.getResources().getDisplayMetrics().density;
			THUMBNAIL_WIDTH = (int) (60 * density);
			THUMBNAIL_HEIGHT = (int) (30 * density);
		}
		return THUMBNAIL_WIDTH;
	}

	public static int getDesiredThumbnailHeight() {
		getDesiredThumbnailWidth(); // ensure this has been created
		return THUMBNAIL_HEIGHT;
	}

	/**
	 * Crops the top-left region of source whose aspect ratio matches the viewport, ignoring
	 * scrollBarWidth pixels on the right, then scales that crop to exactly viewportWidth by
	 * viewportHeight. For a 400 by 300 source, scrollbar 10 and a 100 by 100 viewport, origWidth
	 * is 390; the viewport ratio 1 is below 1.3, so the crop is 300 by 300 and scaled down to 100
	 * by 100. Returns null if cropping or scaling throws.
	 */
	private static Bitmap createBestWindowedBitmap(Bitmap source, int viewportWidth, int viewportHeight, int scrollBarWidth) {
		// Step 1 -- Find out the biggest target canvas we could ideally use
		// Basically, the largest region that matches the viewport aspect ratio
		// out of the source image.

		int origWidth = source.getWidth() - scrollBarWidth; // Eliminate
															// scrollbar
		int origHeight = source.getHeight();
		float unscaledTargetWidth = origWidth;
		float unscaledTargetHeight = origHeight;

		// Comparing aspect ratios picks the limiting side: a relatively wider viewport keeps the
		// full source width and cuts the height to width divided by the viewport ratio; otherwise
		// the full height is kept and the width becomes height times that ratio.
		if (((float) viewportWidth / viewportHeight) > ((float) origWidth / origHeight)) {
			// fit the width
			unscaledTargetHeight = (float) viewportWidth / viewportHeight;
			unscaledTargetHeight = origWidth / unscaledTargetHeight;
		} else {
			// fit the height
			unscaledTargetWidth = (float) viewportWidth / viewportHeight;
			unscaledTargetWidth = origHeight * unscaledTargetWidth;
		}

		// Step 2 -- Create a matrix for the scaling
		float scale = (float) viewportWidth / unscaledTargetWidth;
		final Matrix aMat = new Matrix();
		aMat.postScale(scale, scale);

		// Step 3 -- now apply it
		Bitmap finalBmp = null;
		// Find the smaller region that produces the above aspect ratio. Since we
		// are going from
		// bigger to smaller, it has to be smaller than the original
		try {
			long timeStamp = System.currentTimeMillis();
			Bitmap scratchBmpCrop = Bitmap.createBitmap(source, 0, 0, (int) unscaledTargetWidth, (int) unscaledTargetHeight);
			timeStamp = System.currentTimeMillis();

			// Rescale the image
			finalBmp = Bitmap.createScaledBitmap(scratchBmpCrop, viewportWidth, viewportHeight, false);

			releaseBitmap(scratchBmpCrop);
		} catch (Exception e) {

		}

		return finalBmp;
	}

	/**
	 * Frees the bitmap's pixel memory; null is ignored, and the bitmap must not be drawn
	 * afterwards.
	 */
	private static void releaseBitmap(Bitmap bmp) {
		if (bmp != null) {
			bmp.recycle();
		}
	}

	/**
	 * Renders the picture into a new ARGB_4444 bitmap of the picture's own size, half the memory
	 * of ARGB_8888 at reduced colour depth. Null gives null.
	 */
	public static Bitmap createBitmapFromPicture(Picture picture) {
		if (picture == null) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		picture.draw(canvas);
		return bmp;
	}

	/**
	 * Grabs the web view's drawing cache and reduces it through createBestWindowedBitmap. Zero
	 * sizes are replaced by 10, so the crop-and-scale never targets an empty bitmap; the drawing
	 * cache is switched off again on both the success and the exception path. Returns null when no
	 * cache bitmap is produced or anything throws.
	 */
	public static Bitmap createScreenshot(WebView webview, int maxwidth, int maxheight, int scrollBarWidth) {
		if (maxwidth == 0) {
			maxwidth = 10;
		}
		if (maxheight == 0) {
			maxheight = 10;
		}
		Bitmap screenshot = null;

		try {
			long timeStamp = System.currentTimeMillis();

			webview.setDrawingCacheEnabled(true);

			Bitmap bmp = webview.getDrawingCache();
			timeStamp = System.currentTimeMillis();

			if (bmp == null) {
				log("thumbnail failure");
			} else {
				screenshot = createBestWindowedBitmap(bmp, maxwidth, maxheight, scrollBarWidth);
				webview.setDrawingCacheEnabled(false);
				releaseBitmap(bmp);

			}

		} catch (Exception e) {
			webview.setDrawingCacheEnabled(false);
			screenshot = null;

		}
		return screenshot;

	}

	/**
	 * Scales the bitmap to the given size.
	 * 
	 * @param bitmapOrg
	 *            Bitmap to resize.
	 * @param newWidth
	 *            target width
	 * @param newHeight
	 *            target height
	 * 
	 * @return Resized bitmap, or null if bitmapOrg is null.
	 * 
	 **/

	public static Bitmap resizeBitmap2(Bitmap bitmapOrg, int newWidth, int newHeight) {

		Bitmap resizedBitmap = null;

		if (bitmapOrg == null) {
			return null;
		}

		resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, true);

		return resizedBitmap;
	}

	public static int pageStateSize = 10;

	/**
	 * Saves a small PNG thumbnail of webview in the cache folder. The side is the smaller view
	 * dimension capped at the larger screen dimension, then divided by four for width, height and
	 * the scrollbar allowance; a 480 by 800 view on the default 480 by 854 metrics gives size 480
	 * and a 120 by 120 screenshot. Capture runs on the calling thread, while compression and the
	 * file write run on a new thread.
	 */
	public static void saveThumbnailToCache(final MyWebView webview, final String url) {
		if (webview == null) {
			return;
		}

		try {
			int size = webview.getWidth();
			if (webview.getHeight() < size) {
				size = webview.getHeight();
			}
			int maxParentSize = widthPixels > heightPixels ? widthPixels : heightPixels;
			if (size > maxParentSize) {
				size = maxParentSize;
			}

			final Bitmap bmp = createScreenshot(webview, size / 4, size / 4, size / 4);

			Thread t = new Thread() {

				public void run() {
					// URLEncoder turns slashes, colons and question marks into percent escapes, so
					// any URL becomes one flat file name inside the cache folder.
					String path = "/sdcard/xScope/cache/" + URLEncoder.encode(url) + ".png";

					try {
						FileOutputStream out = new FileOutputStream(path);
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						// The bitmap is recycled only after compress has finished; on an exception
						// it is left for the garbage collector.
						releaseBitmap(bmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			t.start();
		} catch (Exception e) {

		}

	}

	/**
	 * Display metrics with fallback defaults; saveThumbnailToCache caps its source size by the
	 * larger of widthPixels and heightPixels.
	 */
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	public static int widthPixels = 480;

	public static int heightPixels = 854;

	/**
	 * Mutable two-string holder; getDefaultBrowser puts the package name in first and the app
	 * label in second.
	 */
	public static class stringPair {
		public String first;
		public String second;

		public stringPair(String f, String s) {
			first = f;
			second = s;
		}
	}

	/**
	 * Shrinks a view to 30 percent over 300 ms around the pivot x, y, which this constructor takes
	 * as pixel offsets from the view's left and top edges; setFillBefore applies the starting
	 * scale before the animation begins.
	 */
	public static Animation getCollapseAnimation(float x, float y) {
		Animation anim = new ScaleAnimation(1, 0.3f, 1, 0.3f, x, y);
		anim.setFillBefore(true);
		anim.setDuration(300);
		return anim;
	}

	/**
	 * Grows the callout from 30 percent to full size, pivoting on its tip so it unfolds from the
	 * point it marks. The horizontal pivot is tipLocalX as a fraction of the callout width, so 50
	 * over 200 gives 0.25; the vertical pivot is the top edge when the tip is on top and the
	 * bottom otherwise. A callout of width 0, not yet measured, borrows its parent's width to
	 * avoid dividing by zero.
	 */
	public static Animation getCalloutPopAnimation(Callout callout) {
		float width = callout.getWidth();
		if (width == 0) {
			width = ((View) callout.getParent()).getWidth();
		}
		float x = ((float) callout.tipLocalX) / width;
		float y = callout.isTipOnTop ? 0 : 1;
		Animation anim = new ScaleAnimation(0.3f, 1, 0.3f, 1, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
		anim.setFillBefore(true);
		anim.setFillAfter(true);
		anim.setDuration(300);
		return anim;
	}

	/**
	 * Reverse of getCalloutPopAnimation with the same tip pivot, shrinking to 30 percent; fill
	 * after keeps the view shrunken until the animation is cleared.
	 */
	public static Animation getCalloutCollapseAnimation(Callout callout) {
		float width = callout.getWidth();

		if (width == 0) {
			width = ((View) callout.getParent()).getWidth();
		}
		float x = ((float) callout.tipLocalX) / width;
		float y = callout.isTipOnTop ? 0 : 1;
		Animation anim = new ScaleAnimation(1, 0.3f, 1, 0.3f, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
		anim.setFillBefore(true);
		anim.setFillAfter(true);
		anim.setDuration(300);
		return anim;
	}

	/**
	 * Both package constants hold the same value, so comparisons against either behave
	 * identically.
	 */
	public static final String PACKAGE_NAME = "sui.mRelease";

	public static final String PRO_PACKAGE_NAME = "sui.mRelease";

	/**
	 * Generated pages live in the app's private files folder; each comes as an absolute file path,
	 * the matching file URL and the bare name, and getMaskedUrlText maps the URL forms to short
	 * mask tokens.
	 */
	public static final String FILE_FILE = "/data/data/sui.mRelease/files/filebrowser.html";

	public static final String FILE_URL = "file:///data/data/sui.mRelease/files/filebrowser.html";

	public static final String FILE_FILE_NAME = "filebrowser.html";

	public static final String DOWNLOAD_FILE = "/data/data/sui.mRelease/files/downloadbrowser.html";

	public static final String DOWNLOAD_URL = "file:///data/data/sui.mRelease/files/downloadbrowser.html";

	public static final String DOWNLOAD_FILE_NAME = "downloadbrowser.html";

	/**
	 * Alternative user agent strings, public and non-final so they can be switched at run time;
	 * ANDROID_USERAGENT starts null and userAgentString empty.
	 */
	public static String DESKTOP_USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US) AppleWebKit/532.5 (KHTML, like Gecko) Chrome/4.1.249.1030 Safari/532.5";

	public static String IPHONE_USERAGENT = "Mozilla/5.0 (iPod; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";

	public static String IPAD_USERAGENT = "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10";

	public static String ANDROID_1_6_USERAGENT = "Mozilla/5.0 (Linux; U; Android 1.6; en-us; T-Mobile G1 Build/DRC83) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";

	public static String ANDROID_USERAGENT = null;

	public static String userAgentString = "";

	public static String cssStyle = "";

	public static String searchBar = "";

	public static boolean OPTIMIZE_PAGE_LOADING = false;

	public static boolean flashOK = false;

	public static String lastDownloadUrl = "";

	/**
	 * Returns a new RGB_565 bitmap sideWidth larger on every side, so 100 by 50 with side 4
	 * becomes 108 by 58, filled with borderColor and with bmp drawn at the inset. The second
	 * drawColor paints maskColor over the whole canvas, border and image alike, so its alpha
	 * decides how much of them shows; RGB_565 keeps no alpha in the result.
	 */
	public static Bitmap createBorderedBitmap(Bitmap bmp, int sideWidth, int borderColor, int maskColor) {
		Bitmap bmpExpanded = Bitmap.createBitmap(bmp.getWidth() + 2 * sideWidth, bmp.getHeight() + 2 * sideWidth, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpExpanded);
		c.drawColor(borderColor);

		c.drawBitmap(bmp, sideWidth, sideWidth, null);
		c.drawColor(maskColor);

		return bmpExpanded;
	}

	/**
	 * Last id handed out by getNextId; 0 means not yet seeded.
	 */
	private static int startId = 0;

	/**
	 * Seeds on the first call with the current time in units of 100 seconds, then returns one more
	 * than the previous id on each call. A counter that goes negative is folded back positive: -5
	 * becomes abs(5 - 100000), which is 99995.
	 */
	public static int getNextId() {
		if (startId == 0) {
			Long timeStamp = System.currentTimeMillis() / 100000;
			startId = timeStamp.intValue();
		}
		startId++;

		if (startId < 0) {
			startId = Math.abs(-startId - 100000);
		}
		return startId;
	}

	/**
	 * File kind codes returned by getFileType and getExtensionType; TYPE_UNKNOWN is the fallback.
	 */
	public static final int TYPE_DIRECTORY = 0;

	public static final int TYPE_UNKNOWN = 1;

	public static final int TYPE_IMAGE = 2;

	public static final int TYPE_AUDIO = 3;

	public static final int TYPE_VIDEO = 4;

	public static final int TYPE_PDF = 5;

	public static final int TYPE_WORD = 6;

	public static final int TYPE_EXCEL = 7;

	public static final int TYPE_POWERPOINT = 8;

	public static final int TYPE_TEXT = 9;

	public static final int TYPE_ZIP = 10;

	public static final int TYPE_HTML = 11;

	/**
	 * Maps a bare lower-case extension, without its dot, to a TYPE_ code by exact comparison, so
	 * JPG or .jpg both give TYPE_UNKNOWN; getFileType lower-cases before calling. Null and
	 * unlisted extensions give TYPE_UNKNOWN.
	 */
	public static int getExtensionType(String ext) {
		if (ext == null) {
			return TYPE_UNKNOWN;
		}

		if (ext.equals("bmp")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("gif")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("jpg")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("jpeg")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("png")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("psd")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("psp")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("thm")) {
			return TYPE_IMAGE;
		}
		if (ext.equals("tif")) {
			return TYPE_IMAGE;
		}

		if (ext.equals("aac")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("aif")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("iff")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("m3u")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("mid")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("midi")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("mp3")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("mpa")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("ra")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("wav")) {
			return TYPE_AUDIO;
		}
		if (ext.equals("wma")) {
			return TYPE_AUDIO;
		}

		if (ext.equals("3g2")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("3gp")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("asf")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("asx")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("avi")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("flv")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("mov")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("mp4")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("mpg")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("rm")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("swf")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("vob")) {
			return TYPE_VIDEO;
		}
		if (ext.equals("wmv")) {
			return TYPE_VIDEO;
		}

		if (ext.equals("7z")) {
			return TYPE_ZIP;
		}
		if (ext.equals("deb")) {
			return TYPE_ZIP;
		}
		if (ext.equals("gz")) {
			return TYPE_ZIP;
		}
		if (ext.equals("pkg")) {
			return TYPE_ZIP;
		}
		if (ext.equals("rar")) {
			return TYPE_ZIP;
		}
		if (ext.equals("zip")) {
			return TYPE_ZIP;
		}
		if (ext.equals("zipx")) {
			return TYPE_ZIP;
		}

		if (ext.equals("txt")) {
			return TYPE_TEXT;
		}
		if (ext.equals("text")) {
			return TYPE_TEXT;
		}
		if (ext.equals("log")) {
			return TYPE_TEXT;
		}
		if (ext.equals("java")) {
			return TYPE_TEXT;
		}
		if (ext.equals("cs")) {
			return TYPE_TEXT;
		}
		if (ext.equals("h")) {
			return TYPE_TEXT;
		}
		if (ext.equals("c")) {
			return TYPE_TEXT;
		}
		if (ext.equals("css")) {
			return TYPE_TEXT;
		}
		if (ext.equals("asp")) {
			return TYPE_TEXT;
		}
		if (ext.equals("js")) {
			return TYPE_TEXT;
		}
		if (ext.equals("xml")) {
			return TYPE_TEXT;
		}

		if (ext.equals("doc")) {
			return TYPE_WORD;
		}
		if (ext.equals("docx")) {
			return TYPE_WORD;
		}
		if (ext.equals("wps")) {
			return TYPE_WORD;
		}
		if (ext.equals("rtf")) {
			return TYPE_WORD;
		}

		if (ext.equals("csv")) {
			return TYPE_EXCEL;
		}
		if (ext.equals("xls")) {
			return TYPE_EXCEL;
		}
		if (ext.equals("xlsx")) {
			return TYPE_EXCEL;
		}

		if (ext.equals("ppt")) {
			return TYPE_POWERPOINT;
		}
		if (ext.equals("pps")) {
			return TYPE_POWERPOINT;
		}
		if (ext.equals("pptx")) {
			return TYPE_POWERPOINT;
		}

		if (ext.equals("pdf")) {
			return TYPE_PDF;
		}

		if (ext.equals("html")) {
			return TYPE_HTML;
		}
		if (ext.equals("htm")) {
			return TYPE_HTML;
		}

		return TYPE_UNKNOWN;
	}

	/**
	 * Directories are reported first as TYPE_DIRECTORY; otherwise the text after the last dot of
	 * the name, lower-cased, is classified, so Photo.JPG is an image. A name without a dot or
	 * ending in one is unknown, while a leading-dot name such as .cfg is classified by cfg.
	 */
	public static int getFileType(File f) {
		int result = TYPE_UNKNOWN;
		if (f == null) {
			return result;
		}
		if (f.isDirectory()) {
			return TYPE_DIRECTORY;
		}

		String path = f.getName();
		int dot = path.lastIndexOf('.');
		if (dot >= 0 && dot != path.length() - 1) {
			String ext = path.substring(dot + 1).toLowerCase();
			return getExtensionType(ext);
		}

		return result;
	}

	/**
	 * Takes everything after the first dot of the URL's file name, so a.tar.gz yields tar.gz,
	 * which getExtensionType does not list; no file name or no dot gives an empty string.
	 */
	public static String getUrlFullExtension(String url) {
		String fileName = Helper.getFileNameFromUrl(url);
		if (fileName == null || fileName.contains(".") == false) {
			return "";
		}
		return fileName.substring(fileName.indexOf('.') + 1);

	}

	/**
	 * The extension comes from getUrlFullExtension and is compared case-sensitively downstream, so
	 * upper-case extensions count as neither image nor media.
	 */
	public static boolean isUrlImage(String url) {
		String ext = Helper.getUrlFullExtension(url);
		return Helper.getExtensionType(ext) == Helper.TYPE_IMAGE;
	}

	public static boolean isUrlMedia(String url) {
		String ext = Helper.getUrlFullExtension(url);
		return Helper.getExtensionType(ext) == Helper.TYPE_VIDEO || Helper.getExtensionType(ext) == Helper.TYPE_AUDIO;
	}

	/**
	 * Shows the page title instead of the URL for pages under the command file URL, and an empty
	 * string for a null view or URL, so the result can be displayed directly.
	 */
	public static String getMaskedUrl(MyWebView webView) {
		String url = "";
		if (webView != null) {
			url = webView.getUrl();
			if (url == null) {
				url = "";
			}
			if (url.startsWith(CommandHelper.COMMAND_FILE_URL)) {
				url = webView.getTitle();
			}
		}
		return url;
	}

	/**
	 * Formats a byte count with decimal units, rounding down: 999999 gives 999K, 1500000 gives 1M,
	 * and anything below 1000, zero included, reports 1K.
	 */
	public static String getFileSizeString(long value) {

		if (value < 1000) {
			return ("1K");
		}
		if (value < 1000000) {
			return ((value / 1000) + "K");
		}
		if (value < 1000000000) {
			return ((value / 1000000) + "M");
		}

		return ((value / 1000000000) + "G");
	}

	/**
	 * Extracts the decoded last path segment of a URL, so a path ending /my%20file.pdf gives my
	 * file.pdf and a path of just / gives an empty name. When java.net.URL rejects the string, the
	 * text after the last slash is used with any query cut at its first question mark; if decoding
	 * that fails too, a time-based name ending .unknow is returned.
	 */
	public static String getFileNameFromUrl(String url) {
		String returnFileName = null;
		try {
			java.net.URL u = new java.net.URL(url);
			java.io.File f = new java.io.File(java.net.URLDecoder.decode(u.getPath()));
			returnFileName = f.getName();
		} catch (Exception e) {
			log("exception in getFileNameFromUrl:" + e.toString());
			String rawFileName = "";
			try {
				rawFileName = url.substring(url.lastIndexOf("/") + 1);
				if (rawFileName.indexOf('?') > 0) {
					rawFileName = rawFileName.substring(0, rawFileName.indexOf('?'));
				}

			} catch (Exception e2) {
				log("exception in getFileNameFromUrl:" + e2.toString());

			}

			returnFileName = "" + System.currentTimeMillis() + ".unknow";
			try {
				returnFileName = java.net.URLDecoder.decode(rawFileName);
			} catch (Exception e2) {
				log("exception in getFileNameFromUrl:" + e2.toString());

			}
		}

		return returnFileName;
	}

	/**
	 * Derives orientation from the visible web view's size rather than the device configuration:
	 * wider than tall is landscape, and a square view or any exception, such as no visible view
	 * yet, gives portrait.
	 */
	public static int getScreenOrientation() {
		try {
			int n_width = M.getInstance(context).getVisibleWebView().getWidth();
			int n_height = M.getInstance(context).getVisibleWebView().getHeight();

			if (n_width > n_height) {
				return Configuration.ORIENTATION_LANDSCAPE;
			}
		} catch (Exception e) {

		}

		return Configuration.ORIENTATION_PORTRAIT;

	}

	/**
	 * Short toast through the static context; Toast needs a thread with a Looper, normally the UI
	 * thread.
	 */
	public static void Toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void Toast(String text, int length) {
		Toast.makeText(context, text, length).show();
	}

	/**
	 * Logs the milliseconds elapsed since startMillis with the label; output appears only while
	 * LOG_DEBUG is on, and a startMillis of 0 yields the raw current time.
	 */
	public static void markProfile2(String text) {
		log("@" + text + " = " + (System.currentTimeMillis() - startMillis));

	}

	/**
	 * Performs a blocking HTTP GET of the video-information endpoint for the id, so it must not
	 * run on the UI thread. The body is split on & into key=value pairs with values URL-decoded; a
	 * pair with no value is skipped, and from a=b=c only b is kept. The token is decoded once
	 * more, re-encoded into the final download query with the format code, and that URL is
	 * returned without being fetched.
	 */
	public static String getYouTubeDownloadUrl(String pYouTubeFmtQuality, String pYouTubeVideoId) throws IOException, ClientProtocolException, UnsupportedEncodingException {

		HttpClient lClient = new DefaultHttpClient();
		String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?&video_id=";
		HttpGet lGetMethod = new HttpGet(YOUTUBE_VIDEO_INFORMATION_URL + pYouTubeVideoId);

		HttpResponse lResp = lClient.execute(lGetMethod);

		ByteArrayOutputStream lBOS = new ByteArrayOutputStream();

		lResp.getEntity().writeTo(lBOS);

		String[] lArgs = new String(lBOS.toString("UTF-8")).split("&");

		Map<String, String> lArgMap = new HashMap<String, String>();

		for (int i = 0; i < lArgs.length; i++) {

			String[] lArgValStrArr = lArgs[i].split("=");

			if (lArgValStrArr != null) {

				if (lArgValStrArr.length >= 2) {

					lArgMap.put(lArgValStrArr[0], URLDecoder.decode(lArgValStrArr[1]));

				}

			}

		}

		String lTokenStr = URLDecoder.decode(lArgMap.get("token"));

		String lUriStr = "http://www.youtube.com/get_video?video_id=" + pYouTubeVideoId + "&t=" + URLEncoder.encode(lTokenStr) + "&fmt=" + pYouTubeFmtQuality;

		return lUriStr;

	}

	/**
	 * Search templates: %s is replaced by the encoded query, and only the default template
	 * QuickSearch_G is reassignable.
	 */
	static final String QUERY_PLACE_HOLDER = "%s";

	static final String QuickSearch_W = "http://en.wikipedia.org/w/index.php?search=%s&go=Go";

	static final String QuickSearch_D = "http://dictionary.reference.com/search?q=%s";

	static String QuickSearch_G = "http://www.google.com/m?q=%s";

	static final String QuickSearch_L = "http://www.google.com/m/search?site=local&q=%s&near=mountain+view";

	public static final String HTML_HISTORY = "history";

	public static final String HTML_SETTING = "setting";

	public static final String HTML_THEME = "theme";

	public static final int MAX_DSS = 10;

	public static final int MAX_LINKS = 10;

	public static final String FAVORITE_FILE_NAME = "favorite.html";

	public static final String FAVORITE_FILE = "/data/data/sui.mRelease/files/favorite.html";

	public static final String FAVORITE_URL = "file:///data/data/sui.mRelease/files/favorite.html";

	public static final String MASK_FAVORITE = "favorite_";

	public static final String MASK_EDIT_FAVORITE = "edit_favorite_";

	public static int SENSITIVE_LIMIT = 56;

	public static int MAX_TABS = 26;

	public static final String EDIT_FAVORITE_FILE_NAME = "edit_favorite.html";

	public static final String EDIT_FAVORITE_FILE = "/data/data/sui.mRelease/files/edit_favorite.html";

	public static final String EDIT_FAVORITE_URL = "file:///data/data/sui.mRelease/files/edit_favorite.html";

	public static final String MASK_COMMAND = "xScope_";

	public static final String MASK_FILE = "file_";

	public static final String MASK_DOWNLOAD = "download_";

	public static final String TASK_FILE_NAME = "taskbrowser.html";

	public static final String TASK_FILE = "/data/data/sui.mRelease/files/taskbrowser.html";

	public static final String TASK_URL = "file:///data/data/sui.mRelease/files/taskbrowser.html";

	public static final String HTML_FILE_NAME = "html.html";

	public static final String HTML_FILE = "/data/data/sui.mRelease/files/html.html";

	public static final String HTML_URL = "file:///data/data/sui.mRelease/files/html.html";

	public static String getMaskedUrlText(String text) {
		String result = null;
		if (text == null) {
			return "";
		}

		if (text.startsWith(FAVORITE_URL)) {
			result = MASK_FAVORITE;
		} else if (text.startsWith(EDIT_FAVORITE_URL)) {
			result = MASK_EDIT_FAVORITE;
		} else if (text.startsWith(HTML_URL)) {
			result = MASK_COMMAND;
		} else if (text.startsWith(TASK_URL)) {
			result = MASK_COMMAND;
		} else if (text.startsWith(FILE_URL)) {
			result = MASK_FILE;
		} else if (text.startsWith(DOWNLOAD_URL)) {
			result = MASK_DOWNLOAD;
		} else {
			result = text;
			if (result.startsWith("http://")) {
				result = result.substring("http://".length());
			} else if (result.startsWith("https://")) {
				result = result.substring("https://".length());
			}
		}
		return result;

	}

	/**
	 * True only when text equals one of the five mask tokens exactly, which identifies
	 * getMaskedUrlText output for generated pages; a stripped web address matches only if it is
	 * literally one of the tokens.
	 */
	public static boolean getIsUrlTextMasked(String text) {

		if (text.equals(MASK_FAVORITE)) {
			return true;
		}

		if (text.equals(MASK_EDIT_FAVORITE)) {
			return true;
		}

		if (text.equals(MASK_COMMAND)) {
			return true;
		}

		if (text.equals(MASK_FILE)) {
			return true;
		}

		if (text.equals(MASK_DOWNLOAD)) {
			return true;
		}

		return false;

	}

	/**
	 * COMMAND format: COMMAND //DO_COMMAND?args=a1&params=p1&b=...
	 */

	public static final String COMMAND_CANCEL_DOWNLOAD = "command://cancel_download";

	public static final String COMMAND_FAVORITE = "command://favorite";

	public static final String COMMAND_FILE_SORT = "command://file_sort";

	public static final String COMMAND_EDIT_FAVORITE = "command://edit_favorite";

	public static String parseCommand(String commandUrl) {
		String result = "";
		int start = commandUrl.indexOf("?args=");
		// "?args=" must not start the string and must be followed by at least one character.
		// Everything after it is returned, so "x?args=a1&params=p1" gives "a1&params=p1".
		if (start > 0 && start < commandUrl.length() - 6) {
			result = commandUrl.substring(start + 6);
		}
		return result;
	}

	/**
	 * Returns the args value up to the first ampersand, so x?args=a1&params=p1 gives a1; without
	 * an ampersand the whole remainder is returned, and the same position checks as parseCommand
	 * apply.
	 */
	public static String parseArgs(String commandUrl) {
		String result = "";
		int start = commandUrl.indexOf("?args=");
		if (start > 0 && start < commandUrl.length() - 6) {
			result = commandUrl.substring(start + 6);
			if (result.indexOf('&') > 0) {
				result = result.substring(0, result.indexOf('&'));
			}
		}
		return result;
	}

	/**
	 * Returns everything after the first params= anywhere in the string, so x?args=a1&params=p1
	 * gives p1, with any later parameters still attached; params= at the very start or with
	 * nothing after it yields an empty string.
	 */
	public static String parseParams(String commandUrl) {
		String result = "";
		int start = commandUrl.indexOf("params=");
		if (start > 0 && start < commandUrl.length() - 7) {
			result = commandUrl.substring(start + 7);
		}
		return result;
	}

	public static boolean isUrlDownloadable(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		if (url.toLowerCase().startsWith("http://") == false) {
			return false;
		}

		String fileName = Helper.getFileNameFromUrl(url);
		int ext = fileName.indexOf('.');
		if (fileName.length() == 0 || ext <= 0 || ext > fileName.length() - 2) {
			return false;
		}

		String ext2 = fileName.substring(ext + 1);
		return DOWNLOADABLE_EXTENTION.contains(" " + ext2 + " ") && url.toLowerCase().endsWith(ext2.toLowerCase());
	}

	/**
	 * space-separated list of extensions treated as downloadable
	 */
	public static final String DOWNLOADABLE_EXTENTION = " aif iff m3u mid midi mp3 mpa ra wav wma 3g2 3gp asf asx avi flv mov mp4 mpg rm swf vob wmv 7z gz rar zip zipx doc docx wps rtf csv xls xlsx ppt pps pptx pdf ";

	/**
	 * Clears the visible web view's cache, disk files included; any exception is swallowed, and
	 * the toast appears only on success.
	 */
	public static void clearCache() {
		try {
			M.getInstance(context).getVisibleWebView().clearCache(true);
			Toast(context.getString(R.string.t_cleared_cache));
		} catch (Exception e) {

		}
	}

	/**
	 * Walks every entry of bvList from the end and, in each, removes and destroys all web views
	 * except the active and the visible one, iterating backwards so removals do not shift indexes
	 * still to be visited. BookmarkHelper then clears its history bookmarks and a toast confirms.
	 */
	public static void clearHistory() {

		M m = M.getInstance(context);
		MyWebView visibleWebView;
		for (int i = m.bvList.size() - 1; i >= 0; i--) {

			BV bv = m.bvList.get(i);
			visibleWebView = bv.getVisibleWebView2();

			MyWebView activeWebView = bv.getActiveWebView();

			for (int ii = bv.webViewList.size() - 1; ii >= 0; ii--) {
				MyWebView w = bv.webViewList.get(ii);
				if (w != activeWebView && w != visibleWebView) {
					bv.webViewList.remove(ii);
					w.destroyManually();
				}
			}
		}

		// Clear global history.
		BookmarkHelper bh = BookmarkHelper.getInstance(context);
		bh.clearHistoryBookmarks();

		Toast(context.getString(R.string.t_cleared_history));
	}

	/**
	 * Clears saved form autofill data in the platform web view database, then confirms with a
	 * toast.
	 */
	public static void clearFormData() {

		WebViewDatabase db = WebViewDatabase.getInstance(context);
		db.clearFormData();

		Toast(context.getString(R.string.t_cleared_form_data));

	}

	public static void clearPasswords() {
		WebViewDatabase db = WebViewDatabase.getInstance(context);

		// Clear saved form passwords
		db.clearUsernamePassword();

		// Clear passwords saved from HTTP authentication
		db.clearHttpAuthUsernamePassword();

		Toast(context.getString(R.string.t_cleared_passwords));

	}

	/**
	 * Removes every cookie in the app's shared cookie store, so all web views are affected at
	 * once.
	 */
	public static void clearCookies() {
		android.webkit.CookieManager manager = android.webkit.CookieManager
				.getInstance();

		manager.removeAllCookie();

		Toast(context.getString(R.string.t_cleared_cookies));
	}

	/**
	 * Runs the five clear steps in a fixed order, each showing its own toast; an exception from
	 * clearHistory stops before the cache step, while clearCache itself swallows errors.
	 */
	public static void clearAll(Context context) {

		clearCookies();
		clearFormData();
		clearPasswords();
		clearHistory();
		clearCache();

	}

	/**
	 * Ensures the app folder first because mkdir creates only one level; returns true when the
	 * cache path exists or was just created, and false otherwise.
	 */
	public static boolean hasCacheDirectory() {
		if (hasAppDirectory()) {
			File cache = new File("/sdcard/xScope/cache");
			if (cache.exists()) {
				return true;
			} else {
				boolean result = false;
				try {
					result = cache.mkdir();
				} catch (Exception e) {
				}
				return result;
			}
		}

		return false;
	}

	/**
	 * Returns false when /sdcard itself is absent; otherwise the app folder is reported present or
	 * created with a single mkdir.
	 */
	public static boolean hasAppDirectory() {
		File sdcard = new File("/sdcard");
		if (sdcard.exists()) {
			File cache = new File("/sdcard/xScope");
			if (cache.exists()) {
				return true;
			} else {
				boolean result = false;
				try {
					result = cache.mkdir();
				} catch (Exception e) {
				}
				return result;
			}
		}

		return false;
	}

	/**
	 * Same pattern as hasCacheDirectory, applied to the themes folder.
	 */
	public static boolean hasThemesDirectory() {
		if (hasAppDirectory()) {
			File cache = new File("/sdcard/xScope/themes");
			if (cache.exists()) {
				return true;
			} else {
				boolean result = false;
				try {
					result = cache.mkdir();
				} catch (Exception e) {
				}
				return result;
			}
		}

		return false;
	}

	/**
	 * Same pattern as hasCacheDirectory, applied to the downloads folder.
	 */
	public static boolean hasDownloadDirectory() {
		if (hasAppDirectory()) {
			File cache = new File("/sdcard/xScope/downloads");
			if (cache.exists()) {
				return true;
			} else {
				boolean result = false;
				try {
					result = cache.mkdir();
				} catch (Exception e) {
				}
				return result;
			}
		}

		return false;
	}

	static void addBookmark(ContentResolver cr, String url, String title, Bitmap touchIcon, boolean saved) {
		final String WHERE_CLAUSE = "url = ? OR url = ? OR url = ? OR url = ?";
		final String WHERE_CLAUSE_NO_SCHEME = "url = ? OR url = ?";
		final String[] SELECTION_ARGS;

		long curTime = new Date().getTime();

		// If it is a secure URL, only match against other secure URLs
		boolean isSecure = false;
		// Strip the protocol and a leading "www." so that slightly different
		// forms of the same URL match the same database entry.
		String compareString = url;
		if (compareString.startsWith("http://")) {
			compareString = compareString.substring("http://".length());
		} else if (compareString.startsWith("https://")) {
			compareString = compareString.substring("https://".length());
			isSecure = true;
		}
		if (compareString.startsWith("www.")) {
			compareString = compareString.substring("www.".length());
		}
		if (isSecure) {
			SELECTION_ARGS = new String[] { "https://" + compareString, "https://www." + compareString };
		} else {
			SELECTION_ARGS = new String[4];
			SELECTION_ARGS[0] = compareString;
			SELECTION_ARGS[1] = "www." + compareString;
			SELECTION_ARGS[2] = "http://" + compareString;
			SELECTION_ARGS[3] = "http://" + SELECTION_ARGS[1];

		}

		String selection = (!isSecure) ? WHERE_CLAUSE : WHERE_CLAUSE_NO_SCHEME;
		Cursor c = cr.query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, selection, SELECTION_ARGS, null);

		ContentValues map = new ContentValues();
		// moveToFirst returns false on an empty cursor, which sends a URL not yet in the table to
		// the insert path below.
		if (c.moveToFirst() && c.getInt(Browser.HISTORY_PROJECTION_BOOKMARK_INDEX) == 0) {
			map.put(Browser.BookmarkColumns.CREATED, curTime);
			map.put(Browser.BookmarkColumns.TITLE, title);
			map.put(Browser.BookmarkColumns.BOOKMARK, 1);
			map.put(Browser.BookmarkColumns.FAVICON, bitmapToBytes(touchIcon));
			// The update is keyed by the row id read from the cursor, so only that row changes.
			cr.update(Browser.BOOKMARKS_URI, map, "_id = " + c.getInt(Browser.HISTORY_PROJECTION_ID_INDEX), null);
		} else {
			// if it is already in bookmarks (with same title), just update the
			// date added
			int count = c.getCount();
			boolean alreadyBookmarked = false;
			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);
				if (c.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX).equals(title)) {
					map.put(Browser.BookmarkColumns.CREATED, curTime);
					cr.update(Browser.BOOKMARKS_URI, map, "_id = " + c.getInt(Browser.HISTORY_PROJECTION_ID_INDEX), null);
					alreadyBookmarked = true;
					break;
				}
			}
			if (alreadyBookmarked == false) {
				map.put(Browser.BookmarkColumns.TITLE, title);
				map.put(Browser.BookmarkColumns.URL, url);
				map.put(Browser.BookmarkColumns.CREATED, curTime);
				map.put(Browser.BookmarkColumns.BOOKMARK, 1);
				map.put(Browser.BookmarkColumns.DATE, 0);
				map.put(Browser.BookmarkColumns.FAVICON, bitmapToBytes(touchIcon));
				// When rows exist but none has the title, the cursor is left on the last row
				// scanned, so visits come from that row; the new row starts at its visits plus 3,
				// or at 3 when nothing matched.
				int visits = 0;
				if (count > 0) {
					visits = 2;
					visits = c.getInt(Browser.HISTORY_PROJECTION_VISITS_INDEX);
				}
				visits += 3;
				map.put(Browser.BookmarkColumns.VISITS, visits);
				cr.insert(Browser.BOOKMARKS_URI, map);
			}
		}
		if (saved) {
			WebIconDatabase.getInstance().retainIconForPageUrl(url);
		}
		c.close();
	}

	/**
	 * Finds the row by exact url and title; when none matches, the cursor is closed and
	 * AssertionError thrown. The page icon is released, then a row never visited is deleted while
	 * a visited one only has its bookmark flag cleared, so it stays in history.
	 */
	static void removeFromBookmarks(ContentResolver cr, String url, String title) {
		Cursor c = cr.query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, "url = ? AND title = ?", new String[] { url, title }, null);
		if (!c.moveToFirst()) {
			c.close();
			throw new AssertionError("URL is not in the database! " + url + " " + title);
		}
		WebIconDatabase.getInstance().releaseIconForPageUrl(url);

		// Remove the bookmark from the database.
		Uri uri = ContentUris.withAppendedId(Browser.BOOKMARKS_URI, c.getInt(Browser.HISTORY_PROJECTION_ID_INDEX));
		int numVisits = c.getInt(Browser.HISTORY_PROJECTION_VISITS_INDEX);

		if (numVisits == 0) {
			cr.delete(uri, null, null);
		} else {
			ContentValues values = new ContentValues();
			values.put(Browser.BookmarkColumns.BOOKMARK, 0);
			try {
				// A missing database on update is logged rather than thrown, and the cursor is
				// still closed afterwards.
				cr.update(uri, values, null, null);
			} catch (IllegalStateException e) {
				Log.e("removeFromBookmarks", "no database!");
			}
		}
		c.close();
	}

	/**
	 * Helper function which converts from a Bitmap to a byte array.
	 * 
	 * @param bm
	 *            Bitmap to convert to a byte array, so that it can be put into
	 *            a ContentValues object.
	 * @return byte[] The byte array representation of bm.
	 */

	private static byte[] bitmapToBytes(Bitmap bm) {
		// PNG is lossless, so the quality argument 100 has no effect; null maps to null, so the
		// favicon column is stored as null.
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

}
