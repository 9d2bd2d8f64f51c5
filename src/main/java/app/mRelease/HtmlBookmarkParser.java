/*
 * Scans HTML text with two regular expressions and turns each link into a bookmark through
 * BookmarkManager.newBookmark, decoding entities in both the url and the title.
 */
package app.mRelease;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the links of a bookmark HTML file (Netscape format, as exportHtml writes it): one Bookmark
 * per <a href=...>text</a>, in file order. Anchors without href are skipped.
 */
class HtmlBookmarkParser {

	/**
	 * The lazy group with DOTALL lets link text span several lines and ends the match at the first
	 * closing anchor tag.
	 */
	private static final Pattern ANCHOR = Pattern.compile("<a\\b([^>]*)>(.*?)</a\\s*>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * An href value may be double-quoted, single-quoted or bare. Each form fills its own group,
	 * and parse takes the url from whichever group matched.
	 */
	private static final Pattern HREF = Pattern.compile(
			"\\bhref\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);

	private final BookmarkManager manager;

	HtmlBookmarkParser(BookmarkManager manager) {
		this.manager = manager;
	}

	public ArrayList parse(String html) {
		ArrayList res = new ArrayList();
		// Null input returns an empty list instead of throwing.
		if (html == null)
			return res;
		Matcher a = ANCHOR.matcher(html);
		while (a.find()) {
			Matcher h = HREF.matcher(a.group(1));
			if (!h.find())
				continue;
			String url = h.group(1) != null ? h.group(1) : h.group(2) != null ? h.group(2) : h.group(3);
			url = decode(url).trim();
			// The title is the link text without tags; an empty one falls back to the url.
			String title = decode(a.group(2).replaceAll("<[^>]*>", "")).trim();
			res.add(manager.newBookmark(title.length() > 0 ? title : url, url));
		}
		return res;
	}

	// Undoes TextUtils.htmlEncode; &amp; goes last so "&amp;lt;" stays "&lt;".
	private static String decode(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
