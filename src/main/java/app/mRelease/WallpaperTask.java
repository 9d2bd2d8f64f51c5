package app.mRelease;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.net.URL;

/**
 * Sets wallpaper using streams
 */
class WallpaperTask extends AsyncTask<String, Void, Void> {

    /**
     * Static failed
     */
    private static boolean failed = false;

    /**
     * Constructor.
     */
    WallpaperTask() {}

    /**
     * Load wallpaper
     *
     * @param imgs - the URL of the image to set as wallpaper.
     */
    protected Void loadWallpaper(String... imgs) {
        // failed is static and shared by all instances. It is reset here on the worker thread and
        // read in onPostExecute on the UI thread.
        failed = false;
        final WallpaperManager wpm = WallpaperManager.getInstance(MainViews.activity);

        try {
            // Only the first argument is used, and the image is streamed from the URL straight
            // into the wallpaper.
            wpm.setStream(new URL(imgs[0]).openStream());
            // The result is reported no sooner than 2000 ms after the wallpaper was set.
            Thread.sleep (2000L);
        }
        catch (Exception e) {
            BrowserUtils.log(e.toString());
            failed = true;
        }
        return null;
    }

    /**
     * Reports the outcome and applies the new wallpaper as background when enabled.
     *
     * @param params - unused result of the background work.
     */
    protected void onWallpaperLoaded(Void params) {
        if (failed) {
            BrowserUtils.showErrorToast(MainViews.activity.getString(R.string.t_fail_change_wallpaper));
        }
        else if (BrowserSettings.useWallpaper) {
            final Drawable image = MainViews.activity.getWallpaper();
            // Drawable alpha runs from 0 to 255, so 80 draws the wallpaper at about 31 percent
            // opacity behind the layout.
            image.setAlpha(80);
            BrowserViews.mainLayout.setBackgroundDrawable(image);

            BrowserUtils.showErrorToast(MainViews.activity.getString(R.string.t_wallpaper_changed));
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        return loadWallpaper(strings);
    }

    @Override
    protected void onPostExecute(Void result) {
        onWallpaperLoaded(result);
    }
}
