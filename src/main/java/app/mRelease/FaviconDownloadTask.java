/*
 * Fetches a site icon in the background, then shows it on every open tab of the same host.
 * downloadIcon runs off the UI thread and reads the URL from the fields, not from its parameters.
 * It scales the image to a density-based size and masks it with the clipper drawable. It leaves
 * the outcome in the icon field, which applyIcon then reads on the UI thread through
 * onPostExecute. applyIcon also adds the host and icon to two parallel cache lists.
 */
package app.mRelease;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.URL;

public class FaviconDownloadTask extends AsyncTask {
	String iconUrl = "";
	String host = "";
	BitmapDrawable icon = null;

	public FaviconDownloadTask(String iconUrl, String host) {
		this.iconUrl = iconUrl;
		this.host = host;
	}

	@Override
	protected void onPreExecute() {
	}

	protected Void downloadIcon(String... params) {
		try {
			URL url = new URL(iconUrl);
			Drawable drawable;
			// A non-bitmap drawable fails the cast below and a null one throws; both reach the
			// catch, so icon stays null.
			try (InputStream stream = (InputStream) url.getContent()) {
				drawable = Drawable.createFromStream(stream, "src_name");
			}
			Bitmap sourceIcon = ((BitmapDrawable) drawable).getBitmap();
			// 24 px at high density scaled by screen density with integer math, e.g. 480 dpi gives
			// 480*24/240 = 48 px, 160 dpi gives 16.
			int iconSizePx = BrowserSettings.displayMetrics.densityDpi * 24 / DisplayMetrics.DENSITY_HIGH;
			Bitmap targetIcon = Bitmap.createScaledBitmap(sourceIcon,
					iconSizePx, iconSizePx, true);
			targetIcon.setDensity(BrowserSettings.displayMetrics.densityDpi);
			Bitmap targetClipper = BitmapFactory.decodeResource(
					BrowserSettings.activity.getResources(), R.drawable.t_icon_clipper);
			targetClipper.setDensity(BrowserSettings.displayMetrics.densityDpi);
			Bitmap result = Bitmap.createBitmap(iconSizePx, iconSizePx,
					Bitmap.Config.ARGB_8888);
			result.setDensity(BrowserSettings.displayMetrics.densityDpi);
			Canvas tempCanvas = new Canvas(result);
			Paint paint = new Paint();
			tempCanvas.drawBitmap(targetIcon, 0, 0, paint);
			// DST_IN keeps the icon's pixels only where the clipper has alpha, so the icon takes
			// the clipper's shape.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			tempCanvas.drawBitmap(targetClipper, 0, 0, paint);
			Bitmap full = Bitmap.createBitmap(iconSizePx, iconSizePx,
					Bitmap.Config.ARGB_8888);
			result.setDensity(BrowserSettings.displayMetrics.densityDpi);
			new Canvas(full);
			new Paint();
			// draws again onto the first canvas with the already masked paint
			tempCanvas.drawBitmap(targetIcon, 0, 0, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			tempCanvas.drawBitmap(targetClipper, 0, 0, paint);
			icon = new BitmapDrawable(result);
			icon.setTargetDensity(BrowserSettings.displayMetrics.densityDpi);
		} catch (Exception e) {
			BrowserUtils.log("DownloadFavicon exception");
		}

		return null;
	}

	protected void applyIcon(Void result) {
		BookmarkManager bookmarks = BookmarkManager
				.getInstance(BrowserSettings.activity);
		for (TabController tab : BrowserSettings.tabManager.tabs) {
			// Host match ignores case, and an empty host matches no tab; each matching tab is
			// updated with its own bookmark state.
			if (tab.getCurrentWebView() != null
					&& !TextUtils.isEmpty(host)
					&& host.equalsIgnoreCase(BrowserUtils.getHost(tab
							.getCurrentWebView().getUrl()))) {
				boolean bookmarked = bookmarks.isBookmarked(tab
						.getCurrentWebView().getUrl());
				BrowserViews.tabView.setTabIcon(BrowserSettings.tabManager
						.indexOfTab(tab), icon, bookmarked);
			}
		}

		// faviconHosts and faviconIcons stay index-aligned, so both are appended and trimmed
		// together; past 20 entries the oldest pair is dropped.
		BrowserUtils.faviconHosts.add(host);
		BrowserUtils.faviconIcons.add(icon);
		if (BrowserUtils.faviconHosts.size() > 20) {
			BrowserUtils.faviconHosts.remove(0);
			BrowserUtils.faviconIcons.remove(0);
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return downloadIcon();
	}

	@Override
	protected void onPostExecute(Object result) {
		applyIcon((Void)result);
	}
}
