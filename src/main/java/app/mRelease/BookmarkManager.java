/*
 * Keeps the app's single list of visited pages and bookmarks, plus a separate list of recent
 * queries, and persists both as newline-joined strings under numbered keys in private shared
 * preferences. getInstance creates the manager and loads both lists once. addVisit, addBookmark,
 * addQuery and mergeBookmark then find entries by url or title, update counts and times or append
 * new entries, and call trimLists or sortRecent to keep the lists bounded and ordered. Views read
 * sorted copies through getCachedList, which rebuilds whenever cacheDirty is set by Bookmark or by
 * flag changes here. Other methods fetch search suggestions, filter entries for completion, and
 * import or export bookmarks through an HTML file or the stock browser's content provider.
 */
package app.mRelease;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;

public class BookmarkManager {

	/**
	 * Created lazily by getInstance; every Bookmark constructed with the bookmark flag reaches
	 * back to this instance to set cacheDirty.
	 */
	private static BookmarkManager instance = null;
	/**
	 * Holds history and bookmarks together, told apart by each entry's bookmark flag; new entries
	 * are appended, so higher indexes hold later additions.
	 */
	public ArrayList bookmarks = new ArrayList();

	/**
	 * Capacity of recent, and the number of q preference slots that are read and written.
	 */
	int maxRecent = 30;
	public ArrayList recent = new ArrayList();

	/**
	 * The sorted list last built by getCachedList; it stays valid while cacheDirty is false and
	 * the requested order and direction match cacheSortOrder and cacheReverse.
	 */
	private ArrayList cache = new ArrayList();
	private int cacheSortOrder = 1;
	private boolean cacheReverse = false;
	/**
	 * Starts true so that the first getCachedList call always sorts.
	 */
	boolean cacheDirty = true;
	private Context context;

	protected BookmarkManager() {

	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-char chunks and closes it even if reading fails; a
	 * null stream yields an empty string.
	 */
	private static String readStream(InputStream is) throws IOException {
		String string = "";
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			string = writer.toString();
		}
		return string;
	}

	/**
	 * Asks Google's completion service for suggestions and wraps each one as an unflagged Bookmark
	 * whose title is the display text. A null or empty query returns an empty list without sending
	 * any request.
	 */
	public static ArrayList searchSuggestions(String query, int limit) {
		ArrayList res = new ArrayList();
		if (query == null || query.length() == 0)
			return res;
		
		try {
			URI uri = new URI("http://www.google.com/complete/search?client=mobile&hl=en&gl=us&q="
					+ URLEncoder.encode(query) + "&cp=3");
			HttpGet httpget = new HttpGet(uri);
			BasicHttpParams params = new BasicHttpParams();
			// Connecting and each read wait at most two seconds, so a slow network yields an empty
			// or partial list instead of blocking longer.
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 2000);

			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			InputStream stream = entity.getContent();
			String json = readStream(stream);
			BrowserUtils.log(json);

			try {
				JSONArray array = new JSONArray(json);
				BrowserUtils.log(array.toString());
				// Element 1 of the reply holds the suggestion rows; each row starts with a plain
				// term followed by an HTML-marked form.
				if (array.length() > 1) {
					JSONArray suggestions = array.getJSONArray(1);
					for (int i = 0; i < suggestions.length(); i++) {
						JSONArray queryA = suggestions.getJSONArray(i);
						String str = queryA.getString(0);
						String plainStr = Html.fromHtml(queryA.getString(1)).toString();
						String secondary = null;
						// When the marked form strips to nothing, the term becomes the title and
						// url stays null. Otherwise the stripped text is the title and the raw
						// term goes into url.
						if (plainStr == null || "".equals(plainStr)) {
							plainStr = str;
						} else {
							secondary = str;
						}

						BrowserUtils.log(plainStr + " " + secondary);
						Bookmark b = new Bookmark(plainStr, secondary, 0, 0, 0, false, 0);
						res.add(b);

						// Stops once limit entries are collected; for example, a limit of 5 ends
						// the loop after the fifth row.
						if (res.size() >= limit)
							break;
					}

				}
				
			} catch (Exception ex) {
			}
		
			// Parsing errors above are swallowed, so any rows read before the failure are still
			// returned; the stream and the connection manager are released afterwards.
			try {
				stream.close();
			} catch (IOException e) {
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Network or URI failures only print a trace, and the list built so far is returned.
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Copies at most limit leading items; a limit of zero or less gives an empty list.
	 */
	public static ArrayList takeFirst(ArrayList s, int limit) {
		ArrayList res = new ArrayList();
		for (int i = 0; i < limit && i < s.size(); i++) {
			res.add(s.get(i));
		}
		return res;
	}

	/**
	 * Matches entries for completion. Without a dot, the filter must start a whitespace-separated
	 * word of the title; with a dot, it may appear anywhere in the title or url. In either case, a
	 * url part between dots may start with it. Matching is case-sensitive, and each result is a
	 * fresh unflagged copy.
	 */
	public static ArrayList filterBookmarks(ArrayList s, String filter, int limit) {
		ArrayList res = new ArrayList();

		if (filter == null || filter.length() == 0) {
			res.addAll(takeFirst(s, limit));
		} else {

			for (Iterator iterator = s.iterator(); iterator.hasNext();) {
				Bookmark b = (Bookmark) iterator.next();
				boolean bookmarksMatch = false;
				if (b.title != null && b.title.length() > 0) {
					// Example: filter go matches the title my google page through the word google.
					if (!filter.contains(".")) {
						for (String str : b.title.split("\\s+")) {
							if (str.startsWith(filter)) {
								res.add(b);
								bookmarksMatch = true;
								break;
							}
						}
					} else {
						if (b.title.contains(filter)
								|| (b.url != null && b.url.contains(filter))) {
							res.add(b);
							bookmarksMatch = true;
						}
					}
				}
				// Fallback check on the url, split at every dot: filter sho matches any url that
				// has a part beginning with shop between two dots. The first part still carries
				// the scheme.
				if (!bookmarksMatch && b.url != null && b.url.length() > 0) {
					for (String str : b.url.split("\\.")) {
						if (str.startsWith(filter)) {
							res.add(b);
							break;
						}
					}
				}
				// Checked after each candidate, so the scan stops as soon as limit matches exist.
				if (res.size() >= limit)
					break;
			}
		}

		// Copies carry only title and url, with created 0, visits 1 and no flag, so callers can
		// change them without altering stored entries or dirtying the cache.
		ArrayList res2 = new ArrayList();
		for (Iterator iterator2 = res.iterator(); iterator2.hasNext();) {
			Bookmark bb = (Bookmark) iterator2.next();
			Bookmark bbb = new Bookmark(bb.title, bb.url, 0, 0, 1, false, 0);
			res2.add(bbb);
		}

		return res2;
	}

	/**
	 * Creates and loads the shared manager on first use and replaces its context on every call, so
	 * toasts and resources use the most recent caller's context.
	 */
	public static BookmarkManager getInstance(Context context) {
		if (instance == null) {
			// The instance is stored before loadFromPrefs runs because each flagged entry built
			// during loading calls getInstance again, and that call must find this object rather
			// than create another.
			instance = new BookmarkManager();
			instance.loadFromPrefs();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Scans recent from the end and compares titles ignoring case; a null title matches only an
	 * entry whose title is also null.
	 */
	private Bookmark findRecentByTitle(String title) {
		for (int i = recent.size() - 1; i >= 0; i--) {
			if ((((Bookmark) recent.get(i)).title == null && title == null)
					|| (((Bookmark) recent.get(i)).title != null && ((Bookmark) recent
							.get(i)).title.equalsIgnoreCase(title)))
				return ((Bookmark) recent.get(i));
		}
		return null;
	}

	private void sortRecent() {
		// Recent queries are kept in reversed tab order, which is order code 7 in sortList.
		recent = this.sortList(recent, 7, true);
	}

	/*
	 * Load at startup
	 */
	private void loadFromPrefs() {

		BrowserUtils.log("curr=" + bookmarks.size());
		long tct = System.currentTimeMillis();

		// Reads the b slots into bookmarks and the q slots into recent. Empty slots are skipped,
		// and a slot that lacks the six toString fields or holds unparsable numbers is logged and
		// skipped.
		SharedPreferences settings = BrowserSettings.activity.getSharedPreferences("xScope", Context.MODE_PRIVATE);

		// The number of b slots read here and written by saveBookmarks is
		// BrowserSettings.maxBookmarks.
		for (int i = 0; i < BrowserSettings.maxBookmarks; i++) {
			String ust = settings.getString("b" + i, "");
			if (ust.length() == 0)
				continue;
			String[] lines = ust.split("\n");
			try {

				// Field order follows Bookmark.toString (title, url, created, visits, lastVisited,
				// flag), which is why index 4 is passed as the visit date and index 3 as the
				// count.
				Bookmark b = createEntry(lines[0], lines[1], Long.parseLong(lines[2]),
						Long.parseLong(lines[4]), Integer.parseInt(lines[3]),
						Boolean.parseBoolean(lines[5]), i);

				// The slot number becomes the position, so positions are dense after a save and
				// reload; for example, entries saved to b0 and b1 load with positions 0 and 1.
				bookmarks.add(b);

			} catch (Exception ex) {
				BrowserUtils.log(ex.toString());
			}
		}
		// recent is cleared here but bookmarks is not, so this load must run only once, which
		// getInstance ensures.
		recent.clear();
		for (int i = 0; i < maxRecent; i++) {
			String ust = settings.getString("q" + i, "");
			if (ust.length() == 0)
				continue;
			String[] lines = ust.split("\n");
			try {

				Bookmark b = createEntry(lines[0], lines[1], Long.parseLong(lines[2]),
						Long.parseLong(lines[4]), Integer.parseInt(lines[3]),
						Boolean.parseBoolean(lines[5]), i);

				recent.add(b);

			} catch (Exception ex) {
				BrowserUtils.log(ex.toString());
			}
		}

		sortRecent();

		tct = System.currentTimeMillis() - tct;
		BrowserUtils.log("getSavedBookmarksAndQuery consumed " + tct);
	}

	/**
	 * Returns the cached sorted bookmarks when nothing has changed. An empty cache is always
	 * rebuilt, so with no bookmarks every call sorts again. The returned list is the cache object
	 * itself, shared between callers.
	 */
	public ArrayList getCachedList(int sortOrder, boolean reverse) {

		if (!cacheDirty && cache.size() != 0 && sortOrder == cacheSortOrder
				&& cacheReverse == reverse)
			return cache;

		cache = sortList(getBookmarks(), sortOrder, reverse);
		cacheDirty = false;
		this.cacheSortOrder = sortOrder;
		this.cacheReverse = reverse;
		return cache;
	}

	/**
	 * Sorts a copy of the list with the comparator chosen by code: 1 for title, 5 for creation
	 * time, 6 for last visit, 7 for tab order, and title for any other code. reverse flips the
	 * finished result, and the input list is left unchanged.
	 */
	public ArrayList sortList(ArrayList list, int sortOrder, boolean reverse) {
		ArrayList newbs = new ArrayList();
		Bookmark[] bsa = new Bookmark[list.size()];

		Comparator comparator = null;
		switch (sortOrder) {
		case 1:
			comparator = new TabNameComparator(this);
			break;
		case 5:
			comparator = new CreatedComparator(this);
			break;
		case 6:
			comparator = new AccessedComparator(this);
			break;
		case 7:
			comparator = new TabOrderComparator(this);
			break;
		default:
			comparator = new TabNameComparator(this);
		}

		// toArray fills bsa itself because bsa's length equals the list size, so sorting the
		// returned array sorts bsa. Arrays.sort on objects is stable, keeping equal entries in
		// input order.
		Arrays.sort((Bookmark[]) list.toArray(bsa), comparator);
		for (int i = 0; i < bsa.length; i++) {
			newbs.add(bsa[i]);
		}
		if (reverse) {
			Collections.reverse(newbs);
		}
		return newbs;
	}

	/*
	 * Loads all entries, or only the bookmarked ones, from the stock browser
	 */
	public ArrayList loadBrowserBookmarks(boolean all) {
		// Queries the stock browser's bookmarks provider; with all false, only rows whose bookmark
		// column is positive are kept. Each entry stores the provider row id in dbId and has
		// position -1.
		ArrayList existing = new ArrayList();

		try {

			// list all bookmarks in the bookmark content provider

			String[] COLUMN_NODES = { "_id", "title", "visits", "created", "date",
					"bookmark", "url" };

			Cursor managedCursor = BrowserSettings.activity.managedQuery(
					Browser.BOOKMARKS_URI, COLUMN_NODES, null, null, null);
			// When the query yields no cursor, a browser.db file with a bookmarks table is created
			// in the app's own database directory.
			if (managedCursor == null) {
				SQLiteDatabase articlesDB = context.openOrCreateDatabase("browser.db",
						Context.MODE_WORLD_READABLE, null);

				String sql = "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,visits INTEGER,"
						+ "date LONG,created LONG,description TEXT,bookmark INTEGER,favicon BLOB DEFAULT NULL,"
						+ "thumbnail BLOB DEFAULT NULL,touch_icon BLOB DEFAULT NULL,user_entered INTEGER"
						+ ");";
				articlesDB.execSQL(sql);
				articlesDB.close();
			}

			int id_index = -1;
			int title_index = -1;
			int url_index = -1;
			int is_bookmark_index = -1;
			int visits_index = -1;
			int last_index = -1;
			int created_index = -1;

			long id;
			String title;
			String url;
			int bookmark;
			int visits;
			long created;
			long date;

			// Column indexes are looked up once on the first row and reused for every row after
			// it.
			if (managedCursor.moveToFirst()) {

				// extract the id, title, url, bookmark info for each bookmark
				id_index = managedCursor.getColumnIndex("_id");
				title_index = managedCursor.getColumnIndex("title");
				url_index = managedCursor.getColumnIndex("url");
				is_bookmark_index = managedCursor.getColumnIndex("bookmark");
				visits_index = managedCursor.getColumnIndex("visits");
				last_index = managedCursor.getColumnIndex("date");
				created_index = managedCursor.getColumnIndex("created");
				do {
					id = managedCursor.getLong(id_index);
					title = managedCursor.getString(title_index);
					url = managedCursor.getString(url_index);
					bookmark = managedCursor.getInt(is_bookmark_index);
					visits = managedCursor.getInt(visits_index);
					created = managedCursor.getLong(created_index);
					date = managedCursor.getLong(last_index);

					// A positive bookmark column sets the flag, which also marks the cache dirty
					// through the Bookmark constructor.
					if (all || bookmark > 0) {
						Bookmark b = new Bookmark(title, url, created, date, visits,
								bookmark > 0, -1);
						b.dbId = id;
						existing.add(b);

					}

				} while (managedCursor.moveToNext());
			}
			// close the cursor below API level 11
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				managedCursor.close();
		} catch (Exception e) {
			// Any failure, such as a missing provider, shows a toast and returns the entries
			// collected before it.
			BrowserUtils.showErrorToast(context.getString(R.string.dialog_body_no_stock_browser));
		}
		return existing;
	}

	/**
	 * Searches from the end, so when positions are duplicated the last-added entry wins; returns
	 * null when nothing matches.
	 */
	public Bookmark findByPosition(int pos) {
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			if (((Bookmark) bookmarks.get(i)).position == pos)
				return ((Bookmark) bookmarks.get(i));
		}
		return null;
	}

	/**
	 * Returns a detached entry that is not added to bookmarks.
	 */
	public Bookmark newBookmark(String title, String url) {
		return new Bookmark(title, url, 0, 0, 0, false, 0);
	}

	/**
	 * Records a page visit. An existing entry with the same url, compared ignoring case, gets this
	 * date and one more visit. Otherwise a new entry is appended, using the current time for both
	 * created and last visit. A null url does nothing and returns null.
	 */
	public Bookmark addVisit(String title, String url, long date) {
		if (title == null)
			title = "n/a";

		Bookmark bs = null;
		if (url != null) {

			// The title is used only for new entries; an existing entry keeps its stored title.
			bs = findByUrl(url);

			if (bs != null) {
				bs.lastVisited = date;
				bs.visits++;
			} else {
				bs = new Bookmark(title, url, new Date().getTime(),
						new Date().getTime(), 1, false, bookmarks.size());

				bookmarks.add(bs);
			}
			// May drop one old bookmark and one old history entry once the list reaches half of
			// maxBookmarks.
			trimLists();

		}
		return bs;
	}

	public Bookmark createEntry(String title, String url, long created, long date,
			int visits, boolean bm, int i) {
		return new Bookmark(title, url, created, date, visits, bm, i);
	}

	/**
	 * Records a search query in recent, keyed by title ignoring case. A repeated query updates its
	 * url and visit count, a new one is appended with the bookmark flag set, and every call stamps
	 * the current time and re-sorts.
	 */
	public Bookmark addQuery(String title, String url, boolean save) {

		// Trimming happens before adding, and only when the list already exceeds maxRecent, so
		// recent can hold maxRecent plus one entries. For example, with 30 allowed, a list of 31
		// drops its last entry and then grows back to 31.
		if (recent.size() > maxRecent)
			recent.remove(recent.size() - 1);

		Bookmark bs = findRecentByTitle(title);

		if (bs != null) {
			bs.title = title;
			bs.url = url;
			bs.visits++;
		} else {
			// New queries carry the bookmark flag, which saveRecent treats as worth storing and
			// which also dirties the bookmark cache.
			bs = new Bookmark(title, url, new Date().getTime(), 0, 1, true,
					recent.size());

			recent.add(bs);
		}
		bs.lastVisited = new Date().getTime();

		sortRecent();

		if (save) {
			saveRecent();
		}

		return bs;
	}

	/**
	 * Folds an imported entry into bookmarks by url. A matching unflagged entry just gains the
	 * flag; a matching flagged entry takes the import's title, visits, dbId and last visit; with
	 * no match, the import itself is appended at the next position. Returns null for a null entry,
	 * title or url.
	 */
	public Bookmark mergeBookmark(Bookmark bnew) {
		if (bnew == null || bnew.title == null || bnew.url == null)
			return null;

		Bookmark bfound = findByUrl(bnew.url);

		if (bfound != null) {

			if (bfound.bookmark == false) {
				bfound.bookmark = true;

				cacheDirty = true;
				bnew = bfound;
			} else {
				bfound.title = bnew.title;
				bfound.visits = bnew.visits;
				bfound.dbId = bnew.dbId;
				bfound.lastVisited = bnew.lastVisited;
				bnew = bfound;
			}

		} else {
			bnew.position = bookmarks.size();
			bookmarks.add(bnew);
		}
		// Whichever branch ran, the returned entry's last visit is then set to now, replacing any
		// copied value.
		bnew.lastVisited = new Date().getTime();
		trimLists();
		return bnew;

	}

	public void clearRecent() {
		recent.clear();
	}

	/**
	 * Reads the file, parses it as an HTML bookmark list and adds each entry through addBookmark
	 * without notifying listeners; any failure shows a toast naming the file.
	 */
	public void importFile(File file) {
		if (file != null) {
			try {
				FileReader freader = new FileReader(file);
				BufferedReader bf = new BufferedReader(freader);

				String s = bf.readLine();
				StringBuilder acc = new StringBuilder();
				// Lines are joined without separators, so the parser receives the whole file as a
				// single line.
				for (; s != null; s = bf.readLine())
					acc.append(s);
				bf.close();
				freader.close();
				// by now, acc will contain the entire file

				ArrayList arr = parseImport(acc.toString());

				for (int i = 0; i < arr.size(); i++) {
					this.addBookmark(((Bookmark) arr.get(i)).title,
							((Bookmark) arr.get(i)).url, false);
				}

				// The count shown is the number of parsed entries, not the number addBookmark
				// accepted.
				BrowserUtils.showErrorToast(context.getString(R.string.t_import_success, arr.size()));
			} catch (Exception ex) {
				BrowserUtils.log(ex.toString());
				BrowserUtils.showErrorToast(context.getString(R.string.t_import_html_fail_success,file.getName()));
			}
		}

	}

	/**
	 * True only for a url, found ignoring case, whose entry carries the bookmark flag.
	 */
	public boolean isBookmarked(String url) {
		if (url != null) {
			Bookmark b = findByUrl(url);
			if (b != null && b.isBookmark())
				return true;
		}
		return false;
	}

	/**
	 * Only urls beginning with http or file are accepted, so https passes and other schemes return
	 * null. An existing unflagged entry becomes a bookmark with a fresh creation time and the new
	 * title; an existing bookmark only receives the new title; otherwise a new flagged entry is
	 * appended.
	 */
	public Bookmark addBookmark(String title, String url, boolean save) {
		if (title == null)
			title = "n/a";

		Bookmark bs = null;
		if (url == null
				|| (url.startsWith("http") == false && url.startsWith("file") == false)) {
			return bs;
		}

		bs = findByUrl(url);
		if (bs != null) {
			if (bs.bookmark == false) {
				bs.created = new Date().getTime();
				bs.bookmark = true;
				bs.title = title;

				cacheDirty = true;
			} else {
				bs.title = title;
			}
		} else {

			bs = new Bookmark(title, url, new Date().getTime(), 0, 1, true,
					bookmarks.size());
			bookmarks.add(bs);
		}
		bs.lastVisited = new Date().getTime();
		trimLists();

		// Listeners are notified only when save is true, which importFile avoids for each row it
		// adds.
		if (save) {
			BrowserSettings.pageTouchHandler.notifyListeners(bs);
		}

		return bs;
	}

	/**
	 * Writes qualifying recent entries (those with visits or the flag) into consecutive q slots
	 * starting at q0, then blanks every slot up to maxRecent so entries from a longer earlier save
	 * do not reload. For example, three qualifying entries fill q0 to q2 and clear q3 to q29.
	 */
	public void saveRecent() {

		long tct = System.currentTimeMillis();
		SharedPreferences settings = BrowserSettings.activity.getSharedPreferences(
				"xScope", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int max = recent.size();
		int j = 0;
		for (int i = 0; i < max; i++) {
			Bookmark s = (Bookmark) recent.get(i);
			if (s.visits > 0 || s.isBookmark()) {
				String ust = s.toString();
				editor.putString("q" + (j), ust);
				j++;
				if (j >= maxRecent) {
					break;
				}
			}
		}
		for (; j < maxRecent; j++) {
			editor.putString("q" + j, "");
		}

		// commit writes synchronously, so the keys are stored before this method returns.
		editor.commit();

		tct = System.currentTimeMillis() - tct;
		BrowserUtils.log("saveBookmarksQ consumed " + tct);

	}

	/**
	 * Builds an HTML bookmark file in the common bookmark-file format, with one folder holding
	 * every flagged entry. Each entry's url and title are HTML-escaped, and ADD_DATE is the
	 * creation time in milliseconds. The file is written to a fixed location on external storage,
	 * and each outcome, whether success or the step that failed, is reported by a toast.
	 */
	public void exportHtml(Context context) {
		StringBuilder bs = new StringBuilder();
		bs.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
		bs.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
		bs.append("<TITLE>xScope Bookmarks</TITLE>\n");
		bs.append("<H1>xScope Bookmarks</H1>\n");
		bs.append("<DL><p>\n");
		bs.append("<DT><H3>Unlabeled</H3>\n");
		bs.append("<DL><p>\n");

		for (int i = 0; i < bookmarks.size(); i++) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.bookmark)
				bs.append("<DT><A HREF=\"" + TextUtils.htmlEncode(b.url) + "\" ADD_DATE=\"" + b.created + "\">"
						+ TextUtils.htmlEncode(b.title) + "</A>\n");
		}

		bs.append("</DL><p>\n");
		bs.append("</DL><p>\n");

		try {

			if (BrowserUtils.ensureAppDirectory()) {
				File sdcard = new File("/sdcard/xScope");
				if (sdcard.canWrite()) {
					File xSave = new File(sdcard, "xScopeBookmarks.html");
					FileWriter foutputStream = new FileWriter(xSave);

					BufferedWriter out = new BufferedWriter(foutputStream);
					out.write(bs.toString());
					out.close();

					BrowserUtils.showErrorToast(context.getString(R.string.t_bookmarks_saved));

				} else {
					BrowserUtils.showErrorToast(context.getString(R.string.t_fail_create_xscopebookmarks));
				}
			} else {
				BrowserUtils.showErrorToast(context.getString(R.string.t_fail_create_xscope_directory));
			}

		} catch (Exception e) {
			BrowserUtils.showErrorToast(context.getString(R.string.t_fail_save_xscopebookmarks));
		}

	}

	/**
	 * Inserts one row into the stock browser's bookmarks provider, with visits raised to at least
	 * 3: an entry with 1 visit is stored with 3, and one with 7 keeps 7.
	 */
	public void insertToBrowser(Bookmark b) {
		ContentResolver c = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Browser.BookmarkColumns.CREATED, b.created);
		values.put(Browser.BookmarkColumns.TITLE, b.title);
		values.put(Browser.BookmarkColumns.BOOKMARK, b.bookmark ? 1 : 0);
		values.put(Browser.BookmarkColumns.DATE, b.lastVisited);
		values.put(Browser.BookmarkColumns.VISITS, b.visits >= 3 ? b.visits : 3);
		values.put(Browser.BookmarkColumns.URL, b.url);
		c.insert(Browser.BOOKMARKS_URI, values);
	}

	/**
	 * Uses the same case-insensitive lookup as findByUrl and ignores the bookmark flag.
	 */
	public boolean containsUrl(String url) {
		if (url != null) {
			Bookmark b = findByUrl(url);
			if (b != null)
				return true;
		}
		return false;
	}

	/**
	 * Case-insensitive url lookup starting from the end of the list, so the most recently appended
	 * duplicate wins; a null url or no match gives null.
	 */
	public Bookmark findByUrl(String url) {
		if (url != null) {
			for (int i = bookmarks.size() - 1; i >= 0; i--) {
				Bookmark b = ((Bookmark) bookmarks.get(i));
				if (b != null && b.url != null && b.url.equalsIgnoreCase(url))
					return ((Bookmark) bookmarks.get(i));
			}
		}
		return null;
	}

	/**
	 * Uses the same slot scheme as saveRecent, applied to bookmarks and the b keys. Entries with a
	 * last visit or the flag fill b0 onward up to maxBookmarks, the remaining slots are blanked,
	 * and entries past the limit are not stored.
	 */
	public void saveBookmarks() {

		long tct = System.currentTimeMillis();
		SharedPreferences settings = BrowserSettings.activity.getSharedPreferences("xScope", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int max = bookmarks.size();
		int j = 0;
		for (int i = 0; i < max; i++) {
			Bookmark s = (Bookmark) bookmarks.get(i);
			if (s.lastVisited > 0 || s.isBookmark()) {
				String ust = s.toString();
				editor.putString("b" + j, ust);
				j++;
				if (j >= BrowserSettings.maxBookmarks) {
					break;
				}
			}
		}
		for (; j < BrowserSettings.maxBookmarks; j++) {
			editor.putString("b" + j, "");
		}

		editor.commit();

		tct = System.currentTimeMillis() - tct;
		BrowserUtils.log("saveBookmarks consumed " + tct);
	}

	/**
	 * Returns flagged entries with a non-empty url, newest additions first because the scan runs
	 * backwards.
	 */
	public ArrayList getBookmarks() {
		ArrayList res = new ArrayList();
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.bookmark && !TextUtils.isEmpty(b.url))
				res.add(b);
		}
		return res;
	}

	public ArrayList parseImport(String data) {
		return new HtmlBookmarkParser(this).parse(data);
	}

	/**
	 * Returns entries with a recorded visit and a non-empty url, newest additions first; flagged
	 * entries are included whenever they have been visited.
	 */
	public ArrayList getRecentList() {
		ArrayList res = new ArrayList();
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.lastVisited > 0 && !TextUtils.isEmpty(b.url))
				res.add(b);
		}
		return res;
	}

	/*
	 * Drops the least recently visited bookmark and the least recently visited
	 * history entry when either exceeds half of the limit.
	 */
	public void trimLists() {

		// For example, with 200 allowed, a list of 99 entries returns at once, while a list of 100
		// goes on to count each kind.
		if (bookmarks.size() < BrowserSettings.maxBookmarks / 2)
			return;

		ArrayList tmp = getBookmarks();

		if (tmp.size() > BrowserSettings.maxBookmarks / 2) {
			// Sorting by last visit in ascending order puts the least recently visited entry
			// first. remove then drops the first stored entry equal to it under Bookmark.equals,
			// which compares fields.
			tmp = sortList(tmp, 6, false);
			Bookmark br = ((Bookmark) tmp.get(0));
			bookmarks.remove(br);
		}

		// Unflagged entries are counted separately, so a single call removes at most one bookmark
		// and one history entry.
		ArrayList tmp2 = new ArrayList();
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.bookmark == false)
				tmp2.add(b);

		}

		if (tmp2.size() > BrowserSettings.maxBookmarks / 2) {
			tmp2 = sortList(tmp2, 6, false);
			Bookmark br = ((Bookmark) tmp2.get(0));
			bookmarks.remove(br);
		}

	}

	/**
	 * Runs backwards so that removing by index never skips the next entry, and sets cacheDirty
	 * once at the end because flags may have changed.
	 */
	public void resetFlags() {
		// drop entries without visits and clear the bookmark flag on the rest
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.visits == 0) {
				bookmarks.remove(i);
			} else if (b.bookmark == true) {
				b.bookmark = false;
			}
		}
		cacheDirty = true;
	}

	/**
	 * Merges only the stock browser's flagged rows into bookmarks; the toast reports how many rows
	 * were read, whether or not they were new.
	 */
	public void importFromBrowser() {
		ArrayList existing = loadBrowserBookmarks(false);

		for (int i = 0; i < existing.size(); i++) {
			Bookmark b = ((Bookmark) existing.get(i));
			mergeBookmark(b);
		}

		BrowserUtils.showErrorToast(context.getString(R.string.t_import_success, existing.size()));
	}

	/**
	 * Forgets history: visited unflagged entries are removed, visited bookmarks stay with their
	 * last visit reset to 0, and entries that were never visited are kept.
	 */
	public void clearVisits() {
		for (int i = bookmarks.size() - 1; i >= 0; i--) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.lastVisited != 0) {
				if (b.bookmark) {
					b.lastVisited = 0;
				} else {
					bookmarks.remove(i);
				}
			}
		}
	}

	/**
	 * Inserts each flagged entry whose url is not already among the stock browser's bookmarks,
	 * comparing urls exactly and with case; total counts every flagged entry, whether inserted or
	 * already present.
	 */
	public void exportToBrowser() {
		ArrayList existing = loadBrowserBookmarks(false);
		int total = 0;
		for (int i = 0; i < bookmarks.size(); i++) {
			Bookmark b = (Bookmark) bookmarks.get(i);
			if (b.bookmark) {
				boolean exists = false;
				for (int j = existing.size() - 1; j >= 0; j--) {
					if (((Bookmark) existing.get(j)).url.equals(b.url)) {
						exists = true;
						break;
					}
				}
				if (!exists)
					insertToBrowser(b);
				total++;
			}
		}
		BrowserUtils.showErrorToast(context.getString(R.string.t_export_success, total));

	}
}
