/*
 * Builds one of the app's local HTML pages from a page id and a parameter string, then writes the
 * result to index.html in the app's private files. Command URLs come in through handleUrl, which
 * splits them with parseCommandId and parseParams. openPage then picks a title, and renderPage
 * cuts that page's section out of the cached template, fills its $-placeholders from
 * BrowserSettings and BookmarkManager, and repeats any item block once per bookmark, history entry
 * or file. The template is read from an asset only while BrowserSettings.pageTemplate is null and
 * is reused after that. Links in the output either rebuild command URLs with buildCommandUrl or
 * call xScope.processCommand from script, while postCommand and sendCommand hand a MenuCommandTask
 * to the activity's UI thread.
 */
package app.mRelease;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Builds the local pages (bookmarks 7, history 3, files 5, import/export 10, settings 8) from one
 * HTML template and writes the result to index.html in the app's private files. Links on these
 * pages are either command URLs of the form index.html?args=<id>&params=<value> or javascript
 * calls to xScope.processCommand with a numeric id.
 */
public class StartPageBuilder {

    /**
     * Concatenates the fixed page path, "?args=", the id, "&params=" and the parameters exactly as
     * given, so callers must URL-encode paths first, as fillFileItem and the files branch do.
     * Example: id 5 with params "%2Fsdcard" gives ".../files/index.html?args=5&params=%2Fsdcard",
     * which parseCommandId reads back as 5 and parseParams as "%2Fsdcard". The prefix matches the
     * one isLocalPageUrl tests for.
     */
    public static String buildCommandUrl(int commandId, String commandParams) {
        String urlBase = "file:///data/data/sui.mRelease/files/index.html";
        String cmd = "?args=";
        String operation = String.valueOf(commandId);
        String parameter = "&params=";
        String query = operation + parameter + commandParams;
        return urlBase + cmd + query;
    }

    /**
     * Shortcut for postCommand with an empty parameter string, so the command reaches a
     * MenuCommandTask on the activity's UI thread rather than opening a page directly.
     */
    public static void sendCommand(int id) {
        postCommand(id, "");
    }

    /**
     * Maps a page id to its title and hands both to renderPage. Ids other than 7, 3, 8, 5 and 10
     * match no case and only reach the log line, so nothing is written for them. For the files
     * page (5), params is a URL-encoded path: the title becomes that file's name when the path
     * exists and stays the generic files label otherwise. The raw params are passed on unchanged,
     * and renderPage decodes them again itself.
     */
    public static void openPage(Context context, int id, String params) {
        switch (id) {
            case 7:

                renderPage(context, context.getString(R.string.bookmarks), id,
                        params);

                break;

            case 3:

                renderPage(context, context.getString(R.string.history), id,
                        params);

                break;

            case 8:

                renderPage(context, context.getString(R.string.menu_setting),
                        id, params);

                break;

            case 5:

                // URLDecoder.decode without a charset uses the platform default encoding and turns
                // '+' back into a space. A malformed escape such as a lone '%' makes it throw
                // IllegalArgumentException. An empty params string gives an empty path, which does
                // not exist, so the generic title is kept.
                File file0 = new File(URLDecoder.decode(params));

                String title = context.getString(R.string.menu_file);

                // A root path such as "/" exists but has an empty name, so the title becomes an
                // empty string in that case.
                if (file0.exists()) {

                    title = file0.getName();
                }

                renderPage(context, title, id, params);

                break;

            case 10:

                renderPage(context,
                        context.getString(R.string.edit_bookmarks), id, params);

                break;

        }

        // Logged for every id, including ids that matched no case above.
        BrowserUtils.log("processed:" + String.valueOf(id) + ", " + params);

    }


    /**
     * Picks an icon image from the app's asset folder by the type code that
     * BrowserUtils.getFileType returns. Most codes append an image name to the asset prefix. Code
     * 1 clears the URL to an empty string, so that file's item gets an empty image source. A code
     * that is not listed falls to default and returns only the asset folder prefix with no file
     * name.
     */
    private static String fileIconUrl(File file) {

        String url = "file:///android_asset/";

        int fileType = BrowserUtils.getFileType(file);

        switch (fileType) {

            case 0:
                url += "directory.png";
                break;

            // Assigns instead of appending, so this type yields "" rather than a folder URL.
            case 1:
                url = "";
                break;

            case 3:
                url += "audio.png";
                break;

            case 12:
                url += "apk.png";
                break;

            case 11:
                url += "html.png";
                break;

            case 2:
                url += "image.png";
                break;

            case 4:
                url += "video.png";
                break;

            case 6:
                url += "word.png";
                break;

            case 7:
                url += "excel.png";
                break;

            case 8:
                url += "powerpoint.png";
                break;

            case 9:
                url += "text.png";
                break;

            case 5:
                url += "pdf.png";
                break;

            case 10:
                url += "zip.png";
                break;


            // Unlisted codes leave url as the bare asset prefix.
            default:

                break;
        }


        return url;
    }

    /**
     * Fills one copy of the files-page item template for a single entry: icon URL, display name, a
     * command URL that reopens the files page at that entry's path, modified date and size. Each
     * String.replace swaps every occurrence of its placeholder, so a placeholder may appear
     * several times in the item. Names are HTML-escaped before insertion, while the command URL
     * goes in as built. renderPage calls this once per directory entry in the chosen sort order.
     */
    static String fillFileItem(String template, File file) {

        boolean isDirectory = file.isDirectory();

        String item = new String(template);

        // None of the $file_ placeholders is a prefix of another, so the order of these
        // replacements does not matter.
        item = item.replace("$file_type_image_url", fileIconUrl(file));

        // Only regular files can be shortened; directories and other entries always show their
        // full name.
        if (file.isFile()) {

            String displayName = file.getName();

            // Names over 40 characters are shortened only when the last dot sits past index 38,
            // which keeps the extension visible: the first 36 characters, then "..", then the
            // extension with its dot. Example: a 50-character name with its dot at index 46 keeps
            // characters 0 to 35, adds "..", then ".ext", giving 36 + 2 + 4 = 42 characters. A
            // long name with no dot, or with its dot at index 38 or earlier, is kept whole.
            if (displayName.length() > 40) {

                int dotIndex = displayName.lastIndexOf('.');

                if (dotIndex > 0 && dotIndex > 38) {

                    String ext = displayName.substring(dotIndex);

                    displayName = displayName.substring(0, 36) + "..";

                    displayName += ext;

                }
            }

            // Escaping happens after shortening, so the 40-character test counts raw characters,
            // not entities such as &amp;.
            item = item.replace("$file_name", TextUtils.htmlEncode(displayName));

        } else {

            item = item.replace("$file_name", TextUtils.htmlEncode(file.getName()));

        }

        // The full path is URL-encoded so that slashes, spaces and '&' survive inside the params
        // part. openPage and the files branch decode it again. Example: "/sdcard/My Docs" becomes
        // "%2Fsdcard%2FMy+Docs".
        String command = buildCommandUrl(5,
                URLEncoder.encode(file.getPath()));

        item = item.replace("$file_url", command);

        // File.lastModified returns 0 when the time is unknown or the file is missing, and that
        // case shows as "n/a".
        String date = "n/a";

        if (file.lastModified() > 0) {

            Date time = new Date(file.lastModified());

            // A new formatter is built for each item. It uses the default locale and time zone, so
            // the same file can show a different day on another device setting.
            date = new SimpleDateFormat("MM/dd/yyyy").format(time);
        }

        item = item.replace("$file_modified", date);

        // File.length gives 0 for a missing file and an unspecified value for a directory.
        // BrowserUtils.formatSize turns the byte count into the displayed text.
        item = item.replace("$file_size",
                BrowserUtils.formatSize(file.length()));
        return item;

    }


    /**
     * Gives the history section heading for a visit time: the localized "today" string when
     * BrowserUtils.isSameDay matches the current date, otherwise a short month and day such as
     * "Mar 05" in the default locale. The text has no year, so visits on the same month and day of
     * different years get equal headings. The history loop compares these strings to decide when a
     * new heading starts.
     */
    private static String formatDay(Date d) {

        if (BrowserUtils.isSameDay(d, new Date())) {

            return BrowserSettings.activity.getString(R.string.today);

        }

        return new SimpleDateFormat("MMM dd").format(d);

    }

    /**
     * Cuts the whole template into three strings held in a TextTriple. title holds everything
     * before the bookmarks start marker, and url holds everything from the settings end marker
     * onward. summary holds only the section matching id, from its start marker up to but not
     * including its end marker. renderPage uses the three as head, body and tail, and every
     * section between head and tail that is not chosen is left out of the page. summary is not set
     * for an id without a section.
     */
    private static TextTriple splitTemplate(StringBuffer source, int id) {

        TextTriple split = new TextTriple();

        // Start markers are searched from the beginning of the template, and each end search
        // begins at its own section's start. A missing marker gives -1. A negative start passed to
        // indexOf counts as 0, but a -1 reaching substring throws.
        int start_1 = source.indexOf("<!--bookmarks start-->");

        int start_2 = source.indexOf("<!--edit_bookmarks start-->");

        int start_3 = source.indexOf("<!--history start-->");

        int start_4 = source.indexOf("<!--files start-->");

        int start_5 = source.indexOf("<!--settings start-->");

        int end_1 = source.indexOf("<!--bookmarks end-->", start_1);

        int end_2 = source.indexOf("<!--edit_bookmarks end-->", start_2);

        int end_3 = source.indexOf("<!--history end-->", start_3);

        int end_4 = source.indexOf("<!--files end-->", start_4);

        int end_5 = source.indexOf("<!--settings end-->", start_5);

        // Head text: the bookmarks section must be the first section in the template, because
        // everything before it becomes the page head.
        split.title = source.substring(0, start_1);

        // Tail text starts at the settings end marker, so that marker itself lands in the output
        // and the settings section must come last. Both the bookmarks start and the settings end
        // are needed for every id.
        split.url = source.substring(end_5);

        // Only one of these tests can match, because each compares id with a different constant.
        if (7 == id) {

            split.summary = source.substring(start_1, end_1);

        }

        if (5 == id) {

            split.summary = source.substring(start_4, end_4);

        }

        if (10 == id) {

            split.summary = source.substring(start_2, end_2);
        }

        if (3 == id) {

            split.summary = source.substring(start_3, end_3);
        }

        if (8 == id) {

            split.summary = source.substring(start_5, end_5);
        }

        return split;

    }

    /**
     * Builds the complete page in strBuf as head, filled section and tail, then overwrites
     * index.html. Each branch fills placeholders in triple.summary with String.replace, which
     * swaps every occurrence, so a placeholder that is a prefix of another must be replaced after
     * the longer one. List pages cut the text between the item repeater markers, repeat it once
     * per row and splice the rows back in its place. Strings come from both context and
     * BrowserSettings.activity, so that field must be set before any page renders.
     */
    private static void renderPage(Context context, String title, int id,
                                   String params) {

        // The dark or light asset is chosen by darkenEnabled only at the first read; later calls
        // reuse the cached text whatever darkenEnabled is then.
        if (null == BrowserSettings.pageTemplate) {

            BrowserSettings.pageTemplate = BrowserUtils
                    .readAssetText(BrowserSettings.darkenEnabled ? "template_dark.html"
                            : "template.html");

        }

        BookmarkManager mgr = BookmarkManager.getInstance(context);

        // A fresh StringBuffer copy is split, and every replacement below produces new strings, so
        // the cached template text stays as it was for the next render.
        TextTriple triple = splitTemplate(
                new StringBuffer(BrowserSettings.pageTemplate), id);

        StringBuilder strBuf = new StringBuilder();

        // The page title is HTML-escaped before it fills $title in the head, so a file name
        // containing '<' or '&' cannot break the markup.
        strBuf.append(triple.title.replace("$title", TextUtils.htmlEncode(title)));

        // start and end are reused by every list branch as the bounds of the item template inside
        // triple.summary: start just past the start marker, end at the end marker.
        int start = 0;

        int end = 0;

        // former is a scratch string reused for unrelated values: script snippets, the "selected"
        // flag and, in history, the last heading written.
        String former = "";

        // Favorites
        if (7 == id) {

            // The top block is hidden while the control bar is shown and shown while it is hidden.
            triple.summary = triple.summary.replace("$master_display", (BrowserSettings.showControlBar ? "none" : "block"));

            // search
            String url = "javascript:xScope.processCommand(104); return true;";

            // Each toolbar link is a script call with a fixed command id. Each _url placeholder is
            // replaced before its bare label because the label, such as "$search", is a prefix of
            // it; the other order would turn "$search_url" into the label text followed by "_url".
            triple.summary = triple.summary.replace("$search_url", url);
            triple.summary = triple.summary.replace("$search", BrowserSettings.activity.getString(R.string.action_search));

            // history
            url = "javascript:xScope.processCommand(118); return true;";

            triple.summary = triple.summary.replace("$history_url", url);
            triple.summary = triple.summary.replace("$history", BrowserSettings.activity.getString(R.string.menu_history));

            // edit
            url = "javascript:xScope.processCommand(105); return true;";

            triple.summary = triple.summary.replace("$edit_url", url);
            triple.summary = triple.summary.replace("$edit", BrowserSettings.activity.getString(R.string.favorite_edit));

            // toggle
            url = "javascript:xScope.processCommand(144); return true;";

            triple.summary = triple.summary.replace("$toggle_url", url);
            triple.summary = triple.summary.replace("$toggle", context.getString(R.string.menu_toggle));

            // files
            url = "javascript:xScope.processCommand(143); return true;";

            triple.summary = triple.summary.replace("$files_url", url);
            triple.summary = triple.summary.replace("$files", context.getString(R.string.menu_files));

            // overflow
            url = "javascript:xScope.processCommand(123); return true;";

            triple.summary = triple.summary.replace("$overflow_url", url);
            // The overflow label is a literal ellipsis rather than a string resource.
            triple.summary = triple.summary.replace("$overflow", "...");

            // help
            triple.summary = triple.summary.replace("$help_url", "file:///android_asset/help.html");
            // Unlike the other toolbar links, help opens a static asset page rather than a
            // command.
            triple.summary = triple.summary.replace("$help", BrowserSettings.activity.getString(R.string.help));

            // image style
            former = "this.src = (this.src.match('" + "list_selected.png"
                    + "') == '"
                    + "list_selected.png"
                    + "' ? '"
                    + "file:///android_asset/thumbnail_selected.png"
                    + "' : '"
                    + "file:///android_asset/list_selected.png"
                    + "'); xScope.processCommand("
                    + 229 + ")";


            // The click script swaps the style icon in the page itself between the list and
            // thumbnail images, then calls command 229, so the icon changes before the page is
            // rebuilt. The match test checks whether the current source contains the list image
            // name.
            triple.summary = triple.summary.replace("$bookmarks_style_onclick",
                    former);

            // The initial icon shows the list image only when styleFavoriteList is exactly "list";
            // any other value, including null, shows the thumbnail image.
            String imageUrl = "file:///android_asset/thumbnail_selected.png";

            if ("list".equals(BrowserSettings.styleFavoriteList)) {

                imageUrl = "file:///android_asset/list_selected.png";
            }

            triple.summary = triple.summary.replace("$bookmarks_style_src", imageUrl);

            // sort by
            former = "javascript:xScope.processCommand(this.options[this.selectedIndex].value);  return true;";

            // The select's onchange passes the chosen option's value straight to processCommand as
            // the command id, so the option values set below are the ids that run: 103 for
            // created, 101 for title and 102 for visits.
            triple.summary = triple.summary.replace("$sort_by_onchange", former);

            // The _value and _selected forms are replaced before the bare labels, and the bare
            // "$sort_by" comes last, because "$sort_by" is a prefix of every other sort
            // placeholder. Replacing it first would leave text like "<label>_created_value" in the
            // page.
            triple.summary = triple.summary.replace("$sort_by_created_value", "103");

            triple.summary = triple.summary.replace("$sort_by_title_value", "101");

            triple.summary = triple.summary.replace("$sort_by_visits_value", "102");

            // former is cleared before each test, so only the option that matches sortFavoriteList
            // gets "selected". With no match, none is marked and the browser shows the first
            // option.
            former = "";

            if ("created".equals(BrowserSettings.sortFavoriteList)) {

                former = "selected";
            }

            triple.summary = triple.summary.replace("$sort_by_created_selected", former);

            former = "";

            if ("title".equals(BrowserSettings.sortFavoriteList)) {

                former = "selected";
            }

            triple.summary = triple.summary.replace("$sort_by_title_selected", former);

            former = "";

            if ("visits".equals(BrowserSettings.sortFavoriteList)) {

                former = "selected";
            }

            triple.summary = triple.summary.replace("$sort_by_visits_selected", former);


            triple.summary = triple.summary.replace("$sort_by_created", BrowserSettings.activity.getString(R.string.created));

            triple.summary = triple.summary.replace("$sort_by_title", BrowserSettings.activity.getString(R.string.title));

            triple.summary = triple.summary.replace("$sort_by_visits", BrowserSettings.activity.getString(R.string.visits));

            triple.summary = triple.summary.replace("$sort_by", BrowserSettings.activity.getString(R.string.sort_by));



            // The text between the markers is the item template, and both markers stay in the
            // output around the generated rows. If the end marker is missing, end is -1 and
            // substring throws.
            start = triple.summary.indexOf("<!--item repeater start-->")
                    + "<!--item repeater start-->".length();

            end = triple.summary.indexOf("<!--item repeater end-->");

            String itemTemplate = triple.summary.substring(start, end);

            StringBuilder bookmarkBuf = new StringBuilder();

            ArrayList<Bookmark> bookmarkList = new ArrayList<Bookmark>();

            // The rows come from BookmarkManager's cached list with a sort key and a flag: 7 with
            // true for "visits", 1 with false for "title", and 5 with true for any other value,
            // including "created" and null.
            if ("visits".equals(BrowserSettings.sortFavoriteList)) {

                bookmarkList = mgr.getCachedList(7, true);
            }

            else if ("title".equals(BrowserSettings.sortFavoriteList)) {

                bookmarkList = mgr.getCachedList(1, false);
            }

            else {

                bookmarkList = mgr.getCachedList(5, true);
            }

            // The footer is shown only when at least one bookmark exists.
            String display = "none";

            if (bookmarkList.size() > 0) {

                display = "block";

            }

            triple.summary = triple.summary.replace("$footer_display", display);


            if (bookmarkList.size() > 0) {

                for (int i = 0; i < bookmarkList.size(); i++) {

                    String bookmarkUrl = bookmarkList.get(i).url;

                    String bTitle = bookmarkList.get(i).title;

                    // Only non-null titles are shortened. In thumbnail style, titles over 17
                    // characters keep their first 16 plus "...", so a 20-character title becomes
                    // 19 characters. List style keeps the full title.
                    if (bTitle != null) {

                        if (bTitle.length() > 17
                                && !("list".equals(BrowserSettings.styleFavoriteList))) {

                            bTitle = bTitle.substring(0, 16) + "...";
                        }
                    }

                    String title1 = TextUtils.htmlEncode(bTitle);

                    // encode twice

                    String thumbUrl = "file:///sdcard/xScope/cache/"
                            + URLEncoder.encode(URLEncoder.encode(bookmarkUrl)
                            + ".png") + "?t="
                            + System.currentTimeMillis();

                    // The thumbnail URL above names a cache image after the bookmark URL encoded,
                    // plus ".png", with that whole string encoded again. For example, "a b"
                    // becomes "a+b", then "a+b.png", then "a%2Bb.png". The "?t=" time makes every
                    // render ask for the image afresh.
                    String item = new String(itemTemplate);

                    item = item.replace("$bookmark_title", title1);
                    // Each item template holds both a list row and a thumbnail tile, and
                    // styleFavoriteList decides which one is shown: "list" shows the row, anything
                    // else the tile.
                    item = item.replace("$bookmark_list_display",
                            "list".equals(BrowserSettings.styleFavoriteList) ? "block"
                                    : "none");
                    item = item
                            .replace(
                                    "$bookmark_thumbnail_display",
                                    "list".equals(BrowserSettings.styleFavoriteList) ? "none"
                                            : "inline-block");
                    // The bookmark URL is HTML-escaped for use inside an attribute; the thumbnail
                    // URL is already URL-encoded and goes in as is.
                    item = item.replace("$bookmark_url", TextUtils.htmlEncode(bookmarkUrl));
                    item = item.replace("$bookmark_thumbnail_url", thumbUrl);

                    bookmarkBuf.append(item);

                }

            }

            else {

                // With no bookmarks, the item block is replaced by a hint and two buttons, and the
                // import/export button is appended before the popular-sites one. The item template
                // is not used in this case.
                String emptyHint = "<p>" + context.getString(R.string.no_bookmark) + "</p>";

                String importTop = "<p><a href=\"javascript:xScope.processCommand(10800);\"  class=\"button\">"
                        + BrowserSettings.activity.getString(R.string.favorite_edit_seed_popular)
                        + "</a></p>";

                String importFromMenu = "<p><a href=\"javascript:xScope.processCommand(105);\"  class=\"button\">"
                        + BrowserSettings.activity.getString(R.string.bookmarks_import_export)
                        + "</a></p>";

                bookmarkBuf.append(emptyHint);
                bookmarkBuf.append(importFromMenu);
                bookmarkBuf.append(importTop);
            }

            // Splice: section text up to the item template, then the generated rows, then
            // everything from the end marker on, and finally the tail.
            strBuf.append(triple.summary.substring(0, start));
            strBuf.append(bookmarkBuf);
            strBuf.append(triple.summary.substring(end));
            strBuf.append(triple.url);

        }

        // recent
        else if (3 == id) {


            // clear
            String url = "javascript:xScope.processCommand(115);  return true;";

            // The history placeholders follow the same order rule: each _url, _value or _selected
            // form comes before the label that is its prefix, and "$sort_by" comes last.
            triple.summary = triple.summary.replace("$clear_url", url);

            triple.summary = triple.summary.replace("$clear", BrowserSettings.activity.getString(R.string.clear));

            // sort by
            former = "javascript:xScope.processCommand(114); return true;";

            // This select calls command 114 with no argument, so the chosen option's value, 103 or
            // 102, is not sent with it.
            triple.summary = triple.summary.replace("$sort_by_onchange", former);

            triple.summary = triple.summary.replace("$sort_by_created_value", "103");

            triple.summary = triple.summary.replace("$sort_by_visits_value", "102");

            former = "";

            // styleHistory "date" marks the created option and "visits" marks the visits option;
            // any other value marks neither.
            if ("date".equals(BrowserSettings.styleHistory)) {

                former = "selected";
            }

            triple.summary = triple.summary.replace("$sort_by_created_selected", former);

            former = "";

            if ("visits".equals(BrowserSettings.styleHistory)) {

                former = "selected";
            }

            triple.summary = triple.summary.replace("$sort_by_visits_selected", former);

            triple.summary = triple.summary.replace("$sort_by_created", BrowserSettings.activity.getString(R.string.created));

            triple.summary = triple.summary.replace("$sort_by_visits", BrowserSettings.activity.getString(R.string.visits));

            triple.summary = triple.summary.replace("$sort_by", BrowserSettings.activity.getString(R.string.sort_by));




            // Same marker handling as on the bookmarks page; the item template is taken only when
            // the list is not empty.
            start = triple.summary.indexOf("<!--item repeater start-->")
                    + "<!--item repeater start-->".length();

            end = triple.summary.indexOf("<!--item repeater end-->");

            StringBuilder bookmarkBuf = new StringBuilder();

            String prefix = "";

            ArrayList<Bookmark> bookmarkList = null;

            // equals is called on styleHistory itself, so it must not be null here. "date" sorts
            // the recent list with key 6, and any other value with key 7, both with the flag true.
            if (BrowserSettings.styleHistory.equals("date")) {

                bookmarkList = mgr.sortList(mgr.getRecentList(), 6, true);

            } else {

                bookmarkList = mgr.sortList(mgr.getRecentList(), 7, true);

            }

            // An empty history writes a hint where the rows would go, and the surrounding section
            // text stays.
            if (bookmarkList.size() == 0) {

                String hint = "<p>" + BrowserSettings.activity.getString(R.string.history_empty) + "</p>";

                bookmarkBuf.append(hint);

            } else {

                // Every row gets a copy of this template. The HH:mm formatter is created once for
                // the whole loop and uses the default time zone.
                String itemTemplate = triple.summary.substring(start, end);

                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

                // current section header
                former = "";

                // former holds the last heading written, so a heading is emitted only when a row's
                // heading differs from the previous row's. Equal headings must therefore be
                // adjacent, which the sort key chosen above is relied on to give.
                for (int i = 0; i < bookmarkList.size(); i++) {

                    Bookmark b = bookmarkList.get(i);

                    boolean sectionDivider = false;

                    // In visits mode every row has the same heading, the visits label, so only the
                    // first row gets a heading block, and each row shows its visit count as its
                    // prefix.
                    if (!BrowserSettings.styleHistory.equals("date")) {

                        String sectionTitle = BrowserSettings.activity.getString(R.string.visits);

                        prefix = "" + b.visits;

                        if (!former.equals(sectionTitle)) {

                            former = sectionTitle;

                            bookmarkBuf.append("<div class=\"section\">");

                            bookmarkBuf.append(sectionTitle);

                            bookmarkBuf.append("</div>");

                            bookmarkBuf.append("<hr/>");

                            sectionDivider = true;
                        }

                    } else {

                        // In date mode the heading is "today" or the month and day of the last
                        // visit, and each row shows its HH:mm time. Example: three visits today
                        // followed by two from an earlier day give a today heading, three rows, a
                        // date heading, then two rows.
                        String sectionTitle = formatDay(new Date(b.lastVisited));

                        // Both paths set the same time prefix; only a new heading also writes the
                        // section block and rule first.
                        if (former.equals(sectionTitle)) {

                            prefix = sdfTime.format(new Date(b.lastVisited));
                        }

                        else {

                            former = sectionTitle;

                            bookmarkBuf.append("<div class=\"section\">");

                            bookmarkBuf.append(sectionTitle);

                            bookmarkBuf.append("</div>");

                            bookmarkBuf.append("<hr/>");

                            sectionDivider = true;

                            prefix = sdfTime.format(new Date(b.lastVisited));
                        }

                    }

                    String bookmarkUrl = b.url;

                    String bTitle = b.title;

                    // b.title must not be null, since length is called on it. Titles over 160
                    // characters go through BrowserUtils.truncate and get "..." appended.
                    if (bTitle.length() > 160) {

                        bTitle = BrowserUtils.truncate(bTitle, 160) + "...";
                    }

                    String title1 = TextUtils.htmlEncode(bTitle);

                    String item = new String(itemTemplate);

                    // Right after a heading, every $divider_display becomes "none", so the next
                    // replace finds nothing. Other rows get "block". The heading markup already
                    // ends with an hr rule.
                    if (sectionDivider) {

                        item = item.replace("$divider_display", "none");
                    }

                    item = item.replace("$divider_display", "block");

                    item = item.replace("$bookmark_url", TextUtils.htmlEncode(bookmarkUrl));
                    item = item.replace("$visits_or_time", prefix);
                    item = item.replace("$bookmark_title", title1);

                    // The star's click script swaps its own image between on and off in the page,
                    // then calls command 117 with the entry's position as the second argument, so
                    // the star updates at once.
                    String js = "this.src = (this.src.match('star_on.png') == 'star_on.png' ? 'file:///android_asset/star_off.png'"
                            + " : 'file:///android_asset/star_on.png'); xScope.processCommand("
                            + 117 + ","
                            + b.position + ")";

                    // The star starts on when the entry is a bookmark and off otherwise.
                    String img = "file:///android_asset/star_on.png";

                    if (!b.isBookmark()) {

                        img = "file:///android_asset/star_off.png";

                    }

                    item = item.replace("$star_onclick", js);
                    item = item.replace("$star_src", img);

                    // img is reused for a display value: the star is shown only for URLs starting
                    // with "file" or "http", which also covers https, and is hidden for other
                    // schemes and for a null URL.
                    img = "none";

                    if (null != bookmarkUrl
                            && (bookmarkUrl.startsWith("file")
                            || bookmarkUrl.startsWith("http"))) {

                        img = "block";
                    }

                    item = item.replace("$star_visible", img);

                    bookmarkBuf.append(item);

                }

            }

            strBuf.append(triple.summary.substring(0, start));
            strBuf.append(bookmarkBuf);
            strBuf.append(triple.summary.substring(end));
            strBuf.append(triple.url);

        }

        // files
        else if (5 == id) {

            // params is the URL-encoded path from a command URL. Decoding it here undoes the
            // encoding done in fillFileItem and in the breadcrumb links below.
            File dir = new File(URLDecoder.decode(params));

            if (null != dir) {

                // lastDirectory keeps the directory being shown, or "/" when the path is a file or
                // does not exist.
                if (dir.isDirectory()) {

                    BrowserSettings.lastDirectory = dir.getPath();

                } else {
                    BrowserSettings.lastDirectory = "/";
                }

                if (dir.exists()) {

                    // An empty name means a root path, which is shown with the file_root label.
                    String sName = dir.getName();

                    String sPath = dir.getPath();

                    if (sName.length() == 0) {

                        sName = context.getString(R.string.file_root);
                    }

                    String link = buildCommandUrl(5,
                            URLEncoder.encode(sPath));

                    String htmlPath = "<a href=\"" + link + "\">" + TextUtils.htmlEncode(sName) + "</a>";

                    // The breadcrumb starts with the current entry and prepends one link per
                    // parent up to the root, joined by a single backslash between spaces. Example:
                    // "/sdcard/Download" gives root \ sdcard \ Download, where the root link uses
                    // the file_root label because its name is empty.
                    for (File parent = dir.getParentFile(); parent != null; parent = parent.getParentFile()) {

                        sName = parent.getName();

                        sPath = parent.getPath();

                        // Both branches build the same link; only the root gets the file_root
                        // label in place of its empty name.
                        if (sName.length() == 0) {

                            sName = context.getString(R.string.file_root);

                            link = buildCommandUrl(5,
                                    URLEncoder.encode(sPath));

                            htmlPath = "<a href=\"" + link + "\">" + TextUtils.htmlEncode(sName)
                                    + "</a>" + " \\ " + htmlPath;

                        } else {

                            link = buildCommandUrl(5,
                                    URLEncoder.encode(sPath));

                            htmlPath = "<a href=\"" + link + "\">" + TextUtils.htmlEncode(sName)
                                    + "</a>" + " \\ " + htmlPath;

                        }
                    }

                    // $path_html is the only breadcrumb placeholder. The sort links below each
                    // call a fixed command id, and each _onclick placeholder is replaced before
                    // its bare label, which is its prefix.
                    triple.summary = triple.summary.replace("$path_html",
                            htmlPath);

                    String js = "javascript:xScope.processCommand(119); return true;";

                    triple.summary = triple.summary.replace("$sort_by_type_onclick", js);

                    String label = BrowserSettings.activity.getString(R.string.file_type);

                    triple.summary = triple.summary.replace("$sort_by_type", label);

                    js = "javascript:xScope.processCommand(120); return true;";

                    triple.summary = triple.summary.replace("$sort_by_name_onclick", js);

                    label = BrowserSettings.activity.getString(R.string.file_name);

                    triple.summary = triple.summary.replace("$sort_by_name", label);

                    js = "javascript:xScope.processCommand(121); return true;";

                    triple.summary = triple.summary.replace("$sort_by_modified_onclick", js);

                    label = BrowserSettings.activity.getString(R.string.file_modified);

                    triple.summary = triple.summary.replace("$sort_by_modified", label);

                    js = "javascript:xScope.processCommand(122); return true;";

                    triple.summary = triple.summary.replace("$sort_by_size_onclick", js);

                    label = BrowserSettings.activity.getString(R.string.file_size);

                    triple.summary = triple.summary.replace("$sort_by_size", label);

                    String hint  = BrowserSettings.activity.getString(R.string.file_hint);

                    triple.summary = triple.summary.replace("$file_hint", hint);

                    // The start marker is found after all header placeholders are filled, so these
                    // offsets point into the final header text.
                    start = triple.summary.indexOf("<!--item repeater start-->")
                            + "<!--item repeater start-->".length();

                    end = triple.summary.indexOf("<!--item repeater end-->");

                    StringBuilder fileBuf = new StringBuilder();

                    if (dir.isDirectory()) {

                        // listFiles returns null when the path cannot be listed. Its entries are
                        // File objects whose paths are built from dir, which fillFileItem then
                        // encodes into links.
                        java.io.File[] list = dir.listFiles();

                        if (null == list) {

                            String msg = "<p>"
                                    + BrowserSettings.activity.getString(R.string.file_not_accesible)
                                    + ": " + TextUtils.htmlEncode(dir.getPath()) + "</p>";

                            strBuf.append(msg);

                        } else {

                            // An empty directory produces no rows and no message, and the header
                            // and sort links still render.
                            if (list.length > 0) {

                                // fileSort picks the comparator. Any other value keeps the order
                                // listFiles returned, which the File API does not specify.
                                if ("name".equals(BrowserSettings.fileSort)) {

                                    Arrays.sort(list, new FileNameComparator());

                                } else if ("extension"
                                        .equals(BrowserSettings.fileSort)) {

                                    Arrays.sort(list,
                                            new FileExtensionComparator());

                                } else if ("size".equals(BrowserSettings.fileSort)) {

                                    Arrays.sort(list, new FileSizeComparator());

                                } else if ("modified"
                                        .equals(BrowserSettings.fileSort)) {

                                    Arrays.sort(list, new FileDateComparator());

                                }

                                String itemTemplate = triple.summary
                                        .substring(start, end);

                                // Descending order walks the sorted array backwards instead of
                                // using a reversed comparator, so entries that compare equal also
                                // come out in reversed order.
                                if (BrowserSettings.fileSortDescending) {

                                    for (int i = list.length - 1; i >= 0; i--) {

                                        String item = fillFileItem(
                                                itemTemplate, list[i]);

                                        fileBuf.append(item);

                                    }

                                } else {

                                    for (int i = 0; i < list.length; i++) {

                                        String item = fillFileItem(
                                                itemTemplate, list[i]);

                                        fileBuf.append(item);

                                    }

                                }

                            }

                        }

                    }

                    // The section is spliced for every existing path. A path that exists but is a
                    // regular file gets the header and sort links with an empty item block.
                    strBuf.append(triple.summary.substring(0, start));
                    strBuf.append(fileBuf);
                    strBuf.append(triple.summary.substring(end));

                } else {

                    // A path that does not exist gives only a not-accessible message and a
                    // go-to-root button (command 148), with no section text.
                    String msg = "<p>"
                            + BrowserSettings.activity.getString(R.string.file_not_accesible)
                            + ": " + TextUtils.htmlEncode(dir.getPath()) + "</p>";
                    strBuf.append(msg);

                    msg = "<p><a class=\"button\" href=\"javascript:xScope.processCommand(148);\">"
                            + BrowserSettings.activity.getString(R.string.file_go_to_root)
                            + "</a></p>";
                    strBuf.append(msg);

                }

            } else {

                String msg = "<p>"
                        + BrowserSettings.activity.getString(R.string.file_not_accesible)
                        + ": " + BrowserSettings.lastDirectory + "</p>";
                strBuf.append(msg);

                msg = "<p><a class=\"button\" href=\"javascript:xScope.processCommand(148);\">"
                        + BrowserSettings.activity.getString(R.string.file_go_to_root)
                        + "</a></p>";
                strBuf.append(msg);

            }

            // The tail is appended for every files case, including the message-only one.
            strBuf.append(triple.url);

        }

        // import/export
        else if (10 == id) {


            // Plain labels come first; none of them is a prefix of another placeholder in this
            // section.
            triple.summary = triple.summary.replace("$stock_browser",
                    BrowserSettings.activity.getString(R.string.stock_browser));

            triple.summary = triple.summary.replace("$sd_card",
                    BrowserSettings.activity.getString(R.string.sd_card));

            triple.summary = triple.summary.replace("$google_bookmarks",
                    BrowserSettings.activity.getString(R.string.google_bookmarks));

            triple.summary = triple.summary.replace("$bookmarks_import_export",
                    BrowserSettings.activity.getString(R.string.bookmarks_import_export));

            triple.summary = triple.summary.replace("$hint",
                    BrowserSettings.activity.getString(R.string.favorite_edit_hint));

            // clear
            String url = "javascript:xScope.processCommand(106);return true;";

            // Each _url placeholder is replaced before its bare label, such as "$clear" or
            // "$import_from_stock", which is its prefix.
            triple.summary = triple.summary.replace("$clear_url", url);

            triple.summary = triple.summary.replace("$clear",
                    BrowserSettings.activity.getString(R.string.clear));

            // import
            url = "javascript:xScope.processCommand(108); return true;";

            triple.summary = triple.summary.replace("$import_from_stock_url", url);

            triple.summary = triple.summary.replace("$import_from_stock",
                    BrowserSettings.activity.getString(R.string.favorite_edit_retrieve_global));

            // export
            url = "javascript:xScope.processCommand(112); return true;";

            triple.summary = triple.summary.replace("$export_to_stock_url", url);

            triple.summary = triple.summary.replace("$export_to_stock",
                    BrowserSettings.activity.getString(R.string.favorite_edit_add_to_global));

            // save to sdcard

            url = "javascript:xScope.processCommand(111); return true;";

            triple.summary = triple.summary.replace("$save_to_sd_url", url);

            triple.summary = triple.summary.replace("$save_to_sd",
                    BrowserSettings.activity.getString(R.string.favorite_edit_save_sdcard));

            // import bookmarks from sd card

            url = "javascript:xScope.processCommand(150); return true;";

            // The two import links fill placeholders that have no label form, so only the script
            // goes in.
            triple.summary = triple.summary.replace("$import_from_sd", url);

            // import from google


            url = "javascript:xScope.processCommand(151); return true;";


            triple.summary = triple.summary.replace("$import_from_google", url);


            // All bookmarks from getBookmarks, in the order that call returns them. The content
            // area is hidden when there are none and shown otherwise.
            ArrayList<Bookmark> bookmarkList = mgr.getBookmarks();

            if (bookmarkList.size() == 0) {

                String display = "none";

                triple.summary = triple.summary.replace("$content_display", display);

            } else {

                String display = "block";

                triple.summary = triple.summary.replace("$content_display", display);

            }

            if (bookmarkList.size() != 0) {

                // The marker offsets are taken here only when rows exist; the empty case below
                // finds them again on its own.
                start = triple.summary.indexOf("<!--item repeater start-->")
                        + "<!--item repeater start-->".length();

                end = triple.summary.indexOf("<!--item repeater end-->");

                StringBuilder bookmarkBuf = new StringBuilder();

                String itemTemplate = triple.summary.substring(start, end);

                for (int i = 0; i < bookmarkList.size(); i++) {

                    String display = "block";

                    // The first row's divider is hidden, so no rule appears above the list's first
                    // item.
                    if (i == 0) {

                        display = "none";
                    }

                    String item = new String(itemTemplate);


                    item = item.replace("$divider_display", display);

                    // A title click calls command 107 with the bookmark's position, the same
                    // position the star toggle sends. "$bookmark_title_click" is replaced before
                    // "$bookmark_title", its prefix; the other order would break the click
                    // placeholder.
                    item = item
                            .replace("$bookmark_title_click",
                                    "javascript:xScope.processCommand(107,"
                                            + bookmarkList.get(i).position
                                            + "); return true;");

                    item = item.replace("$bookmark_title", TextUtils.htmlEncode(
                            bookmarkList.get(i).title));

                    // $bookmark_url

                    item = item.replace("$bookmark_url",
                            TextUtils.htmlEncode(bookmarkList.get(i).url));

                    // Same star toggle as on the history page: the image is swapped in the page,
                    // then command 117 gets the position.
                    item = item
                            .replace(
                                    "$star_onclick",
                                    "this.src = (this.src.match('star_on.png') == 'star_on.png' ? 'file:///android_asset/star_off.png'"
                                            + " : 'file:///android_asset/star_on.png'); xScope.processCommand(117,"
                                            + bookmarkList.get(i).position
                                            + ")");

                    // The star starts on for bookmarks and off for other entries.
                    String img = "file:///android_asset/star_on.png";

                    if (!bookmarkList.get(i).isBookmark()) {

                        img = "file:///android_asset/star_off.png";

                    }

                    item = item.replace("$star_src", img);

                    bookmarkBuf.append(item);

                }

                // Rows are spliced between the markers as on the other list pages, then the tail
                // is added after this branch.
                strBuf.append(triple.summary.substring(0, start));
                strBuf.append(bookmarkBuf);
                strBuf.append(triple.summary.substring(end));


            } else {

                // With no bookmarks, a hint replaces the item block while both markers and the
                // surrounding text stay.
                start = triple.summary.indexOf("<!--item repeater start-->")
                        + "<!--item repeater start-->".length();

                end = triple.summary.indexOf("<!--item repeater end-->");

                strBuf.append(triple.summary.substring(0, start));

                String hint = "<p>" + context.getString(R.string.no_bookmark) + "</p>";

                strBuf.append(hint);

                strBuf.append(triple.summary.substring(end));

            }

            strBuf.append(triple.url);
        }

        else if (8 == id) {


            // Each select option gets three placeholders: _selected, _value (the command id that
            // the onchange passes to processCommand), and the bare label. They are replaced in
            // that order because the bare label is a prefix of the other two.
            triple.summary = triple.summary.replace("$setting_event_handling",
                    context.getString(R.string.setting_event_handling));

            // An option is marked only when the setting equals its fixed English string exactly; a
            // setting with no match leaves the browser showing the first option.
            triple.summary = triple.summary
                    .replace(
                            "$setting_back_button_long_click_close_tab_selected",
                            ("close tab"
                                    .equals(BrowserSettings.backButtonLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary
                    .replace("$setting_back_button_long_click_close_tab_value",
                            "200");

            triple.summary = triple.summary.replace(
                    "$setting_back_button_long_click_close_tab",
                    context.getString(R.string.setting_close_tab));

            triple.summary = triple.summary
                    .replace(
                            "$setting_back_button_long_click_exit_selected",
                            ("exit"
                                    .equals(BrowserSettings.backButtonLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_back_button_long_click_exit_value", "201");

            triple.summary = triple.summary.replace(
                    "$setting_back_button_long_click_exit",
                    context.getString(R.string.setting_exit));

            // The onchange placeholder and then the select's own label come after all its options,
            // because "$setting_back_button_long_click" is a prefix of every one of them.
            String js = "javascript:xScope.processCommand(this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace(
                    "$setting_back_button_long_click_onchange", js);

            triple.summary = triple.summary.replace(
                    "$setting_back_button_long_click",
                    context.getString(R.string.setting_back_button_long_click));

            // The link long-click select uses values 203 to 205 for show options, background tab
            // and foreground tab, following the same replacement order.
            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_show_options_selected",
                            ("show options"
                                    .equals(BrowserSettings.linkLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_link_long_click_show_options_value", "203");

            triple.summary = triple.summary.replace(
                    "$setting_link_long_click_show_options",
                    context.getString(R.string.setting_show_link_options));

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_background_tab_selected",
                            ("background"
                                    .equals(BrowserSettings.linkLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_background_tab_value",
                            "204");

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_background_tab",
                            context.getString(R.string.setting_open_in_new_background_tab));

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_foreground_tab_selected",
                            ("foreground"
                                    .equals(BrowserSettings.linkLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_foreground_tab_value",
                            "205");

            triple.summary = triple.summary
                    .replace(
                            "$setting_link_long_click_open_in_new_foreground_tab",
                            context.getString(R.string.setting_open_in_new_foreground_tab));

            js = "javascript:xScope.processCommand(this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace(
                    "$setting_link_long_click_onchange", js);

            triple.summary = triple.summary.replace(
                    "$setting_link_long_click",
                    context.getString(R.string.setting_link_long_click));

            // The volume buttons select maps "default", "switch tabs" and "scroll" to values 206,
            // 207 and 208.
            triple.summary = triple.summary
                    .replace(
                            "$setting_volume_buttons_click_default_selected",
                            ("default".equals(BrowserSettings.volumesClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_default_value", "206");

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_default",
                    context.getString(R.string.setting_volume_default));

            triple.summary = triple.summary
                    .replace(
                            "$setting_volume_buttons_click_switch_tabs_selected",
                            ("switch tabs"
                                    .equals(BrowserSettings.volumesClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_switch_tabs_value", "207");

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_switch_tabs",
                    context.getString(R.string.setting_volume_switch_tabs));

            triple.summary = triple.summary
                    .replace(
                            "$setting_volume_buttons_click_scroll_selected",
                            ("scroll".equals(BrowserSettings.volumesClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_scroll_value", "208");

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_scroll",
                    context.getString(R.string.setting_volume_scroll));

            js = "javascript:xScope.processCommand(this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click_onchange", js);

            triple.summary = triple.summary.replace(
                    "$setting_volume_buttons_click",
                    context.getString(R.string.setting_volume_buttons_click));

            // The menu click select maps "show page options", "overflow" and "toggle ui" to 209,
            // 210 and 211.
            triple.summary = triple.summary
                    .replace(
                            "$setting_menu_click_page_options_selected",
                            ("show page options"
                                    .equals(BrowserSettings.menuButtonClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_menu_click_page_options_value", "209");

            // This label placeholder is shared by both menu selects. Because replace swaps every
            // occurrence, this call fills both, and the later identical call for the long-click
            // select finds none; the same holds for the overflow and toggle UI labels.
            triple.summary = triple.summary.replace(
                    "$setting_menu_page_options",
                    context.getString(R.string.setting_menu_page_options));

            triple.summary = triple.summary
                    .replace(
                            "$setting_menu_click_overflow_menu_selected",
                            ("overflow"
                                    .equals(BrowserSettings.menuButtonClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_menu_click_overflow_menu_value", "210");

            triple.summary = triple.summary.replace(
                    "$setting_menu_overflow_menu",
                    context.getString(R.string.setting_menu_overflow_menu));

            triple.summary = triple.summary.replace(
                    "$setting_menu_click_toggle_ui_selected",
                    "toggle ui".equals(BrowserSettings.menuButtonClick)
                            ? "selected" : "");

            triple.summary = triple.summary.replace(
                    "$setting_menu_click_toggle_ui_value", "211");

            triple.summary = triple.summary.replace(
                    "$setting_menu_toggle_ui",
                    context.getString(R.string.setting_menu_toggle_ui));

            js = "javascript:xScope.processCommand(this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace(
                    "$setting_menu_click_onchange", js);

            // "$setting_menu_click" is not a prefix of the long-click placeholders, which differ
            // right after "$setting_menu_", so it can be filled before them.
            triple.summary = triple.summary.replace("$setting_menu_click",
                    context.getString(R.string.setting_menu_click));

            // The menu long-click select uses 212, 213 and 214 and is compared against
            // menuButtonLongClick, not menuButtonClick.
            triple.summary = triple.summary
                    .replace(
                            "$setting_menu_long_click_page_options_selected",
                            ("show page options"
                                    .equals(BrowserSettings.menuButtonLongClick) ? "selected"
                                    : ""));

            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click_page_options_value", "212");

            triple.summary = triple.summary.replace(
                    "$setting_menu_page_options",
                    context.getString(R.string.setting_menu_page_options));

            triple.summary = triple.summary
                    .replace(
                            "$setting_menu_long_click_overflow_menu_selected",
                            ("overflow"
                                    .equals(BrowserSettings.menuButtonLongClick)
                                    ? "selected" : ""));

            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click_overflow_menu_value", "213");

            triple.summary = triple.summary.replace(
                    "$setting_menu_overflow_menu",
                    context.getString(R.string.setting_menu_overflow_menu));

            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click_toggle_ui_selected",
                    "toggle ui".equals(BrowserSettings.menuButtonLongClick)
                            ? "selected" : "");

            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click_toggle_ui_value", "214");

            triple.summary = triple.summary.replace(
                    "$setting_menu_toggle_ui",
                    context.getString(R.string.setting_menu_toggle_ui));

            js = "javascript:xScope.processCommand(this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click_onchange", js);

            // The long-click label is filled last, after its onchange and option placeholders,
            // which it prefixes.
            triple.summary = triple.summary.replace(
                    "$setting_menu_long_click",
                    context.getString(R.string.setting_menu_long_click));

            // From here img is a scratch string for checkbox states and other values. "checked"
            // ticks a box, and an empty string leaves it clear.
            String img = BrowserSettings.autoHideStatusBar ? "checked" : "";
            triple.summary = triple.summary.replace(
                    "$setting_auto_hide_status_bar_checked", img);

            // Checkbox links call a fixed command id and end in "return;". The _checked and _url
            // forms are filled before the bare label, their prefix.
            triple.summary = triple.summary.replace(
                    "$setting_auto_hide_status_bar_url",
                    "javascript:xScope.processCommand(149); return;");

            triple.summary = triple.summary.replace(
                    "$setting_auto_hide_status_bar",
                    context.getString(R.string.setting_auto_hide_status_bar));

            img = BrowserSettings.autoHideUI ? "checked" : "";
            triple.summary = triple.summary.replace(
                    "$setting_auto_hide_ui_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_auto_hide_ui_url",
                    "javascript:xScope.processCommand(152); return;");

            triple.summary = triple.summary.replace("$setting_auto_hide_ui",
                    context.getString(R.string.setting_auto_hide_ui));

            img = BrowserSettings.swipeNavFromOnlyEdges ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_swipe_nav_only_from_edges_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_swipe_nav_only_from_edges_url",
                    "javascript:xScope.processCommand(215); return;");

            triple.summary = triple.summary.replace(
                    "$setting_swipe_nav_only_from_edges",
                    context.getString(R.string.setting_swipe_nav_only_from_edges));

            img = BrowserSettings.enablePinZoom ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_zoom_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_zoom_url",
                    "javascript:xScope.processCommand(216); return;");

            // The _hint form is filled before "$setting_enable_pin_zoom", which is its prefix; the
            // pin switch-tabs box follows the same order.
            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_zoom_hint",
                    context.getString(R.string.setting_enable_pin_zoom_hint));

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_zoom",
                    context.getString(R.string.setting_enable_pin_zoom));

            img = BrowserSettings.enablePinSwitchTabs ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_switch_tabs_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_switch_tabs_url",
                    "javascript:xScope.processCommand(230); return;");

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_switch_tabs_hint",
                    context.getString(R.string.setting_enable_pin_switch_tabs_hint));

            triple.summary = triple.summary.replace(
                    "$setting_enable_pin_switch_tabs",
                    context.getString(R.string.setting_enable_pin_switch_tabs));

            img = BrowserSettings.enableDoubleTapTop ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_enable_double_tap_top_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_enable_double_tap_top_url",
                    "javascript:xScope.processCommand(231); return;");

            triple.summary = triple.summary.replace(
                    "$setting_enable_double_tap_top",
                    context.getString(R.string.setting_enable_double_tap_top));

            // The webpage heading label shares no prefix with the text and zoom placeholders
            // below.
            triple.summary = triple.summary.replace("$setting_webpage",
                    context.getString(R.string.setting_webpage));

            // The text size select sends command 228 with the chosen option's value as a second
            // argument, unlike the selects above, which send the value as the command id.
            js = "javascript:xScope.processCommand(228, this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace("$setting_text_onchange", js);

            triple.summary = triple.summary.replace("$setting_text_size",
                    context.getString(R.string.setting_text_size));

            // One text zoom option is marked when pageTextZoom is 70, 85, 100, 125, 150, 175 or
            // 200; any other value marks none.
            img = "";

            if (BrowserSettings.pageTextZoom == 70) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_70_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 85) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_85_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 100) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_100_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 125) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_125_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 150) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_150_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 175) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_175_selected", img);

            img = "";
            if (BrowserSettings.pageTextZoom == 200) {

                img = "selected";
            }

            triple.summary = triple.summary.replace(
                    "$setting_text_zoom_200_selected", img);

            // The initial zoom select sends command 217 with the chosen value, and
            // "$setting_initial_zoom" is filled only after its _onchange, _overview and _default
            // forms, which it prefixes.
            js = "javascript:xScope.processCommand(217, this.options[this.selectedIndex].value); return true;";

            triple.summary = triple.summary.replace("$setting_initial_zoom_onchange", js);

            triple.summary = triple.summary.replace("$setting_initial_zoom_overview",
                    context.getString(R.string.setting_initial_zoom_overview));

            triple.summary = triple.summary.replace("$setting_initial_zoom_default",
                    context.getString(R.string.setting_initial_zoom_default));

            // initialScaleInPercent -1 marks the default option and 0 the overview option. The
            // other matched values go to placeholders named by the scale, for example 250 to 2_5
            // and 80 to 0_8, and an unmatched value marks none.
            img = "";
            if (BrowserSettings.initialScaleInPercent == -1) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_default_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 0) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_overview_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 250) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_2_5_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 225) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_2_25_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 200) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_2_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 175) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_1_75_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 150) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_1_5_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 125) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_1_25_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 100) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_1_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 80) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_0_8_selected", img);

            img = "";
            if (BrowserSettings.initialScaleInPercent == 50) {

                img = "selected";

            }

            triple.summary = triple.summary.replace("$setting_zoom_0_5_selected", img);


            triple.summary = triple.summary.replace("$setting_initial_zoom",
                    context.getString(R.string.setting_initial_zoom));

            // Only the exact string "desktop" ticks the desktop-site box.
            img = ("desktop".equals(BrowserSettings.pageUserAgent)) ? "checked"
                    : "";
            triple.summary = triple.summary.replace(
                    "$setting_request_desktop_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_request_desktop_url",
                    "javascript:xScope.processCommand(218); return true;");

            triple.summary = triple.summary.replace(
                    "$setting_request_desktop",
                    context.getString(R.string.setting_request_desktop_site));

            // The image loading and location boxes call commands 134 and 135, and their links end
            // in "return true;".
            img = "";
            if (BrowserSettings.loadsImagesAutomatically) {
                img = "checked";
            }

            triple.summary = triple.summary.replace(
                    "$setting_load_image_checked", img);

            triple.summary = triple.summary.replace("$setting_load_image_url",
                    "javascript:xScope.processCommand(134); return true;");

            triple.summary = triple.summary.replace("$setting_load_image",
                    context.getString(R.string.setting_load_image));

            img = "";
            if (BrowserSettings.geolocationEnabled) {

                img = "checked";

            }

            triple.summary = triple.summary
                    .replace("$setting_enable_gps_checked", img);

            triple.summary = triple.summary.replace("$setting_enable_gps_url",
                    "javascript:xScope.processCommand(135); return true;");

            triple.summary = triple.summary.replace("$setting_enable_gps",
                    context.getString(R.string.setting_enable_gps));

            // When BrowserUtils.hasFlashPlayer reports no player, a stored flash setting is
            // switched off and saved, so rendering this page can change settings. saveSettings
            // runs only when the value actually changes.
            if (!BrowserUtils.hasFlashPlayer()) {

                if (BrowserSettings.flash) {

                    BrowserSettings.flash = false;

                    BrowserSettings.saveSettings();
                }

            }

            // Read after the check above, so the box is never ticked without a player.
            img = BrowserSettings.flash ? "checked" : "";

            triple.summary = triple.summary
                    .replace("$setting_enable_flash_checked", img);

            triple.summary = triple.summary.replace("$setting_enable_flash_url",
                    "javascript:xScope.processCommand(232); return true;");

            triple.summary = triple.summary.replace("$setting_enable_flash",
                    context.getString(R.string.setting_enable_flash));

            // The loading mode line is shown only while flash is on. Its text is the mode label
            // followed by either auto or on-demand.
            triple.summary = triple.summary.replace("$setting_flash_loading_mode_display",
                    BrowserSettings.flash ? "block" : "none");

            img = context.getString(R.string.setting_flash_mode) + ": "
                    + (BrowserSettings.flashAuto ? context.getString(R.string.setting_flash_mode_auto)
                    : context.getString(R.string.setting_flash_mode_on_demand));

            triple.summary = triple.summary.replace("$setting_flash_loading_mode", img);


            triple.summary = triple.summary.replace(
                    "$setting_control_bar_buttons",
                    context.getString(R.string.setting_control_bar_buttons));

            // The control bar button boxes call commands 222 to 227 for home, toggle, rotation,
            // page options, back and forward. Each follows the _checked, _url, label order.
            img = BrowserSettings.showHome ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_home_checked", img);

            triple.summary = triple.summary.replace("$setting_show_home_url",
                    "javascript:xScope.processCommand(222); return;");

            triple.summary = triple.summary.replace("$setting_show_home",
                    context.getString(R.string.setting_show_home));

            img = BrowserSettings.showToggle ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_toggle_checked", img);

            triple.summary = triple.summary.replace("$setting_show_toggle_url",
                    "javascript:xScope.processCommand(223); return;");

            triple.summary = triple.summary.replace("$setting_show_toggle",
                    context.getString(R.string.setting_show_toggle));

            img = BrowserSettings.showRotation ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_rotation_checked", img);

            triple.summary = triple.summary.replace("$setting_show_rotation_url",
                    "javascript:xScope.processCommand(224); return;");

            triple.summary = triple.summary.replace("$setting_show_rotation",
                    context.getString(R.string.setting_show_rotation));

            img = BrowserSettings.showPageOptions ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_page_options_checked", img);

            triple.summary = triple.summary
                    .replace("$setting_show_page_options_url",
                            "javascript:xScope.processCommand(225); return;");

            triple.summary = triple.summary.replace(
                    "$setting_show_page_options",
                    context.getString(R.string.setting_show_page_options));

            img = BrowserSettings.showBack ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_back_checked", img);

            triple.summary = triple.summary.replace("$setting_show_back_url",
                    "javascript:xScope.processCommand(226); return;");

            triple.summary = triple.summary.replace("$setting_show_back",
                    context.getString(R.string.setting_show_back));

            img = BrowserSettings.showForward ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_forward_checked", img);

            triple.summary = triple.summary.replace("$setting_show_forward_url",
                    "javascript:xScope.processCommand(227); return;");

            triple.summary = triple.summary.replace("$setting_show_forward",
                    context.getString(R.string.setting_show_forward));

            // applications

            triple.summary = triple.summary.replace("$setting_application",
                    context.getString(R.string.setting_application));

            // The tab and control bar boxes call 145 and 146, and the scroll bars box calls 221.
            img = BrowserSettings.showTabs ? "checked" : "";

            triple.summary = triple.summary.replace("$setting_show_tab_checked", img);

            triple.summary = triple.summary.replace("$setting_show_tab_url",
                    "javascript:xScope.processCommand(145); return;");

            triple.summary = triple.summary.replace("$setting_show_tab",
                    context.getString(R.string.setting_show_tab));

            img = BrowserSettings.showControlBar ? "checked" : "";

            triple.summary = triple.summary.replace("$setting_show_control_checked",
                    img);

            triple.summary = triple.summary.replace("$setting_show_control_url",
                    "javascript:xScope.processCommand(146); return;");

            triple.summary = triple.summary.replace("$setting_show_control",
                    context.getString(R.string.setting_show_control));

            img = BrowserSettings.showScrollBars ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_scroll_bars_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_show_scroll_bars_url",
                    "javascript:xScope.processCommand(221); return;");

            triple.summary = triple.summary.replace("$setting_show_scroll_bars",
                    context.getString(R.string.setting_show_scroll_bars));

            // The recovery and clean-up-on-exit boxes call 126 and 202; the clean-up link below
            // calls 220 and has url, hint and label placeholders.
            img = BrowserSettings.recoverIfKilled ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_recover_if_killed_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_recover_if_killed_url",
                    "javascript:xScope.processCommand(126); return;");

            triple.summary = triple.summary.replace("$setting_recover_if_killed",
                    context.getString(R.string.setting_recover_if_killed));

            img = BrowserSettings.showCleanUpOptionsOnExit ? "checked" : "";

            triple.summary = triple.summary.replace(
                    "$setting_show_clean_up_options_on_exit_checked", img);

            triple.summary = triple.summary.replace(
                    "$setting_show_clean_up_options_on_exit_url",
                    "javascript:xScope.processCommand(202); return;");

            triple.summary = triple.summary.replace(
                    "$setting_show_clean_up_options_on_exit",
                    context.getString(R.string.setting_show_clean_up_options_on_exit));

            triple.summary = triple.summary.replace(
                    "$setting_clean_up_url",
                    "javascript:xScope.processCommand(220); return true");

            triple.summary = triple.summary.replace("$setting_clean_up_hint",
                    context.getString(R.string.setting_clean_up_hint));

            triple.summary = triple.summary.replace("$setting_clean_up",
                    context.getString(R.string.setting_clean_up));

            // A null or empty homepage shows the bookmarks label in its place. The _string,
            // _change and _url forms are filled before "$setting_homepage", their prefix.
            String homepage = BrowserSettings.homepageUrl;
            if (TextUtils.isEmpty(homepage)) {
                homepage = BrowserSettings.activity
                        .getString(R.string.bookmarks);
            }
            triple.summary = triple.summary.replace(
                    "$setting_homepage_string", homepage);
            triple.summary = triple.summary.replace(
                    "$setting_homepage_change",
                    context.getString(R.string.u_change));
            triple.summary = triple.summary.replace("$setting_homepage_url",
                    "javascript:xScope.processCommand(132); return true");

            triple.summary = triple.summary.replace("$setting_homepage",
                    context.getString(R.string.homepage));
            // "$setting_reset_url" and "$setting_reset_to_default" are filled before
            // "$setting_reset", which prefixes both.
            triple.summary = triple.summary.replace("$setting_reset_url",
                    "javascript:xScope.processCommand(131); return true;");
            triple.summary = triple.summary.replace(
                    "$setting_reset_to_default",
                    context.getString(R.string.setting_reset_to_default));
            triple.summary = triple.summary.replace("$setting_reset",
                    context.getString(R.string.u_reset));

            // getDefaultBrowserInfo gives a KeyValue whose key is used as a package name and whose
            // value is used as display text, or null when there is none.
            KeyValue defaultBrowser = BrowserUtils.getDefaultBrowserInfo();

            strBuf.append(" <tr>");

            // The current-default row is shown only when a default browser is reported.
            String display = defaultBrowser != null ? "block" : "none";

            triple.summary = triple.summary.replace(
                    "$setting_current_default_display", display);


            // With no default browser, the none label fills the HTML slot and the clear link and
            // label become empty.
            if (defaultBrowser == null) {

                img = context.getString(R.string.setting_none);

                triple.summary = triple.summary.replace(
                        "$setting_default_browser_html", img);

                triple.summary = triple.summary.replace("$setting_clear_default_url",
                        "");

                triple.summary = triple.summary.replace("$setting_clear_default",
                        "");

            } else {

                String packageName = defaultBrowser.key;

                // The icon of that package is saved into the app's files as defaultBrowser.png,
                // the file the img tag below points at.
                BrowserUtils.saveAppIcon(
                        BrowserSettings.activity,
                        packageName,
                        "defaultBrowser.png");

                // The "?t=" timestamp makes the URL differ on every render, so a newly saved icon
                // is loaded instead of an earlier copy. "&nbsp" + ";" gives "&nbsp;".
                String logoUrl = "<img src=\"file:///data/data/sui.mRelease/files/defaultBrowser.png?t="
                        + System.currentTimeMillis()
                        + "\" style=\" width:36px; height:36px; vertical-align:middle;\"/>&nbsp"
                        + ";";

                // img now holds the icon tag followed by the browser's display text.
                img = logoUrl + defaultBrowser.value;

                triple.summary = triple.summary.replace(
                        "$setting_default_browser_html", img);

                // The clear-default link calls command 125 only when a default browser exists.
                triple.summary = triple.summary.replace("$setting_clear_default_url",
                        "javascript:xScope.processCommand(125); return true;");

                triple.summary = triple.summary.replace("$setting_clear_default",
                        BrowserSettings.activity.getString(R.string.clear));

            }

            triple.summary = triple.summary.replace(
                    "$setting_current_default",
                    context.getString(R.string.setting_current_default));

            triple.summary = triple.summary.replace(
                    "$setting_about",
                    BrowserSettings.activity.getString(R.string.setting_about));

            // The version line is the localized label, a colon and the string
            // BrowserUtils.getAppVersion returns.
            String ver = BrowserUtils.getAppVersion(context);
            ver = context.getString(R.string.setting_version) + ": " + ver;
            triple.summary = triple.summary
                    .replace("$setting_version_string", ver);

            // premium fills the licensed text and hides the support block with an empty link and
            // label. Otherwise the licensed text is empty and the support link, block and label
            // are shown.
            triple.summary = triple.summary
                    .replace("$setting_licensed",
                            (BrowserSettings.premium ? context
                                    .getString(R.string.setting_licensed) : ""));

            triple.summary = triple.summary
                    .replace(
                            "$setting_support_url",
                            (BrowserSettings.premium ? ""
                                    : "market://search?q=pname:sui.mRelease"));
            triple.summary = triple.summary.replace(
                    "$setting_support_display",
                    (BrowserSettings.premium ? "none" : "block"));
            triple.summary = triple.summary
                    .replace("$setting_support",
                            (BrowserSettings.premium ? "" : context
                                    .getString(R.string.setting_support)));
            triple.summary = triple.summary.replace("$setting_eula",
                    context.getString(R.string.setting_eula));
            triple.summary = triple.summary.replace("$setting_help",
                    context.getString(R.string.help));
            // The settings section has no item block, so the filled section is appended whole and
            // then the tail.
            strBuf.append(triple.summary);

            strBuf.append(triple.url);

        }

        // openFileOutput with MODE_PRIVATE replaces any earlier index.html in the app's files, and
        // try-with-resources closes the stream. Any exception is only logged, so the caller gets
        // no signal that the write failed.
        try (FileOutputStream out = context.openFileOutput("index.html",
                    Context.MODE_PRIVATE)) {

            // getBytes with no charset uses the platform default encoding.
            out.write(strBuf.toString().getBytes());

            out.flush();
        } catch (Exception e) {

            BrowserUtils.log("setting html exception: " + e.toString());

        }

    }

    /**
     * True only for URLs beginning with the page path followed by "?args=", the prefix
     * buildCommandUrl produces. The bare page URL with no query gives false, as do null and empty
     * input.
     */
    public static boolean isLocalPageUrl(String url) {

        if (TextUtils.isEmpty(url)) {

            return false;
        }

        String startPageUrl = "file:///data/data/sui.mRelease/files/index.html" + "?args=";

        if (url.startsWith(startPageUrl)) {

            return true;
        }

        return false;
    }

    /**
     * Wraps the id and params in a MenuCommandTask and passes it to the activity's runOnUiThread,
     * which runs it at once when already on the UI thread and queues it otherwise.
     * BrowserSettings.activity must be set.
     */
    public static void postCommand(int id, String params) {

        MenuCommandTask task = new MenuCommandTask(id, params);

        BrowserSettings.activity.runOnUiThread(task);

    }

    /**
     * Splits a command URL and opens the page it names, always using BrowserSettings.activity as
     * the context. A URL without "?args=" yields id 0, which openPage only logs, and a non-numeric
     * id makes parseCommandId throw. Example: "...?args=5&params=%2Fsdcard" opens the files page
     * for /sdcard.
     */
    public static void handleUrl(String url) {

        int commandId = parseCommandId(url);

        String params = parseParams(url);

        openPage(BrowserSettings.activity, commandId, params);


    }

    /**
     * Returns 0 when "?args=" is missing, is at index 0, or has nothing after it. The id is the
     * text up to the first '&', or to the end if there is none. Example:
     * "...index.html?args=5&params=%2F" gives 5. Text there that is not a number makes parseInt
     * throw NumberFormatException.
     */
    public static int parseCommandId(String url) {

        int id = 0;

        int commandIdStart = url.indexOf("?args=");

        // The bound requires at least one character after "?args=". Example: with the marker at
        // index 10 in a 17-character URL, 10 < 11 holds and index 16 remains.
        if (commandIdStart > 0 && commandIdStart < (url.length() - 6)) {

            String postfix = url.substring(commandIdStart + 6);

            int argsSeparatorIndex = postfix.indexOf('&');

            // A '&' at index 0, as in "?args=&params=x", is not taken as a separator, so the whole
            // remainder reaches parseInt.
            if (argsSeparatorIndex > 0) {

                postfix = postfix.substring(0, argsSeparatorIndex);

                id = Integer.parseInt(postfix);

            } else {

                id = Integer.parseInt(postfix);

            }

        }


        return id;
    }

    /**
     * Returns everything after the first "params=" in the URL, still URL-encoded and including any
     * later '&'. Returns "" for an empty URL, a marker at index 0, or nothing after the marker.
     * Example: "...?args=5&params=%2Fsdcard" gives "%2Fsdcard".
     */
    public static String parseParams(String url) {

        if (TextUtils.isEmpty(url)) {

            return "";
        }

        String startFrom = "params=";

        // The first "params=" anywhere in the URL is used; it is not required to follow '&'.
        int paramMarkStart = url.indexOf(startFrom);

        // For "x?args=5&params=" the marker ends the string, so the bound fails and "" is
        // returned.
        if (paramMarkStart > 0 && paramMarkStart < (url.length() - startFrom.length())) {

            int paramsStart = paramMarkStart + startFrom.length();

            return url.substring(paramsStart);

        }


        return "";
    }

}
