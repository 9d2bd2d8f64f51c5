/*
 * Pairs a DownloadManager id with the name the download receivers match, display and look up.
 */
package app.mRelease;

class DownloadItem
	{
		public long id;
		public String name;

		public DownloadItem(long id, String name)
			{
				super();

				this.id  = id;
				this.name = name;
			}
	}
