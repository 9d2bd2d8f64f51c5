/*
 * A plain holder for a url, title and summary, whose fields start null.
 */
package app.mRelease;

class TextTriple
	{
		public String url;
		public String title;
		public String summary;
	}
