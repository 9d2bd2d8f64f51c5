/*
 * Builds the HTML pages for the browser's own screens (downloads, starred bookmarks, history, file
 * browser, settings, theme chooser and bookmark editor) and writes each one to a single private
 * file. process maps a command number to a localized title and hands it to createHtmlFile, which
 * picks a branch by command, builds the whole document in one StringBuilder and overwrites
 * index.html through openFileOutput. Every control on those pages is a link or a script that
 * navigates either to COMMAND plus an action name or to COMMAND_FILE_URL plus a command number, so
 * following it leads back to this code. Long bookmark or history lists are rendered by
 * AsynContentTask off the UI thread, and the page first shows a processing message. State is read
 * from the MyBrowserSettings and BookmarkHelper singletons and from Helper.context, so the content
 * builders need no Context argument.
 */
package sui.mRelease;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * All members are static and the class keeps no fields of its own besides constants; every page is
 * rebuilt from the settings and helper singletons on each call.
 */
public class CommandHelper {

	/**
	 * Prefix of every in-page action link: the action name follows args= and any argument follows
	 * &params=, for example COMMAND + "sortTitle" or COMMAND + "editBookmark&params=" + id.
	 */
	public static final String COMMAND = "xScope://command?args=";
	/**
	 * Link form that reopens a generated page, with args set to a command number; for example
	 * COMMAND_FILE_URL + CREATE_FILES + "&params=/sdcard" asks for the listing of /sdcard, and the
	 * file name at the end of the path matches COMMAND_FILE_NAME.
	 */
	public static final String COMMAND_FILE_URL = "file:///data/data/sui.mRelease/files/index.html?args=";
	/**
	 * Every page is written under this one name with MODE_PRIVATE, so each new page replaces the
	 * previous one and only the most recently built page exists on disk.
	 */
	public static final String COMMAND_FILE_NAME = "index.html";

	/**
	 * Command numbers used both in switch statements and inside generated links; writeTableRow
	 * spells "args=5" literally for CREATE_FILES, so changing a value here also means changing
	 * that literal.
	 */
	public static final int CREATE_HISTORY = 3;
	public static final int CREATE_DOWNLOADS = 4;
	public static final int CREATE_FILES = 5;
	public static final int CREATE_FAVORITES = 7;
	public static final int CREATE_SETTINGS = 8;
	public static final int CREATE_THEME_CHOOSER = 9;
	public static final int CREATE_EDIT_FAVORITES = 10;

	/**
	 * Only the seven listed command numbers write a page; any other value falls through the switch
	 * and leaves the existing index.html untouched. param2 is read only by the CREATE_FILES
	 * branch, where it is the path to list and must be non-null because it goes to new
	 * File(String).
	 */
	public static void process(Context context, int command, String param2) {
		switch (command) {

		case CommandHelper.CREATE_DOWNLOADS:
			createHtmlFile(context, context.getString(R.string.downloads),
					command, param2);
			break;
		case CommandHelper.CREATE_FAVORITES:
			createHtmlFile(context, context.getString(R.string.my_bookmarks),
					command, param2);
			break;
		case CommandHelper.CREATE_HISTORY:
			createHtmlFile(context, context.getString(R.string.history),
					command, param2);
			break;
		case CommandHelper.CREATE_FILES:
			createHtmlFile(context, context.getString(R.string.menu_file),
					command, param2);
			break;
		case CommandHelper.CREATE_SETTINGS:
			createHtmlFile(context, context.getString(R.string.menu_setting),
					command, param2);
			break;
		case CommandHelper.CREATE_THEME_CHOOSER:
			createHtmlFile(context, context.getString(R.string.themes),
					command, param2);
			break;
		case CommandHelper.CREATE_EDIT_FAVORITES:
			createHtmlFile(context, context.getString(R.string.edit_bookmarks),
					command, param2);
			break;
		}
	}

	/**
	 * Appends one table row with four cells (icon link, name link, modification date, size) for a
	 * directory listing; alt picks the striped class, so the row class is "file" or "file-alt"
	 * followed by "file-file" or "file-directory".
	 */
	private static void writeTableRow(StringBuilder sb, boolean alt, File f) {

		String fileType = "file";
		// Anything that is not a directory, including a path that no longer exists, is labelled
		// "file" in the row class.
		if (f.isDirectory()) {
			fileType = "directory";
		}

		sb.append("<tr class=\"file" + (alt ? "-alt" : "") + " file-"
				+ fileType + "\">");
		sb.append("<td>" + getImageLinkString(f) + "</td>");

		// Regular files link to the file action; directories and entries that are neither go
		// through the else branch and reopen the file browser at that path.
		if (f.isFile()) {
			String fileName = f.getName();
			// Long names are shortened only when longer than 20 characters and the last dot sits
			// past index 18: "holiday_pictures_2020_final.jpeg" has its dot at 27, so it becomes
			// the first 15 characters plus ".." plus ".jpeg", giving "holiday_picture...jpeg";
			// long names without such a dot are shown whole.
			if (fileName.length() > 20) {
				int dot = fileName.lastIndexOf('.');
				if (dot > 0 && dot > 18) {
					String ext = fileName.substring(dot);
					fileName = fileName.substring(0, 15);
					fileName = fileName + "..";
					fileName = fileName + ext;
				}
			}
			// The path is URL-encoded so characters such as spaces, & or # cannot break the query
			// string, while the visible name is HTML-escaped separately.
			sb.append("<td nowrap=\"nowrap\">"
					+ "<a href=\"xScope://command?args=file&params="
					+ URLEncoder.encode(f.getPath()) + "\">" + TextUtils.htmlEncode(fileName)
					+ "</a></td>");
		} else {
			// The literal args=5 is CREATE_FILES; a handful of folder names get the file-highlight
			// class, every other directory gets the plain file class.
			sb.append("<td nowrap=\"nowrap\">"
					+ "<a href=\"file:///data/data/sui.mRelease/files/index.html?args=5&params="
					+ URLEncoder.encode(f.getPath()) + "\" "
					+ (f.getName().equals("sdcard")
							|| f.getName().equals("download")
							|| f.getName().equals("xScope")
							|| f.getName().equals("DCIM")
							|| f.getName().equals("Camera") ? "class=\"file-highlight\""
							: "class=\"file\"") + ">"
					+ TextUtils.htmlEncode(f.getName()) + "</a>" + "</td>");
		}

		// File.lastModified returns 0 when the time is unknown or the file is gone, which is shown
		// as "n/a" instead of a 1970 date.
		String time = "n/a";
		if (f.lastModified() > 0) {
			Date date = new Date(f.lastModified());
			// Formats with the default locale and time zone, for example a file changed on 5 March
			// 2021 shows as 03/05/2021.
			SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
			time = output.format(date);
		}

		sb.append("<td nowrap=\"nowrap\">" + time + "</td>");
		// Size text comes from Helper.getFileSizeString applied to File.length, which is also
		// called for directories.
		sb.append("<td nowrap=\"nowrap\" align=\"right\">"
				+ Helper.getFileSizeString(f.length()) + "</td>");

		sb.append("</tr>");

	}

	/**
	 * Returns the localized "today" string when Helper.isSameDay matches the current date,
	 * otherwise a short month-and-day label such as "Mar 05"; the label has no year, so dates
	 * exactly a year apart give the same text.
	 */
	private static String getDateString(Date d) {
		String ret = "";
		if (Helper.isSameDay(d, new Date())) {
			ret = Helper.context.getString(R.string.today);
		} else {
			SimpleDateFormat output = new SimpleDateFormat("MMM dd");
			ret = output.format(d);
		}

		return ret;
	}

	/**
	 * Builds one complete page for the given command and writes it to COMMAND_FILE_NAME; the title
	 * is HTML-escaped, and the stylesheet is copied inline from Helper.cssStyle so the page needs
	 * no external files for its styling.
	 */
	private static void createHtmlFile(Context context, String title, int command, String param) {
		MyBrowserSettings settings = MyBrowserSettings.getInstance(context);
		BookmarkHelper bh = BookmarkHelper.getInstance(context);
		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("	<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0\" />");
		sb.append("	    <title>" + TextUtils.htmlEncode(title) + "</title>");
		sb.append("	    <style  type=\"text/css\">");
		sb.append(Helper.cssStyle);

		sb.append("	    </style>");

		sb.append("	</head>");
		sb.append("	<body>");

		// Starred-bookmarks page: optional search bar, the bookmark list, then style and sort
		// selectors and links to the editor and help pages.
		if (CREATE_FAVORITES == command) {

			// The search bar appears only when both isCommtiva and Helper.licenseOK are false.
			if (!settings.isCommtiva && !Helper.licenseOK) {
				sb.append(Helper.searchBar);
			}
			
			// Each list-bearing page wraps its list in an element with id content, and the
			// processing message of the asynchronous path goes inside the same element.
			sb.append("<div id=\"content\">");
			
			// The list is rendered inline when the starred list has not changed or has at most 20
			// entries; for example 21 starred bookmarks with the changed flag set take the
			// background path, while 500 unchanged ones are still rendered inline here.
			if (bh.getStaredChanged() == false || bh.getUnsortedStaredList().size() <= 20) {
				sb.append(createBookmarksContent());
			} else {
				sb.append(context.getString(R.string.processing));
				// AsyncTask.execute must be called on the UI thread, so createHtmlFile has to run
				// there whenever this path is taken; the finished markup is passed on from
				// onPostExecute, not written into this file.
				AsynContentTask task = new AsynContentTask(CommandHelper.CREATE_FAVORITES, null);
				task.execute();
			}
			
			sb.append("</div>");

				sb.append("<div style=\"clear: both\"/>");
				// The hint class is built from the current style name, for example "list-hint"
				// when styleFavoriteList is "list".
				sb.append("	    <p class=\"" + settings.styleFavoriteList
						+ "-hint\">" + context.getString(R.string.favorite_hint));
				
				sb.append("<table><tr><td>");
				sb.append(context.getString(R.string.style) + "</td><td>");
				// Choosing an option navigates straight to its value, which is COMMAND plus the
				// chosen style action, so no form submission is involved.
				sb.append("<select onchange=\"location = this.options[this.selectedIndex].value;\">");
			// An option is marked selected only when styleFavoriteList equals its key exactly; any
			// other stored value leaves none marked and the browser shows the first option.
			sb.append("<option "
					+ ("thumbnail".equals(settings.styleFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "styleThumbnail\">"
					+ context.getString(R.string.snapshots) + "</option>");
			sb.append("<option "
					+ ("list".equals(settings.styleFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "styleList\">"
					+ context.getString(R.string.list) + "</option>");
			sb.append("<option "
					+ ("dial".equals(settings.styleFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "styleDial\">"
					+ context.getString(R.string.icons) + "</option>");
			sb.append("</select>");
			
			sb.append("</td><td>");
			sb.append(context.getString(R.string.sort_by) + "</td><td>");
			sb.append("<select onchange=\"location = this.options[this.selectedIndex].value;\">");
			// Same pattern for sorting: the selected option mirrors settings.sortFavoriteList, and
			// the option values send sortVisits, sortTitle or sortCreated.
			sb.append("<option "
					+ ("visits".equals(settings.sortFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "sortVisits\">"
					+ context.getString(R.string.visits) + "</option>");
			sb.append("<option "
					+ ("title".equals(settings.sortFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "sortTitle\">"
					+ context.getString(R.string.title) + "</option>");
			sb.append("<option "
					+ ("created".equals(settings.sortFavoriteList) ? "selected"
							: "") + " value=\"" + COMMAND + "sortCreated\">"
					+ context.getString(R.string.created) + "</option>");			
			sb.append("</select>");
			
			sb.append("</td></tr></table>");
				sb.append("</p>");
				
				sb.append(" <hr/>");
				// Opens the bookmark editor by regenerating the page with CREATE_EDIT_FAVORITES
				// and no params.
				sb.append("<a href=\"" + COMMAND_FILE_URL
						+ CommandHelper.CREATE_EDIT_FAVORITES + "\"> "
						+ context.getString(R.string.edit_bookmarks) + "</a>");
				
				sb.append("<br/><a href=\"file:///android_asset/help.html\"> "
							+ context.getString(R.string.help) + "</a>");
				sb.append("<br/><a href=\"http://x-labs.net/?page_id=20\"> "
							+ context.getString(R.string.online_help) + "</a>");

		} else if (CREATE_EDIT_FAVORITES == command) {

			// Bookmark editor page; it lists the starred bookmarks in the unsorted order returned
			// by BookmarkHelper.
			ArrayList<BookmarkHelper.bookmark> favoriteList = bh
					.getUnsortedStaredList();
			// The red clear-all link is emitted only when at least one bookmark exists, so an
			// empty list shows just the heading.
			sb.append("<p><table width=\"100%\"><tr><h3 style=\"color:Green;\">"
					+ context.getString(R.string.favorite_edit_hint)
					+ ":</h3><td></td><td style=\"text-align:right;\">"
					+ (favoriteList.size() > 0 ? ("<a href=\"xScope://command?args=clearBookmarks\" style=\"color:Red\">"
							+ context.getString(R.string.favorite_edit_clear) + "</a>")
							: "") + "</td></tr></table></p>");
			if (favoriteList.size() == 0) {
				sb.append("<p>"
						+ context.getString(R.string.no_bookmark)
						+ "</p>");
			}
			// Each bookmark becomes a link to the editBookmark action carrying its id; even rows
			// (0, 2, 4...) get the grey background, and the title is HTML-escaped.
			for (int i = 0; i < favoriteList.size(); i++) {
				sb.append("<div style=\"margin-bottom: 12px; "
						+ (i % 2 == 0 ? "background-color: #EEEEEE;" : "")
						+ "\"><a href=\""
								+ COMMAND + "editBookmark&params="
						+ favoriteList.get(i).id + "\">"
						+ TextUtils.htmlEncode(favoriteList.get(i).title)
						+ "&nbsp;</a>" + "</div>");
			}
			sb.append("<hr/>");

			// Import, export and clear actions are plain COMMAND links whose action names are the
			// only data they send.
			sb.append("<a style=\"vertical-align:middle; color:Green\" href=\""
					+ COMMAND + "importStockBookmarks\">"
					+ context.getString(R.string.favorite_edit_retrive_global) + "</a>");
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append("<a style=\"vertical-align:middle; color:Green\" href=\""
					+ COMMAND + "importBookmark\">"
					+ context.getString(R.string.favorite_edit_import_html) + "</a>");
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append("<a style=\"vertical-align:middle; color:Green\" "
					+ "href=\"https://www.google.com/bookmarks/bookmarks.html\">"
					+ context.getString(R.string.favorite_edit_import_google) + "</a>");
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append("<a style=\"vertical-align:middle; color:Green\" href=\""
					+ COMMAND + "saveToSdcard\">"
					+ context.getString(R.string.favorite_edit_save_sdcard) + "</a>");
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append("<a style=\"vertical-align:middle; color:Green\" href=\""
					+ COMMAND + "saveToStock\">"
					+ context.getString(R.string.favorite_edit_add_to_global) + "</a>");
			sb.append("<br/>");
			sb.append("<br/>");
			sb.append("<a style=\"vertical-align:middle; color:Red\" href=\""
					+ COMMAND + "clearGlobal\">"
					+ context.getString(R.string.favorite_edit_clear_global) + "</a>");
		} else if (CREATE_THEME_CHOOSER == command) {

			// Theme chooser: a built-in default row followed by one row per theme folder, each
			// with a radio button and a preview strip.
			sb.append("	    <p class=\"" + settings.styleFavoriteList
					+ "-hint\">" + context.getString(R.string.theme_hint) + "</p>");
			sb.append(" <hr/>");
			// The default row is checked only when settings.theme is exactly "default"; theme
			// holds "default" for that row's link.
			String checked = "";
			String theme = "default";
			if ("default".equals(settings.theme)) {
				checked = "checked=checked";
			}
			sb.append("   <table style=\"width: 100%; border-collapse: collapse;\">");
			sb.append("    <tr>");
			sb.append("        <td style=\"border-bottom: solid 1px LightGrey\">");
			sb.append("            <input "
					+ checked
					+ " id=\"radio0\" type=\"radio\" name=\"group\" value=\"default\" onClick=\"window.location ='"
					+ COMMAND + "theme&params=" + theme + "'\">"
					+ context.getString(R.string.default2) + "</>");
			sb.append("        </td>");
			sb.append("        <td style=\"border-bottom: solid 1px LightGrey\">");
			sb.append("            <label for=\"radio0\">");
			sb.append("                " + context.getString(R.string.theme_default) + "</label>");
			sb.append("        </td>");
			sb.append("    </tr>");

			// The list is walked from the end, so the last theme returned by Theme.getThemes is
			// shown first.
			ArrayList<String> themeList = Theme.getThemes();
			for (int i = themeList.size() - 1; i >= 0; i--) {
				// In the preview path below, URLEncoder turns spaces into "+", which a file URL
				// would keep as a literal plus, so they are rewritten to "%20": a folder named
				// "Dark Blue" becomes ".../themes/Dark%20Blue".
				theme = themeList.get(i);
				// A theme row is checked when its folder name equals settings.theme, so at most
				// one row is checked when theme names are distinct.
				checked = themeList.get(i).equals(settings.theme) ? "checked=checked"
						: "";
				// The folder name comes from the sd card: encoded for URLs and escaped for HTML.
				String path = "file:///sdcard/xScope/themes/" + URLEncoder.encode(theme).replace("+", "%20");
				sb.append("    <tr>");
				sb.append("       <td style=\"border-bottom: solid 1px LightGrey; font-size:125%\">");
				// The radio value is HTML-escaped, while the theme argument in the onClick link is
				// URL-encoded with spaces as "+", unlike the preview path.
				sb.append("            <input  "
						+ checked
						+ " id=\"radio"
						+ i
						+ "\" type=\"radio\" name=\"group\" value=\""
						+ TextUtils.htmlEncode(theme)
						+ "\" onClick=\"window.location ='"
						+ COMMAND
						+ "theme&params="
						+ URLEncoder.encode(theme)
						+ "'\">");
				sb.append("        </td>");
				sb.append("        <td style=\"border-bottom: solid 1px LightGrey\">");
				sb.append("            <label for=\"radio" + i + "\">" + TextUtils.htmlEncode(theme)
						+ "</label>");
				sb.append("            <div style=\"width: 100%;\">");
				// The preview is assembled from fixed image names inside the theme folder
				// (t_background.png, t_left_most.png and so on); a folder lacking one of them just
				// shows a missing image.
				sb.append("                <div style=\"width: 100%; background: url('"
						+ path
						+ "/t_background.png') repeat-x; vertical-align: middle;\">");
				sb.append("                    <img src=\""
						+ path
						+ "/t_left_most.png\" /><img src=\""
						+ path
						+ "/t_right_next_s.png\" /><img");
				sb.append("                        src=\"" + path
						+ "/t_right_most_s.png\" /><img src=\"" + path
						+ "/t_new_s.png\" /></div>");
				sb.append("                <div style=\"width: 100%; background: url('"
						+ path
						+ "/b_background.png') repeat-x; vertical-align: middle;\">");
				sb.append("                     <img src=\""
						+ path
						+ "/b_reload.png\" style=\"margin: 4 10 10 10\" />");
				sb.append("                    <img src=\""
						+ path
						+ "/b_home.png\" style=\"margin: 4 10 10 10\" />");
				sb.append("                </div>");
				sb.append("            </div>");
				sb.append("        </td>");
				sb.append("    </tr>");
			}
			// Link to the marketTheme action for fetching more themes.
			sb.append("<tr><td>&nbsp;</td><td style=\"border-bottom: solid 1px LightGrey\">"
					+ "<a href=\"javascript:window.location ='"
					+ COMMAND + "marketTheme'\">"
					+ context.getString(R.string.theme_more) + "</a></td></tr>");
			sb.append("</table>");
		} else if (CREATE_HISTORY == command) {
			// History page: a sort toggle, a clear link and the history list.
			String historyStyle = settings.styleHistory;

			// The toggle names the style it switches to: in "date" style it shows the visits label
			// and links to historyStyleVisits, in any other style it shows the created label and
			// links to historyStyleDate.
			String txt = historyStyle.equals("date") ? context
					.getString(R.string.visits) : context.getString(R.string.created);
			sb.append("<p><table width=\"100%\"><tr style=\"font-weight:lighter; font-size:smaller;\" >"
					+ "<td style=\"text-align:right;\">"
					+ "<a href=\""
					+ COMMAND
					+ "historyStyle"
					+ (historyStyle.equals("date") ? "Visits" : "Date")
					+ "\">"
					+ context.getString(R.string.sort_by) + ": " + txt + "</a>"
					+ "</td>"
					+ "<td style=\"text-align:right;\">"
					+ "<a href=\""
					+ COMMAND
					+ "historyClear\" class=\"history-clear\">"
					+ context.getString(R.string.history_clear) + "</a>"
					+ "</td></tr></table></p>");
			sb.append("<div id=\"content\">");
			// Up to 60 history entries are rendered inline; from 61 on a background task builds
			// the list and the page first shows the processing message. When called on the UI
			// thread, onPostExecute cannot run before this method returns, so the file is written
			// first.
			if (bh.getUnsortedHistoryList().size() <= 60) {
				sb.append(createHistoryContent());
			} else {
				AsynContentTask task = new AsynContentTask(CommandHelper.CREATE_HISTORY, null);
				task.execute();
				sb.append(context.getString(R.string.processing));
			}
			sb.append("</div>");
		} else if (CREATE_SETTINGS == command) {
			// The form name matters: each select's onchange reads
			// document.formSetting.<name>.value, so a select's name attribute must stay identical
			// to the name used in its own script.
			sb.append("<form name=\"formSetting\">");
			sb.append("<table style=\"width: 100%; border-collapse: collapse;\">");
			// look and feel
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.look_and_feel) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			sb.append(" <tr>");
			sb.append("<td>" + context.getString(R.string.themes) + "</td>");
			// Opens the theme chooser page through COMMAND_FILE_URL with CREATE_THEME_CHOOSER and
			// an empty params value.
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<a href=\"" + COMMAND_FILE_URL
					+ CommandHelper.CREATE_THEME_CHOOSER
					+ "&params=\"><img src=\"file:///android_asset/themes.png\" style=\"width:100px; height:31px;\"/></a></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_show_tabs)
					+ "</td>");
			// Checkboxes send only the action name, with no value, and their checked state is
			// taken from the current setting each time the page is built.
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"showTabs\""
					+ (settings.showTabs ? "checked" : "") 
					+ " onclick=\"window.location ='"
					+ COMMAND + "showTabs';\" /></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_show_address_bar)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"showAddressBar\""
					+ (settings.showAddressBar ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "showAddressBar';\" /></td>");
			sb.append("</tr>");

			// The address-text row is shown only when the address bar is on and tabs are off.
			if (settings.showAddressBar && !settings.showTabs) {
				sb.append(" <tr style=\"font-size:90%; font-style:italic;\">");
				sb.append("<td>"
						+ "&nbsp;&nbsp;&#8212; "
						+ context.getString(R.string.setting_text_to_show) +"</td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				// The chosen option value is appended after params=, for example
				// addressText&params=URL.
				sb.append("<select style=\"width:100%;\" name=\"addressText\" onchange=\"window.location ='"
						+ COMMAND + "addressText&params=' + document.formSetting.addressText.value;\">");
				sb.append("<option "
						+ (settings.addressText.equals("title") ? "selected"	: "")
						+ " value=\"title\">" + context.getString(R.string.title) + "</option>");
				sb.append("<option  "
						+ (settings.addressText.equals("URL") ? "selected" : "") 
						+ " value=\"URL\">" + context.getString(R.string.url) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");
			}
			
			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_control_bar_location)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"controlBarLocation\" onchange=\"window.location ='"
					+ COMMAND
					+ "controlBarLocation&params=' + document.formSetting.controlBarLocation.value;\">");
			// Two options stand for one boolean: "bottom" is selected when controlBarOnTop is
			// false, "top" when it is true, so exactly one is always selected.
			sb.append("<option "
					+ (!settings.controlBarOnTop ? "selected" : "")
					+ " value=\"bottom\">" + context.getString(R.string.setting_control_bar_location_bottom)
					+ "</option>");
			sb.append("<option  "
					+ (settings.controlBarOnTop ? "selected" : "")
					+ " value=\"top\">" + context.getString(R.string.setting_control_bar_location_top)
					+ "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_enable_animation)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"useAnimation\""
					+ (settings.useAnimation ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "useAnimation';\" /></td>");
			sb.append("</tr>");

			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");

			// webpage
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_webpage) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_zoom_scale)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"pageZoom\" onchange=\"window.location ='"
					+ COMMAND + "pageZoom&params=' + document.formSetting.pageZoom.value;\">");
			// These options have no value attribute, so the option text itself is sent, for
			// example "1.75"; the comparisons use the same strings, so a stored "1.0" would match
			// none of them.
			sb.append("<option "	+ (settings.pageZoom.equals("2") ? "selected" : "") + ">2</option>");
			sb.append("<option  "	+ (settings.pageZoom.equals("1.75") ? "selected" : "") + ">1.75</option>");
			sb.append("<option  "	+ (settings.pageZoom.equals("1.5") ? "selected" : "") + ">1.5</option>");
			sb.append("<option "	+ (settings.pageZoom.equals("1.25") ? "selected" : "") + ">1.25</option>");
			sb.append("<option "	+ (settings.pageZoom.equals("1") ? "selected" : "")	+ ">1</option>");
			sb.append("<option  "	+ (settings.pageZoom.equals("0.8") ? "selected" : "") + ">0.8</option>");
			sb.append("<option "	+ (settings.pageZoom.equals("0.5") ? "selected" : "") + ">0.5</option>");
			sb.append("</select></td>");
			sb.append("</tr>");
			
			// Text size, layout and viewport rows are emitted only when isCommtiva is false.
			if (!settings.isCommtiva) {
				sb.append(" <tr>");
				sb.append("<td>"
						+ context.getString(R.string.setting_text_size)
						+ "</td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pageTextSize\" onchange=\"window.location ='"
						+ COMMAND + "pageTextSize&params=' + document.formSetting.pageTextSize.value;\">");
				sb.append("<option "
						+ (settings.pageTextSize.equals("smallest") ? "selected"
								: "") + " value=\"smallest\">" 
								+ context.getString(R.string.setting_text_size_smallest) + "</option>");
				sb.append("<option  "
						+ (settings.pageTextSize.equals("smaller") ? "selected"
								: "") + " value=\"smaller\">" 
								+ context.getString(R.string.setting_text_size_smaller) + "</option>");
				sb.append("<option "
						+ (settings.pageTextSize.equals("normal") ? "selected"
								: "") + " value=\"normal\">" 
								+ context.getString(R.string.setting_text_size_normal) + "</option>");
				sb.append("<option "
						+ (settings.pageTextSize.equals("larger") ? "selected"
								: "") + " value=\"larger\">" 
								+ context.getString(R.string.setting_text_size_larger) + "</option>");
				sb.append("<option  "
						+ (settings.pageTextSize.equals("largest") ? "selected"
								: "") + " value=\"largest\">" 
								+ context.getString(R.string.setting_text_size_largest) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");

				sb.append(" <tr>");
				sb.append("<td>" + context.getString(R.string.setting_layout)
						+ "</td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pageLayout\" onchange=\"window.location ='"
						+ COMMAND + "pageLayout&params=' + document.formSetting.pageLayout.value;\">");
				sb.append("<option "
						+ (settings.pageLayout.equals("normal") ? "selected"
								: "") + " value=\"normal\">" 
								+ context.getString(R.string.setting_normal) + "</option>");
				sb.append("<option value=\"fitPossible\"  "
						+ (settings.pageLayout.equals("fitPossible") ? "selected"
								: "") + " value=\"fit screen\">" 
								+ context.getString(R.string.setting_fit_screen) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");

				sb.append(" <tr>");
				// The label is a link that shows the localized hint text in a script alert; the
				// setting itself is changed by the select in the next cell.
				sb.append("<td><a href=\"javascript:alert('"
						+ context.getString(R.string.setting_viewport_hint) + "')\">"
						+ context.getString(R.string.setting_viewport) + "</a></td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pageViewport\" onchange=\"window.location ='"
						+ COMMAND + "pageViewport&params=' + document.formSetting.pageViewport.value;\">");
				sb.append("<option "
						+ (settings.pageViewport.equals("normal") ? "selected"
								: "") + " value=\"normal\">" 
								+ context.getString(R.string.setting_normal) + "</option>");
				sb.append("<option  "
						+ (settings.pageViewport.equals("wide") ? "selected" : "") 
						+ " value=\"wide\">" + context.getString(R.string.setting_wide) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");
			}

			// When isCommtiva is true the user-agent row offers two choices under different
			// labels; otherwise it offers four.
			if (settings.isCommtiva) {
				sb.append(" <tr>");
				sb.append("<td><a href=\"javascript:alert('"
						+ context.getString(R.string.setting_user_agent_hint) + "')\">"
						+ context.getString(R.string.browser_view) + "</a></td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pageUserAgent\" onchange=\"window.location ='"
						+ COMMAND + "pageUserAgent&params=' + document.formSetting.pageUserAgent.value;\">");
				sb.append("<option "
						+ (settings.pageUserAgent.equals("android") ? "selected"
								: "") + " value=\"android\">" 
								+ context.getString(R.string.mobile) + "</option>");
				sb.append("<option  "
						+ (settings.pageUserAgent.equals("computer") ? "selected"
								: "") + " value=\"computer\">" 
								+ context.getString(R.string.desktop) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");
			} else {
				sb.append(" <tr>");
				sb.append("<td><a href=\"javascript:alert('"
						+ context.getString(R.string.setting_user_agent_hint) + "')\">"
						+ context.getString(R.string.setting_user_agent) + "</a></td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pageUserAgent\" onchange=\"window.location ='"
						+ COMMAND + "pageUserAgent&params=' + document.formSetting.pageUserAgent.value;\">");
				sb.append("<option "
						+ (settings.pageUserAgent.equals("android") ? "selected"
								: "") + " value=\"android\">" 
								+ context.getString(R.string.setting_android) + "</option>");
				sb.append("<option  "
						+ (settings.pageUserAgent.equals("computer") ? "selected"
								: "") + " value=\"computer\">" 
								+ context.getString(R.string.setting_computer) + "</option>");
				sb.append("<option "
						+ (settings.pageUserAgent.equals("iPhone") ? "selected"
								: "") + " value=\"iPhone\">" 
								+ context.getString(R.string.setting_iphone) + "</option>");
				sb.append("<option "
						+ (settings.pageUserAgent.equals("iPad") ? "selected"
								: "") + " value=\"iPad\">" 
								+ context.getString(R.string.setting_ipad) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");
			}

			sb.append("<tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_load_image)
					+ "</td>");
			// Load-images and location toggles follow the same checkbox pattern, sending only the
			// action name.
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"pageLoadImages\""
					+ (settings.pageLoadImages ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "pageLoadImages';\" /></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_enable_gps)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"pageLocationAware\""
					+ (settings.pageLocationAware ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "pageLocationAware';\" /></td>");
			sb.append("</tr>");
			
			// The plugin row appears only when isCommtiva is false and Helper.flashOK is true; its
			// three values are "on", "off" and "on demand".
			if (!settings.isCommtiva && Helper.flashOK) {
				sb.append(" <tr>");
				sb.append("<td>" + context.getString(R.string.setting_plugin)
						+ "</td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">");
				sb.append("<select style=\"width:100%;\" name=\"pagePluginState\" onchange=\"window.location ='"
						+ COMMAND + "pagePluginState&params=' + document.formSetting.pagePluginState.value;\">");
				sb.append("<option "
						+ (settings.pagePluginState.equals("on") ? "selected" : "") 
						+ " value=\"on\">" + context.getString(R.string.setting_on) + "</option>");
				sb.append("<option  "
						+ (settings.pagePluginState.equals("off") ? "selected" : "") 
						+ " value=\"off\">" + context.getString(R.string.setting_off) + "</option>");
				sb.append("<option "
						+ (settings.pagePluginState.equals("on demand") ? "selected"
								: "") + " value=\"on demand\">" 
								+ context.getString(R.string.setting_on_demand) + "</option>");
				sb.append("</select></td>");
				sb.append("</tr>");
			}

			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");

			// event handling
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_event_handling) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_menu_button_click)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"menuButtonClick\" onchange=\"window.location ='"
					+ COMMAND + "menuButtonClick&params=' + document.formSetting.menuButtonClick.value;\">");
			// Menu-button click and long-click selects offer the same two values in opposite
			// order, each compared against its own setting.
			sb.append("<option "
					+ (settings.menuButtonClick.equals("toggle bars") ? "selected"
							: "") + " value=\"toggle bars\">" 
					+ context.getString(R.string.setting_menu_button_click_toggle_bars)
					+ "</option>");
			sb.append("<option  "
					+ (settings.menuButtonClick
							.equals("show page options") ? "selected" : "")
					+ " value=\"show page options\">" 
					+ context.getString(R.string.setting_menu_button_click_show_page_options) + "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_menu_button_long_click)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"menuButtonLongClick\" onchange=\"window.location ='"
					+ COMMAND + "menuButtonLongClick&params=' + document.formSetting.menuButtonLongClick.value;\">");
			sb.append("<option "
					+ (settings.menuButtonLongClick
							.equals("show page options") ? "selected" : "")
					+ " value=\"show page options\">"
					+ context.getString(R.string.setting_menu_button_click_show_page_options)
					+ "</option>");
			sb.append("<option  "
					+ (settings.menuButtonLongClick.equals("toggle bars") ? "selected"
							: "") + " value=\"toggle bars\">" 
							+ context.getString(R.string.setting_menu_button_click_toggle_bars)
							+ "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_back_button_long_click)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"backButtonLongClick\" onchange=\"window.location ='"
					+ COMMAND + "backButtonLongClick&params=' + document.formSetting.backButtonLongClick.value;\">");
			// Back-button long click offers "show history", "close tab" or "exit"; the value sent
			// is the exact string compared here.
			sb.append("<option "
					+ (settings.backButtonLongClick.equals("show history") ? "selected"
							: "") + " value=\"show history\">" 
							+ context.getString(R.string.setting_back_button_long_click_show_history)
							+ "</option>");
			sb.append("<option  "
					+ (settings.backButtonLongClick.equals("close tab") ? "selected"
							: "") + " value=\"close tab\">" 
							+ context.getString(R.string.setting_back_button_long_click_close_tab)
							+ "</option>");
			sb.append("<option  "
					+ (settings.backButtonLongClick.equals("exit") ? "selected"
							: "") + " value=\"exit\">" 
							+ context.getString(R.string.setting_back_button_long_click_exit)
							+ "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_link_long_click)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"linkLongClick\" onchange=\"window.location ='"
					+ COMMAND + "linkLongClick&params=' + document.formSetting.linkLongClick.value;\">");
			sb.append("<option "
					+ (settings.linkLongClick.equals("show link options") ? "selected"
							: "") + " value=\"show link options\">"
			+ context.getString(R.string.setting_link_long_click_options) + "</option>");
			sb.append("<option  "
					+ (settings.linkLongClick.equals("open in new tab") ? "selected"
							: "") + " value=\"open in new tab\">" 
							+ context.getString(R.string.setting_link_long_click_new_tab)
							+ "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_volumes_click)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			// Volume-key behaviour offers "default", "scroll" or "switch tabs".
			sb.append("<select style=\"width:100%;\" name=\"volumesClick\" onchange=\"window.location ='"
					+ COMMAND + "volumesClick&params=' + document.formSetting.volumesClick.value;\">");
			sb.append("<option "
					+ (settings.volumesClick.equals("default") ? "selected"
							: "") + " value=\"default\">" 
							+ context.getString(R.string.setting_volumes_click_default)
							+ "</option>");
			sb.append("<option  "
					+ (settings.volumesClick.equals("scroll") ? "selected"
							: "") + " value=\"scroll\">" 
							+ context.getString(R.string.setting_volumes_click_scroll)
							+ "</option>");
			sb.append("<option  "
					+ (settings.volumesClick.equals("switch tabs") ? "selected"
							: "") + " value=\"switch tabs\">" 
							+ context.getString(R.string.setting_volumes_click_switch_tabs)
							+ "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");
			
			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");

			// convenience
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_convenience_features) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_open_new_tab_in_foreground)
					+ "</td>");
			// Convenience toggles; the gesture labels are links that show their hint in an alert,
			// as in the webpage section.
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"newTabActive\""
					+ (settings.newTabActive ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "newTabActive';\" /></td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td><a href=\"javascript:alert('"
					+ context.getString(R.string.setting_swipe_notification_bar_hint) + "')\">"
					+ context.getString(R.string.setting_swipe_notification) + "</a></td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"gestureSwipeNotificationBar\""
					+ (settings.gestureSwipeNotificationBar ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "gestureSwipeNotificationBar';\" /></td>");
			sb.append("</tr>");
			sb.append("<tr>");
			sb.append("<td><a href=\"javascript:alert('"
					+ context.getString(R.string.setting_swipe_tabs_hint) + "')\">"
					+ context.getString(R.string.setting_swipe_tabs) + "</a></td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"gestureSwipeTabs\""
					+ (settings.gestureSwipeTabs ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "gestureSwipeTabs';\" /></td>");
			sb.append("</tr>");
			sb.append(" <tr>");
			sb.append("<td><a href=\"javascript:alert('"
					+ context.getString(R.string.setting_pin_zoom_hint) + "')\">"
					+ context.getString(R.string.setting_enable_pin_zoom) + "</a></td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"gesturePinZoom\""
					+ (settings.gesturePinZoom ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "gesturePinZoom';\" /></td>");
			sb.append("</tr>");

			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");

			// homepage
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">Homepage</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			sb.append(" <tr>");
			// An empty homepageUrl is displayed as the localized homepage string, and either way
			// the text is HTML-escaped before insertion.
			String homepage = settings.homepageUrl;
			if (homepage.length() == 0) {
				homepage = context.getString(R.string.homepage);
			}
			sb.append("<td>" + TextUtils.htmlEncode(homepage) + "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<a href=\"javascript:window.location ='"
					+ COMMAND + "changeHomepage';\" >" + context.getString(R.string.u_change) + "</a></td>");
			sb.append("</tr>");

			// application
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_application) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_keep_screen_on)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"screenAlwaysOn\""
					+ (settings.screenAlwaysOn ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "screenAlwaysOn';\" /></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_recover_if_killed)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<input type=\"checkbox\" name=\"recoverIfKilled\""
					+ (settings.recoverIfKilled ? "checked" : "")
					+ " onclick=\"window.location ='"
					+ COMMAND + "recoverIfKilled';\" /></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td><a href=\"javascript:alert('" 
					+ context.getString(R.string.setting_max_history_hint) + "')\">"
					+ context.getString(R.string.setting_max_history) + "</a></td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select style=\"width:100%;\" name=\"maxHistory\" onchange=\"window.location ='"
					+ COMMAND + "maxHistory&params=' + document.formSetting.maxHistory.value;\">");
			// The maximum is compared as an int against 4, 8, 16 and 32; the options carry no
			// value attribute, so the number text is what the select sends.
			sb.append("<option "
					+ (settings.maxHistory == 4 ? "selected" : "") + ">4</option>");
			sb.append("<option  "
					+ (settings.maxHistory == 8 ? "selected" : "") + ">8</option>");
			sb.append("<option  "
					+ (settings.maxHistory == 16 ? "selected" : "") + ">16</option>");
			sb.append("<option  "
					+ (settings.maxHistory == 32 ? "selected" : "") + ">32</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_orientation)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">");
			sb.append("<select name=\"screenOrientation\"  style=\"width:100%;\" onchange=\"window.location ='"
					+ COMMAND + "screenOrientation&params=' + document.formSetting.screenOrientation.value;\">");
			sb.append("<option "
					+ (settings.screenOrientation.equals("auto") ? "selected"
							: "") + " value=\"auto\">" 
							+ context.getString(R.string.setting_orientation_auto) + "</option>");
			sb.append("<option  "
					+ (settings.screenOrientation.equals("landscape") ? "selected"
							: "") + " value=\"landscape\">" 
							+ context.getString(R.string.setting_orientation_landscape) + "</option>");
			sb.append("<option "
					+ (settings.screenOrientation.equals("portrait") ? "selected"
							: "") + " value=\"portrait\">" 
							+ context.getString(R.string.setting_orientation_portrait) + "</option>");
			sb.append("</select></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>" + context.getString(R.string.setting_clear) + "</td>");
			// Clear and Reset are links whose script navigates to the Clear or Reset action; they
			// pass no argument.
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<a href=\"javascript:window.location ='"
					+ COMMAND + "Clear';\" >"
					+ context.getString(R.string.clear) + "</a></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td></td>");
			sb.append("<td align=\"right\" style=\"width:30%;\"></td>");
			sb.append("</tr>");

			sb.append(" <tr>");
			sb.append("<td>"
					+ context.getString(R.string.setting_reset_to_default)
					+ "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ "<a href=\"javascript:window.location ='"
					+ COMMAND + "Reset';\" >" + context.getString(R.string.u_reset)
					+ "</a></td>");
			sb.append("</tr>");
			
			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");
			
			// Current Default
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_current_default) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			// A null result means no default browser is set and the row shows the none label;
			// otherwise sp.first is used for the icon and the clear action and sp.second is the
			// displayed name.
			Helper.stringPair sp = Helper.getDefaultBrowser(context);
			sb.append(" <tr>");
			if(sp == null){
				sb.append("<td>" + context.getString(R.string.setting_none)+ "</td>");
				sb.append("<td>&nbsp;</td>");
			}else{
				// The icon is saved to defaultBrowser.png in the files directory before the page
				// references it.
				settings.saveLauncherIcon(context, sp.first, "defaultBrowser.png");
				// The current time is appended as a query so each render requests a distinct URL
				// and an earlier cached copy of the same file name is not shown.
				sb.append("<td><img src=\"file:///data/data/sui.mRelease/files/"
						+ "defaultBrowser.png?" 
						+ System.currentTimeMillis()
						+ "\" width=\"36\" height=\"36\" align=\"middle\">&nbsp;" 
						+ TextUtils.htmlEncode(sp.second) + "</td>");
				sb.append("<td align=\"right\" style=\"width:30%;\">"
						+ "<a href=\"javascript:window.location ='"
						+ COMMAND + "clearDefault&params=" + sp.first + "';\" style=\"color:red\">Clear defaults</a></td>");
			}
			sb.append("</tr>");
			// dummy
			sb.append("<tr><td>&nbsp;</td><td></td></tr>");
			
			// about
			sb.append(" <tr>");
			sb.append("     <th align=\"left\" style=\"border-bottom: solid 1px LightGrey; font-size:125%\">"
					+ context.getString(R.string.setting_about) + "</th>");
			sb.append("     <th style=\"border-bottom: solid 1px LightGrey\"/>");
			sb.append(" </tr>");
			
			sb.append(" <tr>");
			// The version text from Helper.getVersion is inserted without escaping.
			String version = Helper.getVersion(context);
			sb.append("<td>"
					+ context.getString(R.string.setting_version) + ": "
					+ version + 
					"</td>");
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");
			String url = "market://search?q=pname:sui.mRelease";
			sb.append(" <tr>");
			// With Helper.licenseOK the row shows the licensed label and an empty right cell;
			// without it the left cell is empty and the right cell links to the market search for
			// this package.
			sb.append("<td>" + (Helper.licenseOK ? context.getString(R.string.setting_licensed) : "") + "</td>");
			sb.append("<td align=\"right\" style=\"width:30%;\">"
					+ (Helper.licenseOK ? "&nbsp;" : "<a href=\"" + url + "\">" + context.getString(R.string.setting_support) + "</a>")
					+ "</td>");
			sb.append("</tr>");
			sb.append(" <tr>");
			sb.append("<td><a href=\"file:///android_asset/EULA.html\">"
					+ context.getString(R.string.setting_eula) + "</a></td>");
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");
			sb.append(" <tr>");
			sb.append("<td><a href=\"file:///android_asset/help.html\">"
					+ context.getString(R.string.help) + "</a></td>");
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");
			sb.append(" <tr>");
			sb.append("<td><a href=\"http://x-labs.net/?page_id=20\">"
					+ context.getString(R.string.online_help) + "</a></td>");
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");

			sb.append("</table>");
			sb.append("</form>");
		} else if (CREATE_FILES == command) {
			// param must be non-null here, since new File(String) throws NullPointerException on
			// null.
			File file = new File(param);
			if (file != null) {
				// A directory becomes the remembered lastDirectory; any other path resets it to
				// "/".
				if (file.isDirectory()) {
					settings.lastDirectory = file.getPath();
				} else {
					settings.lastDirectory = "/";
				}
				String name = TextUtils.htmlEncode(file.getName());
				String path = file.getPath();

				// The root directory has an empty name, so it is shown with the localized root
				// label.
				if (name.length() == 0) {
					name = context.getString(R.string.file_root);
				}
				// The breadcrumb is built from the leaf upward, each ancestor prepended with " \
				// "; for /sdcard/Download the loop yields root link, then sdcard, then Download,
				// and when isCommtiva is true the root part is plain text, not a link.
				String tree = "<a class=\"file-path\" href=\""
						+ COMMAND_FILE_URL + CREATE_FILES
						+ "&params=" + URLEncoder.encode(path) + "\">" + name
						+ "</a>";
				File parent = file.getParentFile();
				while (parent != null) {
					String parentName = TextUtils.htmlEncode(parent.getName());
					String parentPath = parent.getPath();

					if (parentName.length() == 0) {
						parentName = context.getString(R.string.file_root);
						if (!settings.isCommtiva) {
							tree = "<a class=\"file-path\" href=\""
								+ COMMAND_FILE_URL + CREATE_FILES
								+ "&params=" + URLEncoder.encode(parentPath) + "\">"
								+ parentName + "</a> \\ " + tree;
						} else {
							tree = parentName + " \\ " + tree;
						}						
					} else {
						tree = "<a class=\"file-path\" href=\""
							+ COMMAND_FILE_URL + CREATE_FILES
							+ "&params=" + URLEncoder.encode(parentPath) + "\">"
							+ parentName + "</a> \\ " + tree;
					}

					parent = parent.getParentFile();
				}
				sb.append("<p class=\"file-path\">" + tree + "</p>");

				sb.append("<div id=\"content\">");
				// The file listing is always rendered inline; unlike bookmarks and history it
				// never takes the background path here.
				sb.append(createFilesContent(file));
				sb.append("</div>");
			} else {
				sb.append("<p>No file to view. Directory is either removed or not browsable.</p>");
			}
			sb.append("<hr/>");
			sb.append("	    <p class=\"file-hint\">" + context.getString(R.string.file_hint) + "</p>");
		} else if (CREATE_DOWNLOADS == command) {
			// The instance is fetched for its effect only; the list is then read from the static
			// downloadItems field.
			DownloadHelper.getInstance(context);
			ArrayList<DownloadHelper.DownloadItem> downloadItems = DownloadHelper.downloadItems;
			sb.append("<table width=\"100%\"><tr><td style=\"font-weight:bold; font-size:larger;\">"
					+ context.getText(R.string.download_title)
					+ "</td>"
					+ "<td valign=\"top\" align=\"right\"><img src=\"file:///android_asset/download.png\" height=\"32px\" width=\"32px\"/></td>"
					+ "</tr></table>");

			sb.append("<div id='content'>");
			// An empty download list shows only a grey message; otherwise updateDownloadContent
			// builds the table.
			if (downloadItems.size() == 0) {
				sb.append("<p style=\"font-weight:lighter; font-size:smaller; color:#888888\">"
						+ context.getText(R.string.download_empty) + "</p>");
			} else {
				sb.append(updateDownloadContent(context));
			}

			sb.append("</div>");
			// Links to the file browser opened at settings.downloadDirectory, with the path
			// URL-encoded.
			sb.append("<p><a href=\"" + COMMAND_FILE_URL + CREATE_FILES
				+ "&params=" + URLEncoder.encode(settings.downloadDirectory)
				+ "\">" + context.getText(R.string.download_visit_directory)
				+ "</a></p>");
			sb.append("<p><a style=\"vertical-align:middle; color:Green\" href=\""
					+ COMMAND
					+ "changeDownloadDirectory\">"
					+ context.getText(R.string.download_change_directory) + "</a></p>");
			sb.append("<hr/>");
			sb.append("<p style=\"font-weight:lighter; font-size:smaller; color:#888888\">"
					+ context.getText(R.string.download_hint) + "</p>");
		}

		// A 200px spacer at the end leaves room below the last item.
		sb.append("<div style=\"height:200px\"><div>");
		sb.append("	</body>");
		sb.append("</html>");

		// MODE_PRIVATE truncates and replaces the previous page; any exception is only logged
		// through Helper.log, so callers get no signal that the write failed. getBytes uses the
		// platform default charset, which on Android is UTF-8 and so agrees with the meta tag.
		try (FileOutputStream out = context.openFileOutput(COMMAND_FILE_NAME,
					Context.MODE_PRIVATE)) {
			out.write(sb.toString().getBytes());
			out.flush();
		} catch (Exception e) {
			Helper.log("setting html exception: " + e.toString());
		}
	}

	/**
	 * Builds only the bookmark entries, with no page shell, so the same markup serves both the
	 * inline page and the background task; it reads Helper.context, not a parameter.
	 */
	@SuppressWarnings("unchecked")
	public static String createBookmarksContent() {
		MyBrowserSettings settings = MyBrowserSettings.getInstance(Helper.context);
		BookmarkHelper bh = BookmarkHelper.getInstance(Helper.context);
		StringBuilder sb = new StringBuilder();

		ArrayList<BookmarkHelper.bookmark> favoriteList = new ArrayList();
		
		// The sort setting picks the arguments passed to getReadyBookmarksList; any value other
		// than "visits" or "title" uses the last branch.
		if("visits".equals(settings.sortFavoriteList)){
			favoriteList = bh.getReadyBookmarksList(7, true);
		} else if ("title".equals(settings.sortFavoriteList)) {
			favoriteList = bh.getReadyBookmarksList(1, false);
		} else {
			favoriteList = bh.getReadyBookmarksList(5, true);
		}
		// One timestamp is taken per render and shared by every thumbnail URL, so all thumbnails
		// of one page use the same query suffix.
		long timeStamp = System.currentTimeMillis();
		for (int i = 0; i < favoriteList.size(); i++) {

			String url = favoriteList.get(i).url;
			String title = favoriteList.get(i).title;
			int visits = favoriteList.get(i).visits;

			// Outside the list style, titles longer than 17 characters keep their first 16
			// characters plus "...": "Example Domain Homepage" becomes "Example Domain H...".
			if (title != null && title.length() > 17 && !"list".equals(settings.styleFavoriteList)) {
				title = title.substring(0, 16) + "...";
			}

			title = TextUtils.htmlEncode(title);
			String imageUrl = bh.getFaviconUrl(url);
			if ("thumbnail".equals(settings.styleFavoriteList)) {
				imageUrl = "file:///sdcard/xScope/cache/" + URLEncoder.encode(URLEncoder.encode(url)+".png")+"?t="+timeStamp;
			}
			// Each entry uses class names built from the style, for example "dial", "dial-alt",
			// "dial-image" and "dial-a", with "-alt" on odd positions.
			sb.append("<div class=\"" + settings.styleFavoriteList
					+ (i % 2 == 0 ? "" : "-alt") + "\">");
			sb.append("<div class=\"" + settings.styleFavoriteList
					+ "-image\">");
			// The bookmark URL and the image URL are HTML-escaped because they go into quoted
			// attributes.
			sb.append("<a class=\"" + settings.styleFavoriteList
					+ "-image\" href=\"" + TextUtils.htmlEncode(url) + "\">" + "<img class=\""
					+ settings.styleFavoriteList + "\" src=\"" + TextUtils.htmlEncode(imageUrl)
					+ "\" /></a>");
			sb.append("</div>");
			sb.append("<div class=\"" + settings.styleFavoriteList + "-a\">");
			sb.append("<a class=\"" + settings.styleFavoriteList
					+ "\" href=\"" + TextUtils.htmlEncode(url) +"\">" + title + "</a>"
					+ "");
			sb.append("</div>");
			sb.append("</div>");
		}
		
		return sb.toString();
	}

	/**
	 * Returns an empty string for a non-directory or an empty directory; when listFiles returns
	 * null, as for an unreadable directory, it returns a paragraph with the root label.
	 */
	public static String createFilesContent(File file) {
		MyBrowserSettings settings = MyBrowserSettings.getInstance(Helper.context);
		StringBuilder sb = new StringBuilder();

		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list == null) {
				sb.append("<p>" + Helper.context.getString(R.string.file_root) + "</p>");
			} else if (list.length > 0) {
				// Sorting follows settings.fileSort; a value other than the four handled ones
				// leaves the order returned by listFiles, which File does not specify.
				if ("name".equals(settings.fileSort)) {
					Arrays.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return ((File) o1).getName().compareToIgnoreCase(
									((File) o2).getName());
						}
					});
				} else if ("extension".equals(settings.fileSort)) {
					Arrays.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							// The extension is the text after the last dot only when that dot is
							// neither the first nor the last character, so ".bashrc" and "notes."
							// both have an empty extension.
							String fileName1 = ((File) o1).getName();
							String fileExt1 = "";
							if (fileName1.lastIndexOf('.') > 0
									&& fileName1.lastIndexOf('.') < fileName1
											.length() - 1) {
								fileExt1 = fileName1.substring(fileName1
										.lastIndexOf('.') + 1);
							}
							String fileName2 = ((File) o2).getName();
							String fileExt2 = "";
							if (fileName2.lastIndexOf('.') > 0
									&& fileName2.lastIndexOf('.') < fileName2
											.length() - 1) {
								fileExt2 = fileName2.substring(fileName2
										.lastIndexOf('.') + 1);
							}

							// Equal extensions (ignoring case, as "TXT" and "txt") fall back to
							// the full name; empty extensions sort before any other, so files
							// without one come first.
							if (fileExt1.equalsIgnoreCase(fileExt2)) {
								return fileName1
										.compareToIgnoreCase(fileName2);
							}

							return fileExt1.compareToIgnoreCase(fileExt2);
						}
					});
				} else if ("size".equals(settings.fileSort)) {
					Arrays.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							// Sizes are compared explicitly because subtracting two longs and
							// casting the result to int could overflow and flip the sign for very
							// large files.
							return ((File) o1).length() < ((File) o2).length() ? -1
									: ((File) o1).length() > ((File) o2)
											.length() ? 1 : 0;
						}
					});
				} else if ("time".equals(settings.fileSort)) {
					Arrays.sort(list, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							// Modification times are compared the same way, oldest first before
							// any descending reversal.
							return ((File) o1).lastModified() < ((File) o2)
									.lastModified() ? -1 : ((File) o1)
									.lastModified() > ((File) o2)
									.lastModified() ? 1 : 0;
						}
					});
				}

				sb.append("<table class=\"file\">");
				// The header links send the action names extension, name, time and size, the same
				// strings settings.fileSort is compared against.
				sb.append("<tr><th><a class=\"file-header\"  href=\""
						+ COMMAND + "extension\">" + Helper.context.getString(R.string.file_type)+ "</a></th>"
						+ " <th><a class=\"file-header\"  href=\""
						+ COMMAND + "name\">" + Helper.context.getString(R.string.file_name) + "</a></th>"
						+ " <th><a class=\"file-header\"  href=\""
						+ COMMAND + "time\">" + Helper.context.getString(R.string.file_modified) + "</a></th>"
						+ " <th><a class=\"file-header\"  href=\""
						+ COMMAND + "size\">" + Helper.context.getString(R.string.file_size) + "</a></th>"
						+ "</tr>");
				// alt starts true, so the first row written gets the "-alt" class and rows
				// alternate after that.
				boolean alt = true;

				// Descending order walks the sorted array from the end instead of sorting again.
				if (settings.fileSortDescending) {
					for (int i = list.length - 1; i >= 0; i--) {
						writeTableRow(sb, alt, list[i]);

						alt = alt ? false : true;
					}
				} else {
					for (int i = 0; i < list.length; i++) {
						writeTableRow(sb, alt, list[i]);

						alt = alt ? false : true;
					}
				}

				sb.append("</table>");
			}
		}

		return sb.toString();
	}

	/**
	 * Returns the icon cell markup for a listing row: an empty string for unknown types, otherwise
	 * an asset icon chosen from Helper.getFileType.
	 */
	private static String getImageLinkString(File f) {
		int type = Helper.getFileType(f);

		String imageFile = "";
		switch (type) {
		case Helper.TYPE_DIRECTORY:
			imageFile = "directory.png";
			break;
		case Helper.TYPE_UNKNOWN:
			return "";
		case Helper.TYPE_IMAGE:
			imageFile = "image.png";
			break;
		case Helper.TYPE_AUDIO:
			imageFile = "audio.png";
			break;
		case Helper.TYPE_VIDEO:
			imageFile = "video.png";
			break;
		case Helper.TYPE_PDF:
			imageFile = "pdf.png";
			break;
		case Helper.TYPE_WORD:
			imageFile = "word.png";
			break;
		case Helper.TYPE_EXCEL:
			imageFile = "excel.png";
			break;
		case Helper.TYPE_POWERPOINT:
			imageFile = "powerpoint.png";
			break;
		case Helper.TYPE_TEXT:
			imageFile = "text.png";
			break;
		case Helper.TYPE_ZIP:
			imageFile = "zip.png";
			break;
		case Helper.TYPE_HTML:
			imageFile = "html.png";
			break;
		}

		return (f.isFile() ? ("<a href=\"file://" + TextUtils.htmlEncode(f.getPath())
				+ "\"><img src=\"file:///android_asset/" + imageFile
				+ "\"/ alt=\"a\"></a>")
				: ("<a href=\"" + COMMAND_FILE_URL + CREATE_FILES
						+ "&params=" + URLEncoder.encode(f.getPath())
						+ "\"><img src=\"file:///android_asset/" + imageFile
						+ "\"/ alt=\"a\"></a>"));
	}


	/**
	 * Builds only the history entries, grouped under headings, with no page shell; like the
	 * bookmark builder it reads Helper.context so the background task can call it.
	 */
	public static String createHistoryContent() {
		MyBrowserSettings settings = MyBrowserSettings.getInstance(Helper.context);
		BookmarkHelper bh = BookmarkHelper.getInstance(Helper.context);
		StringBuilder sb = new StringBuilder();

		String historyStyle = settings.styleHistory;
		
		ArrayList<BookmarkHelper.bookmark> historyList;
		// "date" style and every other style pass different arguments to getSortedBookmarkList,
		// both with the same final flag.
		if(historyStyle.equals("date")){
			historyList = bh.getSortedBookmarkList(bh.getUnsortedHistoryList(), 6, true);
		}else{
			historyList = bh.getSortedBookmarkList(bh.getUnsortedHistoryList(), 7, true);
		}
		
		if (historyList.size() == 0) {
			sb.append("<p>" + Helper.context.getString(R.string.history_empty) + "</p>");
		}

		if (historyList.size() > 0) {
			// The first heading comes from the first entry; outside "date" style every heading is
			// the visits label, so the whole list falls into one group.
			String currentValue = getDateString(new Date(historyList.get(0).date));
			if(!historyStyle.equals("date")){
				currentValue = Helper.context.getString(R.string.visits);
			}
			
			String stared = "file:///android_asset/star_on.png";
			String notStared = "file:///android_asset/star_off.png";
			// The star image flips its own src immediately in the page, then navigates to
			// toggleBookmark with the entry id appended between this prefix and the closing
			// suffix.
			String toggleOnClickScriptPre = "onclick='this.src = (this.src.match(\"star_on.png\")"
							+ " == \"star_on.png\" ? \""
							+ notStared
							+ "\" : \""
							+ stared
							+ "\"); window.location =\""
							+ COMMAND
							+ "toggleBookmark&params=";
			String toggleOnClickScriptPost = "\";'";

			sb.append("<h3>" + currentValue + "</h3>");
			sb.append("    <table  width=\"100%\">");
			
			for (int i = 0; i < historyList.size(); i++) {
				BookmarkHelper.bookmark currentItem = historyList
						.get(i);
				String nextValue = getDateString(new Date(currentItem.date));
				if(!historyStyle.equals("date")){
					nextValue = Helper.context.getString(R.string.visits);
				}
				
				// A new heading closes the current table and opens another whenever the label
				// changes between consecutive entries, so equal labels are grouped only when they
				// are adjacent in the sorted list.
				if (!currentValue.equals(nextValue)) {
					sb.append("	</table>");
					sb.append("<h3>" + nextValue + "</h3>");
					sb.append("    <table  width=\"100%\">");
					currentValue = nextValue;
				}

				String url = currentItem.url;
				String title = currentItem.title;
				// title must be non-null here; titles over 60 characters are cut by
				// Helper.getShorterText to 60 and get "..." appended.
				if (title.length() > 60) {
					title = Helper.getShorterText(title, 60) + "...";
				}
				title = TextUtils.htmlEncode(title);
				// In "date" style the middle cell shows the visit time as HH:mm, otherwise the
				// visit count.
				SimpleDateFormat output = new SimpleDateFormat("HH:mm");
				String time = output.format(new Date(currentItem.date));
				if(!historyStyle.equals("date")){
					time = currentItem.visits + "";				
				}
				String star = "<img src=\""
						+ (currentItem.getStared() ? stared : notStared)
						+ "\" " + toggleOnClickScriptPre + currentItem.id
						+ toggleOnClickScriptPost + " />";

				// Odd rows get the "history-alt" class, even rows "history".
				sb.append("	        <tr class=\"history"
						+ (i % 2 == 0 ? "" : "-alt") + "\">");
				sb.append("	            <td class=\"history-star\">");
				sb.append(star);
				sb.append("	            </td>");
				sb.append("	            <td class=\"history-time\">");
				sb.append("	                " + time);
				sb.append("	            </td>");
				sb.append("	            <td class=\"history-a\">");
				sb.append("	                <a class=\"history\" href=\"" + TextUtils.htmlEncode(url)
						+ "\">" + title + "</a>");
				sb.append("	            </td>");
				sb.append("	        </tr>");
			}

			sb.append("	</table>");
		}

		return sb.toString();
	}

	/**
	 * Builds list markup off the UI thread: doInBackground calls the builder chosen by command and
	 * onPostExecute passes the command and the result to
	 * C.getInstance(Helper.context).updateContent on the UI thread.
	 */
	private static class AsynContentTask extends AsyncTask<String, Void, Void> {

		/**
		 * content is written in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background write visible to the UI thread.
		 */
		private int command;
		/**
		 * Only CREATE_FILES reads param, casting it to File; both calls in this class pass null
		 * together with CREATE_HISTORY or CREATE_FAVORITES.
		 */
		private Object param;
		private String content;

		public AsynContentTask(int command, Object param) {
			this.command = command;
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			// Any other command leaves content null, and null is what onPostExecute then passes
			// on.
			switch (command) {
			case CommandHelper.CREATE_FILES:
				content = createFilesContent((File) param);
				break;
			case CommandHelper.CREATE_HISTORY:
				content = createHistoryContent();
				break;
			case CommandHelper.CREATE_FAVORITES:
				content = createBookmarksContent();
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			C.getInstance(Helper.context).updateContent(command, content);
		}
	}

	/**
	 * Returns a table of downloads with the newest item first, by iterating the list backwards;
	 * striping starts with a grey row. Any exception stops the loop silently and the rows written
	 * so far are returned in a closed table.
	 */
	public static String updateDownloadContent(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table width=\"100%\">");
		try {
			DownloadHelper.getInstance(Helper.context);
			ArrayList<DownloadHelper.DownloadItem> downloadItems = DownloadHelper.downloadItems;

			boolean alt = true;
			for (int i = downloadItems.size() - 1; i >= 0; i--) {
				DownloadHelper.DownloadItem di = downloadItems.get(i);
				sb.append("<tr " + (alt ? "style=\"background-color: #EEEEEE\""
						: "") + ">");
				// Status strings are matched exactly; finished and failed items link the file
				// through the file action and leave the progress and cancel cells empty.
				if (di.status.equals("Finished!") || di.status.equals("Error!")) {
					sb.append("<td><a href=\"xScope://command?args=file&params="
							+ TextUtils.htmlEncode(di.file.getAbsolutePath())
							+ "\">"
							+ TextUtils.htmlEncode(di.file.getName())
							+ "</a></td>");
					sb.append("<td>" + Helper.getFileSizeString(di.fileSize)
							+ "</td>");
					sb.append("<td>" + di.status + "</td>");
					sb.append("<td></td>");
					sb.append("<td></td>");
				} else {
					// Items still in progress show their name without a link, then size, status
					// and progress percentage.
					sb.append("<td>" + TextUtils.htmlEncode(di.file.getName()) + "</td>");
					sb.append("<td>" + Helper.getFileSizeString(di.fileSize)
							+ "</td>");
					sb.append("<td>" + di.status + "</td>");
					sb.append("<td>" + di.progress + "%</td>");
					// Only items whose status is exactly "Downloading..." get a cancel link, and
					// it carries the item's index in downloadItems, so it names the right item
					// only while the list keeps that order.
					if (di.status.equals("Downloading...")) {
						sb.append("<td><a href=\"" + COMMAND
								+ "cancelDownload&params=" + i
								+ "\"  style=\"color:Red; text-decoration:none\">"
								+ context.getString(R.string.cancel) + "</a></td>");
					} else {
						sb.append("<td></td>");
					}
				}
				sb.append("</tr>");
			}
		} catch (Exception e) {
		}
		sb.append("</table>");

		return sb.toString();
	}
}
