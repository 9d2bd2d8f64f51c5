/*
 * Static helpers that the browser UI calls for file classification, address-bar parsing, routing
 * of non-web URLs to other apps, floating menus, dialogs, data clearing, and background zip,
 * thumbnail and favicon work. Most methods read shared static state: BrowserSettings (activity,
 * tabManager, displayMetrics, flags), the BrowserViews widgets, and this class's own activity
 * field. Both activity references must be set before these helpers run. Menus are built as lists
 * of RowItem and passed to BrowserViews.contextView, which displays them. The favicon cache lives
 * in two parallel lists. The zip jobs publish their progress dialog and handler through static
 * fields, so each new job replaces the previous job's references.
 */
package app.mRelease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sui.mRelease.myViews.RowItem;
import sui.mRelease.myViews.ZoomWebView;

public final class BrowserUtils 
{
  
    
    static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:data|about|content|javascript):)(.*)");
    /**
     * Zero means the counter has not been seeded; nextId seeds it from the clock on its first
     * call.
     */
    private static int idCounter=0;
    
/**
 * Host activity used for toasts, assets, package queries and intents; several other methods use
 * BrowserSettings.activity instead, so both must point at a live activity.
 */
public static Activity activity;
public static TabManager tabs;

    /**
     * Get file type. This is a convenience method for the one that only needs the file.
     * @param   file    File to get the type for.
     * @return  int     File type, anything from 0 to 12. 0 means directory, 1 otherwise.
     *                  If the file is a file, but no type is found based on the name, type 1 is returned!
     */
    public static int getFileType(File file)
    {
        // This default is what null input returns, so a null file is reported as a plain file and
        // never as a directory.
        int result = 1;     // Assume file

        // File found?
        if (file != null)
        {
            // The directory test comes first, so a directory named "photos.zip" gets type 0 rather
            // than the archive type 10.
            if (file.isDirectory() == true)
            {
                result = 0;
            }
            else
            {
                String fileName = file.getName();
                int dotPos = fileName.lastIndexOf('.');

                // Extension found? Then try to determine the type, though, just assume file on failure.
                if ((dotPos >= 0) && (dotPos != (fileName.length() - 1)))
                {
                    // The enclosing test skips names with no dot or a trailing dot: for "notes."
                    // dotPos is 5, which equals length minus 1, so the result stays 1. Lowercasing
                    // lets "PHOTO.JPG" match "jpg" and give 2.
                    result = getFileTypeFromExtension(fileName.substring(dotPos + 1).toLowerCase());
                }
            }
        }

        return (result);
    }

    /**
     * Get the file type from a file name. That is, take everything after the last dot as the extension.
     * @param   fileName        File name to check, e.g. "dir.ext/fileWithoutExtension"
     * @return  int             File type, anything from 1 to 12. 1 means no type (thus assume file).
     */
    public static int getFileTypeFromName(String fileName)
    {
        int result = 1;     // Assume file

        // File found?
        if (fileName != null)
        {
            // Only the string is examined, so 0 is never returned. The last dot anywhere wins,
            // even inside a folder part: "dir.ext/fileWithoutExtension" yields the extension
            // "ext/filewithoutextension", which matches nothing, so the result is 1.
            int dotPos = fileName.lastIndexOf('.');

            // Extension found? Then try to determine the type, though, just assume file on failure.
            if ((dotPos >= 0) && (dotPos != (fileName.length() - 1)))
            {
                result = getFileTypeFromExtension(fileName.substring(dotPos + 1).toLowerCase());
            }
        }

        return (result);
    }

    /**
     * Get file type from an extension.
     * @param   extension       Extension to get the type for, without the dot. So, not ".gif" but "gif".
     * @return  int             File type, anything from 1 to 12. 1 means no type (thus assume file).
     *                          If an invalid or null extension is given, a type 1 (file) is returned.
     */
    public static int getFileTypeFromExtension(String extension)
    {
        // Each group maps a set of extensions to one number: images 2, audio 3, video 4, archives
        // 10, plain text and source 9, word-processing documents 6, spreadsheets 7, presentations
        // 8, pdf 5, html 11, apk 12. The equals tests are case-sensitive, so callers pass
        // lowercase input, as both callers above do.
        int result = 1;

        if (extension != null)
        {
            // Check for every possible type, the first match wins
            if (extension.equals("bmp") ||
                extension.equals("gif") ||
                extension.equals("jpg") ||
                extension.equals("jpeg") ||
                extension.equals("png") ||
                extension.equals("psd") ||
                extension.equals("psp") ||
                extension.equals("thm") ||
                extension.equals("tif")
               )
            {
                result = 2;
            }
            else if (extension.equals("aac") ||
                extension.equals("aif") ||
                extension.equals("iff") ||
                extension.equals("m3u") ||
                extension.equals("mid") ||
                extension.equals("midi") ||
                extension.equals("mp3") ||
                extension.equals("mpa") ||
                extension.equals("ra") ||
                extension.equals("wav") ||
                extension.equals("wma")
               )
            {
                result = 3;
            }
            else if (extension.equals("3g2") ||
                extension.equals("3gp") ||
                extension.equals("asf") ||
                extension.equals("asx") ||
                extension.equals("avi") ||
                extension.equals("flv") ||
                extension.equals("mov") ||
                extension.equals("mp4") ||
                extension.equals("mpg") ||
                extension.equals("rm") ||
                extension.equals("swf") ||
                extension.equals("vob") ||
                extension.equals("wmv")
               )
            {
                result = 4;
            }
            else if (extension.equals("7z") ||
                extension.equals("deb") ||
                extension.equals("gz") ||
                extension.equals("pkg") ||
                extension.equals("rar") ||
                extension.equals("zip") ||
                extension.equals("zipx")
               )
            {
                // showFileMenu compares against this value to offer unzip in place of zip.
                result = 10;
            }
            else if (extension.equals("txt") ||
                extension.equals("text") ||
                extension.equals("log") ||
                //Programming language/script support!
                extension.equals("java") ||
                extension.equals("cs") ||
                extension.equals("h") ||
                extension.equals("c") ||
                extension.equals("css") ||
                extension.equals("asp") ||
                extension.equals("js") ||
                extension.equals("xml")
               )
            {
                result = 9;
            }
            else if (extension.equals("doc") ||
                extension.equals("docx") ||
                extension.equals("wps") ||
                extension.equals("rtf")
               )
            {
                result = 6;
            }
            else if (extension.equals("csv") ||
                extension.equals("xls") ||
                extension.equals("xlsx")
               )
            {
                result = 7;
            }
            else if (extension.equals("ppt") ||
                extension.equals("pps") ||
                extension.equals("pptx")
               )
            {
                result = 8;
            }
            else if (extension.equals("pdf"))
            {
                result = 5;
            }
            else if (extension.equals("html")||
                    extension.equals("htm")
            ){
                result=11;
            }
            else if (extension.equals("apk")){
            	  result = 12;
            }
            
        }


        return (result);
    }
    /**
     * Renders the WebView's captured picture into a new RGB_565 bitmap of thumbnailWidth by
     * thumbnailHeight pixels. The method returns null when no picture is available or the picture
     * width is 0.
     */
    public static Bitmap capturePageBitmap(WebView view) {
        Bitmap bm = null;

        Picture pict = view.capturePicture();
        if (pict != null) {
            Bitmap pageBitmap = Bitmap.createBitmap(thumbnailWidth(), thumbnailHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(pageBitmap);
            int pictH = pict.getHeight();
            int pictW = pict.getWidth();
            // A zero width would give an infinite scale, so no bitmap is produced in that case.
            if (pictW > 0) {
                // The same factor is normally used on both axes, so the thumbnail shows the top of
                // the page at the page's own aspect ratio. For example, at density 2 the thumbnail
                // is 180 pixels wide; a page 980 pixels wide gives sx = sy ≈ 0.184, and the top
                // 870 page pixels fill the 160-pixel height.
                float sx = (float) thumbnailWidth() / pictW;
                float sy = sx;
                // The vertical factor is recomputed only for a landscape view whose page is
                // shorter than the view. In that case the page is stretched to fill the thumbnail
                // height.
                if (view.getWidth() > view.getHeight()
                        && pictH < view.getHeight()) {
                    if (pictH > 0) {
                        sy = (float) thumbnailHeight() / pictH;
                    }
                }
                canvas.scale(sx, sy);
                pict.draw(canvas);
                bm = pageBitmap;
            }
        }
        return bm;

    }
   
    /**
     * Returns the cached icon for the URL's host. It returns null for local start-page URLs,
     * malformed URLs, and hosts not yet cached. When fetch is true, a miss also starts
     * FaviconDownloadTask for favicon.ico at the host root over plain http; this call still
     * returns null.
     */
    static public  BitmapDrawable getFavicon(String url,boolean fetch) {
        if (StartPageBuilder.isLocalPageUrl(url)) {
            
            return null;
        }
    
        try{
          URL mUrl= new URL(url);
          String host=mUrl.getHost();
          if(host!=null ){
            String iconUrl= "http://"+  host  +"/favicon.ico";
              // The loop searches from the newest entry backwards, so if a host was added twice
              // the later icon wins. Index i must refer to the same entry in faviconHosts and
              // faviconIcons, so the two lists must be kept in step.
              for(int i=faviconHosts.size()-1;i>=0;i--){
               if(faviconHosts.get(i).equals(host)){
                 return     (BitmapDrawable) faviconIcons.get(i);
                 
               }  
              }
              
              
              // Nothing here records that a download is pending, so each miss with fetch true
              // starts another task.
              if(fetch){
                new FaviconDownloadTask(iconUrl,host).execute();
              }
            
            }
          
          
          }catch(MalformedURLException e){
        log("MalformedURLException.");
      }
      return null;
  }

    /**
     * Copy a file into a directory, keeping its name.
     * @return null on success, otherwise the exception that stopped the copy.
     */
    public static Exception copyFile(File source, File targetDir) {
        // The target path is the directory path plus "/" plus the source name, so an existing file
        // of that name is overwritten. Try-with-resources closes both streams on success and on
        // failure. Any exception is returned instead of thrown; null means the copy finished.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(targetDir.getPath() + "/" + source.getName()))) {
            byte buffer[] = new byte[1024];
            int size = 0;
            // The loop ends when read returns 0 or -1, copying in 1 KB chunks.
            while ( (size = in.read(buffer)) > 0 ) {
                out.write(buffer, 0, size);
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    /**
     * Uses decimal units with truncating integer division: 999 → "1K", 1500 → "1K", 2_500_000 →
     * "2M", 3_000_000_000 → "3G". Any size under 1000, including 0, is shown as "1K".
     */
    public static String formatSize(long size) {
        return size < 1000L ? "1K"
                : size < 1E06 ? (size / 1000L) + "K"
                : size < 1E09 ? (size / 1000000L) + "M"
                : (size / 1000000000L) + "G";
    }

    /**
     * Listing the existing stream variable in the resource header closes the caller's input stream
     * as well as the output file. IOExceptions reach the caller after both are closed.
     */
    private static void writeStream(InputStream stream, File targetFile) throws IOException{
        try (stream; OutputStream output = new FileOutputStream(targetFile)) {
          byte buffer[] = new byte[1024];
          int size = 0;
          while ( (size =stream.read(buffer)) > 0 ) {
              output.write(buffer,0,size);
          }
        }
    }
   
    
    // logging is disabled
    public static void log(String msg){
    }
    /**
     * Proceeds only when ensureDirectory created or found the dest folder under the app directory.
     * Each asset listed under path is written to a file of the same name in that folder.
     */
    private static void copyAssetFolder(String path, String dest) {
      if(ensureDirectory(dest)){
      AssetManager assetManager = activity.getAssets();
      String[] files=null;

          try {
              // list returns names relative to path, which is why each one is re-joined with path
              // + "/" before opening.
              files = assetManager.list(path);
              if (files != null) {
                  for (int i = 0; i < files.length; i++) {
                      // A failure on one entry is logged and skipped, so the remaining files are
                      // still copied.
                      try {
                          InputStream in = assetManager.open(path + "/" + files[i]);
                          File outFile = new File("/sdcard/xScope/" + dest + "/" + files[i]);
                          writeStream(in, outFile);
                      } catch (Exception e) {
                     
                          log( "failed to copy " + files[i]);
                      }
                  }
                  
              for(String  s:files){
              }  
              
              }else{
                // A null listing only produces a toast; an IOException from list is printed and
                // otherwise ignored.
                showErrorToast("Couldn't find cache folder");          
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
    }
    
    /**
     * Requires the cache folder and a non-null view. The method takes the view's drawing cache at
     * high quality and crops a width by height region from its top-left corner. A BitmapSaveThread
     * then writes the result to filename. Every exception is swallowed, including the
     * IllegalArgumentException that createBitmap throws when the crop exceeds the captured bitmap,
     * so a failed save leaves no trace.
     */
    public static void saveThumbnail(ZoomWebView v,
        String filename) {

        if (ensureDirectory("cache") && v != null) {
            try {
                int actualHeight = v.getHeight();
                int actualWidth = v.getWidth();
                if (actualHeight < actualWidth) {
                    actualWidth = actualHeight;
                }
                int borderInPx = BrowserViews.contentFrame.getWidth() > BrowserViews.contentFrame.getHeight() ? BrowserViews.contentFrame.getHeight() : BrowserViews.contentFrame.getWidth();
                if (actualWidth > borderInPx) {
                    
                }

                // Scales 320x240 from the default density of 160 dpi to the device: at densityDpi
                // 320 this gives 640x480 pixels, and at 240 it gives 480x360.
                final int width = BrowserSettings.displayMetrics.densityDpi * 320 / DisplayMetrics.DENSITY_DEFAULT;
                final int height = BrowserSettings.displayMetrics.densityDpi * 240 / DisplayMetrics.DENSITY_DEFAULT;

                // capture the current view
                boolean drawingCacheEnabled = v.isDrawingCacheEnabled();
                int drawingQuality = v.getDrawingCacheQuality();

                // The drawing cache must be enabled before getDrawingCache can return a bitmap. A
                // null result ends the method without saving anything.
                v.setDrawingCacheEnabled(true);

                v.setDrawingCacheQuality(
                        View.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap bm = v.getDrawingCache();
                if (bm == null) {
                    log("thumbnail failure");
                    return;
                }

                final float dx = 1f;
                final float dy = 1f;

                Matrix m = new Matrix();
                m.postScale(dx, dy);
                bm = Bitmap.createBitmap(bm, 0, 0, width, height);
              
                // The encoding and file write run on BitmapSaveThread, off the calling thread.
                BitmapSaveThread s = new BitmapSaveThread(filename, bm);
                s.start();

            } catch (Exception e) {

            }

        }
        

    }
    static public void updateUrlBar(ZoomWebView webView, String url, boolean force) {
        
        if (BrowserViews.contextView.isListShown() == true&&!force) {
            return;

        }

        String hint = "";
        String url_trim;
        if (url == null) {
            url_trim = "";
        } else {
            url_trim = url.trim();
            if (url_trim.startsWith("http://www.")) {
                hint = url_trim.substring(11);
            } else if (url_trim.startsWith("http://")) {
                hint = url_trim.substring(7);
            } else if (url_trim.startsWith("https://www.")) {
                hint = url_trim.substring(12);
            } else if (url_trim.startsWith("https://")) {
                hint = url_trim.substring(8);
            }
        }

        // The trimmed full URL is compared with the field's current text, which normally holds the
        // stripped hint, so for http and https URLs the two usually differ and the field is
        // rewritten on each call.
        if (!url_trim.equals(BrowserViews.searchEditText.getText()
                .toString())) {
           // The tag is set before setText, so any text-change listener on the field can read it
           // while setText runs.
           BrowserViews.searchEditText.setTag(true);
           BrowserViews.searchEditText.setText(hint);
           BrowserViews.searchEditText.clearFocus();
        }
         

        // Bookmark state picks the page-options icon and the highlight flag passed to the tab
        // icon. The tab icon is set only when a current tab exists. getFavicon is called with
        // fetch true, so a cache miss starts a download.
        BookmarkManager b = BookmarkManager.getInstance(BrowserSettings.activity);
        TabController currentTab=BrowserSettings.tabManager.getCurrentTab();
        boolean highlight = b.isBookmarked(url_trim);
        if (highlight) {
           BrowserViews.pageOptionsButton
                    .setImageDrawable(ThemeResources.aboutHighlightIcon);
           if(currentTab!=null){
          BrowserViews.tabView.setTabIcon(
                    BrowserSettings.tabManager.indexOfTab(currentTab),
                    BrowserUtils.getFavicon(url,true),true);
           log("setActionUrl-highlight");
           }
        } else {
            BrowserViews.pageOptionsButton.setImageDrawable(ThemeResources.aboutIcon);

            if(currentTab!=null){
            BrowserViews.tabView.setTabIcon(
                    BrowserSettings.tabManager.indexOfTab(currentTab),
                    BrowserUtils.getFavicon(url,true), false);
            log("setActionUrl-no highlight");
            }

        }

    }
    
   /**
    * Shown only for entries that are real bookmarks. The OK button goes to RenameDialogListener,
    * which receives the input field, and the button labelled delete goes to ConfirmReloadListener.
    */
   public static void showEditBookmarkDialog(final Bookmark bookmark) {
        if (!bookmark.isBookmark()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrowserSettings.activity);
        alertDialog.setTitle(BrowserSettings.activity
                .getString(R.string.edit_bookmark));
        final EditText input = new EditText(BrowserSettings.activity);
        input.setText(bookmark.title);
        alertDialog.setMessage(bookmark.url);
        alertDialog.setView(input);
        alertDialog.setPositiveButton(R.string.ok,
                new RenameDialogListener(bookmark, input));
        alertDialog.setNegativeButton(R.string.delete,
                new ConfirmReloadListener(bookmark));

        AlertDialog alert = alertDialog.create();
        
        // The focus listener is attached after create() because it needs the dialog instance.
        input.setOnFocusChangeListener(new SoftInputFocusListener(alert));
        alert.show();

    }

  

    /**
     * Settings are saved and refreshed before the branch, so both the cleanup path and the direct
     * exit start from saved settings.
     */
    public static void exitApp(boolean isCtrlDown) {
        log("Exit");
        BrowserSettings.saveAndRefresh();

        // Holding ctrl with the cleanup option on shows the clear-data menu, including an exit
        // row, instead of finishing the activity.
        if (isCtrlDown && BrowserSettings.showCleanUpOptionsOnExit) {
            showClearDataMenu(BrowserSettings.activity
                            .getString(R.string.menu_exit),true);
        } else {
            BrowserSettings.saveSettings();
            BookmarkManager.getInstance(activity).saveBookmarks();
            activity.finish();

        }
    }
    /**
     * Checks one fixed package name with getApplicationInfo. NameNotFoundException is the
     * not-installed case, so the result is true only when that package is present.
     */
    static public boolean hasFlashPlayer(){
    	PackageManager pm = BrowserSettings.activity.getPackageManager();
    	boolean app_installed = false;
    	try{
    	    ApplicationInfo info = pm.getApplicationInfo("com.adobe.flashplayer", 0 );
    	    if(info!=null){
    	      
    	      app_installed = true;
    	    }
    	}
    	catch(PackageManager.NameNotFoundException e){
    	    app_installed = false;
    	}
    	return app_installed ;
    }

    /**
     * Compares era, year and day of year in the default time zone and locale. For example, 23:59
     * on 31 December and 00:01 on 1 January differ in year and return false. Null input throws
     * instead of returning false.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds the toggle menu anchored to view. Its width is 640 × densityDpi / 320, so 480 pixels
     * at 240 dpi.
     */
    public static void showMainMenu(View view) {
        // Integer division, so the battery hint shows a whole number.
        long actualTime = (BrowserSettings.darkenTime) / 200000;
        BrowserViews.contextView.dismiss();
       // The flash setting is switched off and saved before the rows are built, so when the player
       // is missing the flash row shows off.
       if(hasFlashPlayer()==false&& BrowserSettings.flash==true){
         BrowserSettings.flash=false;
         BrowserSettings.saveSettings();
       }
        // Each toggle row takes its current state from BrowserSettings. Rotation lock shows on
        // whenever orientation is anything other than SCREEN_ORIENTATION_SENSOR. Desktop shows on
        // whenever pageUserAgent is not "android". The ad-blocking hint embeds blockedCount.
        BrowserViews.contextView.showFloatingMenuItems(
                                        2,
                                        BrowserSettings.activity.getString(R.string.menu_toggle),
                                        view,
                                        false,
                                        BrowserViews.contentFrame
                                                .getWidth(),
                                        0,
                                        640 * BrowserSettings.displayMetrics.densityDpi
                                                / 320,
                                        new RowItem(
                                                BrowserSettings.flashEnabled, R.drawable.menu_flash, 13,
                                                activity.getString(R.string.menu_flash), true,
                                                BrowserSettings.flashAuto ? 
                                                    activity.getString(R.string.setting_flash_mode_auto):activity.getString(R.string.setting_flash_mode_on_demand),true,BrowserSettings.flash),

                                        new RowItem(R.drawable.menu_darken, 9,
                                                activity.getString(R.string.menu_darken), true,
                                                BrowserSettings.activity
                                                        .getString(
                                                                R.string.menu_battery_saved,
                                                                actualTime
                                                                        + ""), true,
                                                BrowserSettings.darkenEnabled
                                                ),
                                        new RowItem(
                                                R.drawable.menu_rotation,
                                                10,
                                                activity.getString(R.string.menu_lock_rotation),
                                                false,
                                                "",
                                                true,
                                                BrowserSettings.orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR),
                                        new RowItem(R.drawable.menu_incognito,
                                                11, activity.getString(R.string.menu_incognito),
                                                false, "", true, BrowserSettings.incognito),
                                        new RowItem(R.drawable.menu_ad_blocking,
                                                12, activity.getString(R.string.menu_ad_blocking),
                                                true,
                                                BrowserSettings.activity.getString(
                                                        R.string.menu_ads_blocked,
                                                        BrowserSettings.blockedCount + ""),
                                                true, BrowserSettings.adBlocking),

                                        new RowItem(R.drawable.menu_load_images,
                                                36, activity.getString(R.string.menu_load_images),
                                                false, "", true,
                                                BrowserSettings.loadsImagesAutomatically),
                                        new RowItem(R.drawable.menu_desktop,
                                                14, activity.getString(R.string.menu_desktop),
                                                false, "", true,
                                                !("android".equals(BrowserSettings.pageUserAgent))),
                                                new RowItem(R.drawable.menu_screen_always_on,
                                                        1501, activity.getString(R.string.menu_screen_always_on),
                                                        true, activity.getString(R.string.menu_screen_always_on_hint), true,
                                                        BrowserSettings.screenAlwaysOn));
        

    }

    /**
     * The rows depend on the target. Share and copy appear only for files. Paste and new folder
     * appear only for directories, with paste disabled when there is no clipboard file and showing
     * that file's name when there is one. Rename and delete are always present.
     */
    public static void showFileMenu(View view, int x, int y,
            final File targetFile, final File clipboardFile) {
        log("toggle File");
        ArrayList<RowItem> fMenu = new ArrayList<RowItem>();
        // The suffix test has no dot, so any lowercased path ending in "htm" or "html" gets the
        // import-bookmarks row.
        if (targetFile.getPath().toLowerCase().endsWith("htm")||targetFile.getPath().toLowerCase().endsWith("html"))
            fMenu.add(new RowItem(R.drawable.menu_import_bookmarks, 35,
                    BrowserSettings.activity
                            .getString(R.string.menu_import_bookmarks), false, "", false, false));
        fMenu.add(new RowItem(R.drawable.menu_open, 26,
                BrowserSettings.activity.getString(R.string.menu_open), false, "", false, false));
        if (targetFile.isFile()) {
            fMenu.add(new RowItem(R.drawable.menu_share, 33,
                    BrowserSettings.activity.getString(R.string.menu_share), false, "", false, false));
            fMenu.add(new RowItem(R.drawable.menu_copy, 27,
                    BrowserSettings.activity.getString(R.string.menu_copy), false, "", false, false));
        }
        if (targetFile.isDirectory()) {
            if (clipboardFile != null) {
                fMenu.add(new RowItem(R.drawable.menu_paste, 28,
                        BrowserSettings.activity.getString(R.string.menu_paste),true,
                        clipboardFile.getName(),false,false ));
            } else {
                fMenu.add(new RowItem(false,R.drawable.menu_paste, 28,
                        BrowserSettings.activity.getString(R.string.menu_paste),false,"",false,false));
            }
            fMenu.add(new RowItem(R.drawable.menu_new_folder, 34,
                    BrowserSettings.activity.getString(R.string.menu_new_folder), false, "", false, false));

        }
     
        // Type 10 is the archive group, so a zip offers unzip. Every other target, directories
        // included, offers zip.
        if (BrowserUtils.getFileType(targetFile) == 10) {//zip
            fMenu.add(new RowItem(R.drawable.menu_unzip, 32,
                    BrowserSettings.activity.getString(R.string.menu_unzip), false, "", false, false));
        } else {
            fMenu.add(new RowItem(R.drawable.menu_zip, 31,
                    BrowserSettings.activity.getString(R.string.menu_zip), false, "", false, false));

        }
        fMenu.add(new RowItem(R.drawable.menu_rename, 29,
                BrowserSettings.activity.getString(R.string.menu_rename), false, "", false, false));
        fMenu.add(new RowItem(R.drawable.menu_delete, 30,
                BrowserSettings.activity.getString(R.string.menu_delete), false, "", false, false));
        // Each row carries the target path in hint and, when one exists, the clipboard path in
        // detail, so whichever row is chosen comes back with both paths.
        for (RowItem item:fMenu){
          item.hint=targetFile.getPath();
          if(clipboardFile!=null){
            item.detail=clipboardFile.getPath();
          }
        }
        // The popup width is 450 × densityDpi / 320, so 450 pixels at 320 dpi.
        BrowserViews.contextView.showFloatingMenu(0, targetFile.getName(), view, false, x, y,
                450 * BrowserSettings.displayMetrics.densityDpi / 320, fMenu);
    }
    
    /**
     * Three fixed rows for a phone link; each row's hint carries the url.
     */
    public static void showPhoneMenu(View view,int x,int y, final String url) {
        ArrayList<RowItem> menu = new ArrayList<RowItem>();
       
        
        menu.add(new RowItem(R.drawable.menu_dial,17,
                BrowserSettings.activity.getString(R.string.menu_dial), false, "", false, false));
        
        menu.add(new RowItem(R.drawable.menu_add_contact, 18,
                BrowserSettings.activity.getString(R.string.menu_add_contact), false, "", false, false));
        menu.add(new RowItem(R.drawable.menu_copy, 4,
                BrowserSettings.activity.getString(R.string.menu_copy), false, "", false, false));
        for(RowItem item:menu){
          item.hint=url;
        }
        BrowserViews.contextView.showFloatingMenu(0, url, view, false, x, y, 400
                * BrowserSettings.displayMetrics.densityDpi / 320, menu);
        
    }
    


    
    /**
     * The bookmark toggle is active only for URLs starting with "http" or "file". Its star
     * reflects whether an existing entry is a bookmark. Share, select text, copy and save are
     * disabled for local start-page URLs. The popup title falls back to the file name taken from
     * the URL when title is empty.
     */
    public static void showLinkMenu(View view, int x, int y, final String url,final String title,
            final String anchor) {
        ArrayList<RowItem> lMenu = new ArrayList<RowItem>();
        boolean enabled = StartPageBuilder.isLocalPageUrl(url) == false;
        if(url!=null&&(url.startsWith("http")||url.startsWith("file"))){
          Bookmark b=BookmarkManager.getInstance(BrowserSettings.activity).findByUrl(url);
          int drawableId=R.drawable.menu_star_off;
          if(b!=null){
            if(b.isBookmark()){
              drawableId=R.drawable.menu_star_on;
            }
          }
          lMenu.add(new RowItem( drawableId, 1,
                  BrowserSettings.activity.getString(R.string.menu_toggle_bookmark), false, "", false, false));
          
        }
        else{
          lMenu.add(new RowItem(false,R.drawable.menu_star_off, 1,
                  BrowserSettings.activity.getString(R.string.menu_toggle_bookmark),false,"",false,false));
        }

        lMenu.add(new RowItem(R.drawable.menu_open_in_new_tab, 23,
                BrowserSettings.activity.getString(R.string.menu_open_in_new_tab), false, "", false, false));

        lMenu.add(new RowItem(R.drawable.menu_open_in_new_tab, 52,
                BrowserSettings.activity.getString(R.string.menu_open_in_new_tab_background), false, "", false, false));

        
        lMenu.add(new RowItem(enabled, R.drawable.menu_share, 2,
                BrowserSettings.activity.getString(R.string.menu_share), false, "", false, false));
        // Select text also requires API level 15 or lower, so on later releases it is always
        // disabled.
        lMenu.add(new RowItem(
                Build.VERSION.SDK_INT<= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && enabled,
                R.drawable.menu_select, 37,
                BrowserSettings.activity.getString(R.string.menu_select_text), false, "", false, false));
        lMenu.add(new RowItem(enabled, R.drawable.menu_copy, 24,
                BrowserSettings.activity.getString(R.string.menu_copy_url), false, "", false, false));
        // All rows built so far get the url in hint and the title in detail.
        for (RowItem item:lMenu){
          item.hint=url;
          item.detail=title;
        }
        // The save row is added after that loop and sets its own fields, so its detail carries the
        // anchor and not the title.
        if (anchor != null && anchor.startsWith("http")) {

            RowItem lastRow = new RowItem(enabled, R.drawable.menu_save, 25,
                    BrowserSettings.activity.getString(R.string.menu_save_url_image), false, "", false, false);
                   
            lMenu.add(lastRow);
            lastRow.hint=url;
            lastRow.detail=anchor;
        }

        BrowserViews.contextView.showFloatingMenu(0, TextUtils.isEmpty(title)?
                getFileNameFromUrl(url):title, view, false, x, y, 500
                * BrowserSettings.displayMetrics.densityDpi / 320, lMenu);
        
    }

    /**
     * Returns at once when there is no current tab.
     */
    public static void showPageMenu(View view,boolean showInputKeys,int x,int y ) {
        TabController forTab=BrowserSettings.tabManager.getCurrentTab();
        if(forTab==null){
          return;
        }
        
        
        ArrayList<RowItem> pMenu = new ArrayList<RowItem>();
        boolean enabled = false;
        String url = null;
        String title = null;
        // Only pages whose URL starts with "http" or "file" get a url, a title and enabled rows.
        // Otherwise url and title stay null, the bookmark, share, find and copy rows are disabled,
        // and close tab remains active.
        if (BrowserSettings.tabManager.getCurrentWebView()!=null&&!TextUtils.isEmpty( BrowserSettings.tabManager.getCurrentWebView().getUrl())&&
            (BrowserSettings.tabManager.getCurrentWebView().getUrl()
                        .startsWith("http") || 
                        BrowserSettings.tabManager.getCurrentWebView().getUrl()
                                .startsWith("file")))  {
           url= BrowserSettings.tabManager.getCurrentWebView().getUrl();
           title=BrowserSettings.tabManager.getCurrentWebView().getTitle();
           Bookmark b=BookmarkManager.getInstance(BrowserSettings.activity).findByUrl(url);
           int drawableId=R.drawable.menu_star_off;
           if(b!=null){
             if(b.isBookmark()){
               drawableId=R.drawable.menu_star_on;
             }
           }
           enabled = StartPageBuilder.isLocalPageUrl(url) == false;
         
           // local bookmark pages cannot be bookmarked themselves
           if(enabled || StartPageBuilder.parseCommandId(url)!=7){
             pMenu.add(new RowItem( drawableId, 1,
                 BrowserSettings.activity.getString(R.string.menu_toggle_bookmark), false, "", false, false));
           }else{
             pMenu.add(new RowItem(false, R.drawable.menu_star_off, 1,
                 BrowserSettings.activity.getString(R.string.menu_toggle_bookmark), false, "", false, false));             
             
           }
           
        } else {
           pMenu.add(new RowItem(false,R.drawable.menu_star_off, 1,
                    BrowserSettings.activity.getString(R.string.menu_toggle_bookmark),false,"",false,false));
           enabled = false;
        }
        
        pMenu.add(new RowItem( enabled, R.drawable.menu_share, 2,
                BrowserSettings.activity.getString(R.string.menu_share), false, "", false, false));
        pMenu.add(new RowItem( enabled, R.drawable.menu_find, 3,
                BrowserSettings.activity.getString(R.string.menu_find), false, "", false, false));
        pMenu.add(new RowItem( enabled, R.drawable.menu_copy, 24,
                BrowserSettings.activity.getString(R.string.menu_copy_url), false, "", false, false));
        pMenu.add(new RowItem(R.drawable.menu_close_tab, 16,
                BrowserSettings.activity.getString(R.string.menu_close_tab), false, "", false, false));

        for (RowItem item:pMenu){
           item.hint=url;
           item.detail=title;
         }
        
        // The popup title is the page title, or the URL when the title is empty; the URL itself
        // may be null.
        BrowserViews.contextView.showFloatingMenu(3, TextUtils.isEmpty(title)?
            url:title, view, showInputKeys, x, y, 500
                * BrowserSettings.displayMetrics.densityDpi / 320, pMenu);
    
    }

    /**
     * Pre-fills the user name and password when they are given. With no title, "host: realm" is
     * used. Sign-in, cancel and back-key cancel each go to a listener that holds the handler.
     */
    public static void showHttpAuthDialog(HttpAuthHandler handler,final String host, final String realm, String title, String username, String password, int focusId) {
        View v = LayoutInflater.from(BrowserSettings.activity).inflate(R.layout.http_authentication, null);
        if (username != null) {
            EditText usernameEdit = (EditText) v.findViewById(R.id.username_edit);
            usernameEdit.setText(username);
        }
        if (password != null) {
            EditText passwordEdit = (EditText) v.findViewById(R.id.password_edit);
            passwordEdit.setText(password);
        }
        if (title == null) {
            title = host + ": " + realm;
        }
        AlertDialog dialog = new AlertDialog.Builder(BrowserSettings.activity)
            .setTitle(title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(v)
            .setPositiveButton(R.string.sign_in, new HttpAuthLoginListener(v,host,realm,handler))
            .setNegativeButton(R.string.cancel, new HttpAuthCancelListener(handler))
            .setOnCancelListener(new HttpAuthDismissListener(handler))
            .create();
        // The soft-input mode is set before show() so the keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // focus the requested field, or the user name field by default
        if (focusId != 0) {
            // This runs after show(), once the dialog's content is in place. focusId is looked up
            // in the dialog; when it is 0, the user name field is focused instead.
            dialog.findViewById(focusId).requestFocus();
        } else {
            v.findViewById(R.id.username_edit).requestFocus();
        }
    }
    
      


    /**
     * Shared by extractZip and zipFiles. Each call replaces the handler and the progress dialog,
     * so only the latest job's references remain here.
     */
    static Handler handler;
    static ProgressDialog progressDialog;
    /**
     * Copies 1 KB at a time until read returns 0 or less. Both streams are closed after a normal
     * end. Any exception is swallowed and not reported to the caller.
     */
    static void copyStream(InputStream is, OutputStream os)
    {
        
        try {
      final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        for(;;)
        {
          int count=is.read(bytes, 0, buffer_size);
          if(count<=0)
                break;
          os.write(bytes, 0, count);
        }
        is.close();
        os.close();
        } catch(Exception ex){}
    }


    /**
     * Short toast on this class's activity; Toast.makeText must run on a thread with a Looper,
     * normally the UI thread.
     */
    public static void showErrorToast(String text){
      
      Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
      log(text);
    }
    
  
    /**
     * Seven clearing rows are always present; an exit row is appended when hasExit is set.
     */
    public static void showClearDataMenu(String title,boolean hasExit) {
      ArrayList<RowItem> dataMenu = new ArrayList<RowItem>();
      dataMenu.add(new RowItem(R.drawable.menu_cache, 43,
              BrowserSettings.activity.getString(R.string.menu_clear_cache), false, "", false, false));
      dataMenu.add(new RowItem(R.drawable.menu_cookies, 44,
              BrowserSettings.activity.getString(R.string.menu_clear_cookies), false, "", false, false));

      dataMenu.add(new RowItem(R.drawable.menu_passwords, 45,
              BrowserSettings.activity.getString(R.string.menu_clear_passwords), false, "", false, false));
      dataMenu.add(new RowItem(R.drawable.menu_form_data, 46,
              BrowserSettings.activity.getString(R.string.menu_clear_form_data), false, "", false, false));

      dataMenu.add(new RowItem(R.drawable.menu_history, 47,
              BrowserSettings.activity.getString(R.string.menu_clear_history), false, "", false, false));
      dataMenu.add(new RowItem(R.drawable.menu_location, 48,
              BrowserSettings.activity.getString(R.string.menu_clear_location), false, "", false, false));
      dataMenu.add(new RowItem(R.drawable.menu_clear, 51,
              BrowserSettings.activity.getString(R.string.menu_clear_all), false, "", false, false));
      // The first argument to showFloatingMenu changes from 0 to 1 only when the exit row is
      // present.
      int selectItem=0;
      if(hasExit){
        dataMenu.add(new RowItem(R.drawable.menu_exit, 49,
                BrowserSettings.activity.getString(R.string.menu_exit), false, "", false, false));
        selectItem=1;
      }
      // There is no anchor view; the popup is placed at the content frame's width on x and at 0 on
      // y.
      BrowserViews.contextView.showFloatingMenu(selectItem, title, null, true, BrowserViews.contentFrame.getWidth(),
              0, 420 * BrowserSettings.displayMetrics.densityDpi / 320, dataMenu);  
      
  }
  
    /**
     * clearCache(true) also deletes the cache files on disk. Only the current WebView is used. Any
     * exception, including a missing view, is swallowed, so clearAllData continues past it.
     */
    public static void clearWebCache(){
      try {
        BrowserSettings.tabManager.getCurrentWebView().clearCache(true);

      } 
      catch(Exception e){}
    }
    /**
     * The thumbnail is 90x80 density-independent pixels, truncated to int: 135x120 at density 1.5.
     */
    static int thumbnailWidth() {
        return (int) (90 * BrowserSettings.displayMetrics.density);
    }
    
    static int thumbnailHeight() {
        return (int) (80 * BrowserSettings.displayMetrics.density);
    }
    /**
     * Removes the stored geolocation permissions for all origins.
     */
    static public void clearGeolocation(){
      GeolocationPermissions.getInstance().clearAll();

    }
    
    /**
     * Clears visit and recent lists held by BookmarkManager, then writes both the recent and
     * bookmark stores so the cleared state is saved.
     */
    static public void clearDatabases(){
      BookmarkManager bookmarks=BookmarkManager.getInstance(activity);
      bookmarks.clearVisits();
      bookmarks.clearRecent();
      bookmarks.saveRecent();
      bookmarks.saveBookmarks();

    }
    
    /**
     * Uses a fixed path under "/sdcard" rather than asking the system for storage. It returns
     * false when that root is absent. Because exists() is also true for a plain file, a file with
     * the app directory's name also counts as present.
     */
    static public boolean ensureAppDirectory(){
      
      File sdcard=new File("/sdcard");            
      if(sdcard.exists()){
         File  xScope = new File("/sdcard/xScope");
         if(xScope.exists()){
             return true;
         }else{

            try{
              
            // mkdir creates only the last level, which is why the parent is checked first; any
            // exception gives false.
            return xScope.mkdir();
            
            }catch(Exception e){
              
              return false;
            }
         }
      }
      return false;
    }
    /**
     * Creates one level below the app directory. A name containing slashes needs its parents to
     * exist already, because mkdir does not create them. Failures, thrown or returned, give false.
     */
    static public boolean ensureDirectory(String name){
      
      if( ensureAppDirectory()){
      
        File  xCache = new File("/sdcard/xScope/" + name);
         if(xCache.exists()){
          return true;
         }else{
           
           try{
            return xCache.mkdir();
       
      }catch(Exception e){
        
      }
         }
      }
      return false;
    }
    public static String getFileNameFromUrl( String url){
      try{
      URL mUrl= new URL(url);
      File mFile=new File(URLDecoder.decode( mUrl.getPath()));
      String fileName=mFile.getName();
          return fileName;
      }catch(Exception e){
        log("exception in getFileNameFromUrl:"+e.toString());

      }
      // Reached only when the URL cannot be parsed or its path cannot be decoded. In that case the
      // text after the last "/" is used.
      String  originalName="";
      try{
      int lastIndex=url.lastIndexOf("/");
      originalName= url.substring(lastIndex+1);
      // Only a '?' after the first character cuts the query, so "a.png?x" becomes "a.png" while
      // "?x" stays whole.
      if(originalName.indexOf('?')>0){
        originalName=originalName.substring(0, originalName.indexOf('?'));
      }
      }catch(Exception e){
        log("exception in getFileNameFromUrl:"+e.toString());
      
      }
      // This timestamp name survives only if decoding throws, for example on a malformed escape
      // such as "%zz".
      String  fileName=System.currentTimeMillis() + ".unknow";
      try{
        fileName=URLDecoder.decode(originalName);
      }catch (Exception e){
        log("exception in getFileNameFromUrl:"+e.toString());

      }
      return fileName;
    }
    

    
    /**
     * Clears saved form-field data for all WebViews of this app.
     */
    static public void clearFormData(){
                                
      WebViewDatabase database= WebViewDatabase.getInstance(activity);
      database.clearFormData();
    }
    /**
     * Keeps the dot and the original case: "a.tar.GZ" → ".GZ", and a name with no dot → "". Null
     * input returns null instead of "".
     */
    public static String getFileExtension(String name) {       
       String ext;
          if(name==null){
            
          return null;
          }
          int mpos = name.lastIndexOf(".");
          if(mpos >=0){
            ext = name.substring(mpos);
          }else{
            ext = "";
          }        
        return ext;
                }
    
    /**
     * Clears both saved site passwords and stored HTTP authentication credentials.
     */
    static public void clearPasswords(){
                        
      WebViewDatabase database= WebViewDatabase.getInstance(activity);
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }
    /**
     * CookieManager is process-wide, so every tab loses its cookies.
     */
    static public void clearCookies(){
        
      CookieManager cookieManager= CookieManager.getInstance();
      cookieManager.removeAllCookie();
    }
    /**
     * clearWebCache swallows its own errors. The later calls are unguarded, so an exception in one
     * of them stops the calls after it.
     */
    static public void clearAllData(){
      clearWebCache();
      clearGeolocation();
      clearDatabases();
      clearFormData();
      clearPasswords();
      clearCookies();
      
    }
    
    /**
     * Add default entries to the bookmarks database.
     */
    public static void addDefaultBookmarks() {
        // Adds five fixed entries through BookmarkManager, each with false as the third argument.
        BookmarkManager bookmarkManager = BookmarkManager.getInstance(activity);
        
        bookmarkManager.addBookmark("Google", "http://www.google.com/",false);
        bookmarkManager.addBookmark("Facebook", "http://m.facebook.com/?refsrc=http%3A%2F%2Fwww.facebook.com%2F&_rdr",false);
        bookmarkManager.addBookmark("Wikipedia", "http://www.wikipedia.org/",false);
        bookmarkManager.addBookmark("Engadget", "http://mobile.engadget.com/",false);
        bookmarkManager.addBookmark("Android Phone", "http://phandroid.com/",false);
        
        // Then copies the bundled "cache" assets into the app directory's cache folder.
        copyAssetFolder("cache","cache");
    }

     /**
     * Share a file via email, bluetooth or something similar.
     * @param file              File to shoot away.
     */

     public static final void shareFile(File file)
     {
        
           // Any exception, including the case where no app handles the intent, is silently
           // ignored.
           try
           {
              PackageManager pm = activity.getPackageManager();
                 Intent shareIntent = new Intent(Intent.ACTION_SEND);
    
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getPath()));
    
                pm.resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    
                activity.startActivity(Intent.createChooser(shareIntent, file.getName()));
           }
           catch(Exception e)
           {
           }
        
     }    
    
  

    /**
     * Reads the whole asset and decodes it with the platform default charset. An IOException is
     * rethrown as a RuntimeException.
     */
    public static StringBuffer readAssetText(String fileName){
        
        try{

        InputStream is = BrowserSettings.activity.getAssets().open(fileName);
        // The buffer is sized from available() and filled by a single read.
        byte[] buffer=new byte[is.available()];
        is.read(buffer);
        
        is.close();
        
        StringBuffer out=new StringBuffer(new String(buffer));
        return out;
        }catch(IOException e){
          throw new RuntimeException(e);
        }
    }
   

 
  /**
   * Long-duration counterpart of showErrorToast; it also needs a Looper thread.
   */
  public static void showToast(String text){
    
    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    log(text);
  }
  
  

    /**
     * Opens the file with a VIEW intent whose MIME type comes from MimeTypeResolver, based on the
     * file name. Any failure, including no matching app, shows the t_fail_open toast.
     */
    public static void openFile(final File file0){
      try{
               
      Intent intent = new Intent();
      intent.setAction(android.content.Intent.ACTION_VIEW);

      MimeTypeResolver mimeType = new MimeTypeResolver();
      // The data and type must be set together; setDataAndType keeps both, whereas setting them
      // separately clears the other.
      intent.setDataAndType(Uri.fromFile(file0), mimeType.getMimeType(file0.getName()));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      BrowserSettings.activity.startActivity(intent);
      }catch(Exception e){
        showToast(activity.getResources().getString(R.string.t_fail_open));
      }
    }
 
 /**
  * True only while FLAG_FULLSCREEN is set in the window's current attributes.
  */
 public static boolean isFullscreen(){
    return (activity.getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0;
  }
  /**
   * Returns increasing ints within a process. The first id is the seed plus 1.
   */
  public static int nextId(){
    if(BrowserUtils.idCounter==0){
    
    // The seed is the current time in units of 100 seconds, so a restart begins far from earlier
    // ids. For example, 1,700,000,000,000 ms gives a seed of 17,000,000 and a first id of
    // 17,000,001.
    BrowserUtils.idCounter= Long.valueOf(System.currentTimeMillis()/100000).intValue();
    }
    BrowserUtils.idCounter++;
    // Wrapping past Integer.MAX_VALUE gives MIN_VALUE. Negating MIN_VALUE overflows back to
    // MIN_VALUE, and subtracting 100000 wraps to 2,147,383,648, which abs keeps. Numbering
    // therefore resumes just under the maximum.
    if(BrowserUtils.idCounter<0){
      BrowserUtils.idCounter=Math.abs(-BrowserUtils.idCounter-100000);
    }
    return BrowserUtils.idCounter ;
  }
  public static boolean isBookmarked(String url){
    return BookmarkManager.getInstance(BrowserSettings.activity).isBookmarked(url);
    
  }
 /**
  * Back is enabled by hasActiveTab rather than a history check, and forward by canGoForward. Both
  * are false when there is no current tab.
  */
 public static void updateNavigationButtons(){
 
   boolean hasActiveTab=BrowserSettings.tabManager.getCurrentTab()!=null&&BrowserSettings.tabManager.getCurrentTab().hasActiveTab();
   boolean canForward=BrowserSettings.tabManager.getCurrentTab()!=null&&BrowserSettings.tabManager.getCurrentTab().canGoForward();
   
   BrowserViews.backButton.setEnabled(hasActiveTab);

   BrowserViews.backButton.setClickable(hasActiveTab);
   
   // A disabled button is drawn at alpha 127, about half opacity.
   BrowserViews.backButton.setAlpha(hasActiveTab?255:127);
   
   
   BrowserViews.forwardButton.setEnabled(canForward);

   BrowserViews.forwardButton.setClickable(canForward);
   
   BrowserViews.forwardButton.setAlpha(canForward?255:127);

   
 }

  /**
   * Delegates to BookmarkManager.containsUrl.
   */
  public static boolean isInHistory(String url){
    return BookmarkManager.getInstance(BrowserSettings.activity).containsUrl(url);
    }

  /**
   * Returns "" for null or empty input and for text that URL cannot parse, such as "example.com"
   * with no scheme.
   */
  public static String getHost(String url){
    if (TextUtils.isEmpty(url)){
      return "";
  
    }
    try{
    URL url2=new URL(url);
    return url2.getHost();
    }catch(MalformedURLException e){
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Same reverse lookup as getFavicon, but it never downloads and does not special-case local
   * pages. Misses and malformed URLs give null.
   */
  public static BitmapDrawable getCachedFavicon(String url){
    try{
      URL mUrl= new URL(url);
      String host=mUrl.getHost();
      if(host!=null){
        for(int i=faviconHosts.size()-1;i>=0;i--){
          if(faviconHosts.get(i).equals(host)){
            return (BitmapDrawable) faviconIcons.get(i);
          }
        }
      }
    }catch(MalformedURLException e){
    }
    return null;
  }

  /**
   * These search templates take the query in place of %s; searchWeb picks between the mobile and
   * the desktop template.
   */
  static String mobileSearchUrl="http://www.google.com/m?q=%s";
  static String searchUrl="http://www.google.com/search?q=%s";

     
      /**
       * Convert text to a URL or Search according to the type of URL supplied.
       * 
       * @param text The text from the URL field
       * @return The final URL to take you to.
       */
      public static String toUrlOrSearch(String text) {

          // Handle some special URL patterns,
          // such as URLs without schemes and  URLs with internal spaces / queries
          String smartUrl = text.trim();
          // Works on the trimmed text. A space makes search more likely, but it is ignored when
          // the text already starts with a recognised scheme.
          boolean hasSpace = smartUrl.indexOf(' ') != -1;
          Matcher match = urlPattern.matcher(smartUrl);
          if (match.matches()) {
              if (hasSpace) {
                  smartUrl = smartUrl.replace(" ", "%20");
              }
          String protocol= match.group(1);
          String protocol2=protocol.toLowerCase();
          smartUrl= protocol.equals(protocol2)?smartUrl: (protocol2+match.group(2));
          return smartUrl;
          } else {
              // Text with spaces and no scheme is searched. A one-letter prefix followed by a
              // space picks a fixed search template: "g" for the general web search, and "w", "d"
              // and "l" for their own templates.
              if (hasSpace) {
                  // If there is a space in it, it is unlikely a url
                  if (smartUrl.length()>2&&smartUrl.charAt(1)==' '){
                    char ch=smartUrl.charAt(0);
                    if(ch=='g'){
                      return  searchWeb(smartUrl.substring(2));
                    }else if(ch=='w'){
                      return   URLUtil.composeSearchUrl(smartUrl.substring(2), "http://en.wikipedia.org/w/index.php?search=%s&go=Go","%s");
                    }else if(ch=='d'){
                      return   URLUtil.composeSearchUrl(smartUrl.substring(2),"http://dictionary.reference.com/search?q=%s","%s");
                    }
                    else if(ch=='l')
                    {
                      return     URLUtil.composeSearchUrl(smartUrl.substring(2),"http://www.google.com/m/search?site=local&q=%s&near=mountain+view", "%s");
                    }
                  }
                  return   searchWeb(smartUrl);
              }
              // Spaceless text that fits WEB_URL, such as "example.com", goes to guessUrl, which
              // adds a scheme.
              if(android.util.Patterns.WEB_URL.matcher(smartUrl).matches()){
                return  URLUtil.guessUrl(smartUrl);
              }
          }
          // Spaceless text that is not URL-shaped, such as "cats", becomes a web search.
          return  searchWeb(smartUrl);
      }
   
      /**
       * The desktop template is used only when pageUserAgent is exactly "desktop"; every other
       * value uses the mobile one.
       */
      private static String searchWeb(final String text){
        
        if( "desktop".equals(BrowserSettings.pageUserAgent))
          return   URLUtil.composeSearchUrl(text, searchUrl,"%s");
        return  URLUtil.composeSearchUrl(text, mobileSearchUrl,"%s");
      }
 
    /**
     * Returns true when the URL was handed to another app and false to let the WebView load it.
     * The specific prefix checks run before the generic non-web branch, so their special handling
     * takes priority. Null input returns false.
     */
    public static boolean handleSpecialUrl(final String url){
        log("handleSpecialRequest:" + url);
        
    
         if(url!=null){
         
           // Only this exact "geo:0,0?q=" prefix is caught here; other geo URIs reach the generic
           // branch. An ActivityNotFoundException from these three schemes reaches the caller.
           if(url.startsWith("geo:0,0?q=")|| url.startsWith("mailto:") || url.startsWith("tel:")){
             activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

             return true;
           }
         
           // Fixed map-link prefixes open through a chooser in a new task instead of loading in
           // the browser.
           if( url.startsWith("http://maps.google.com/maps?") || url.startsWith("http://maps.google.com/?q=")){
             Intent i=new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             activity.startActivity(Intent.createChooser(i, "Choose action:"));
             return true;
           }
           // App-store links, over http or their own scheme, get the BROWSABLE category and open
           // through a chooser.
           if( url.startsWith("http://market.android.com/search?") || url.startsWith("http://market.android.com/details?")||url.startsWith("market://")){
             Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( url));
             i.addCategory(Intent.CATEGORY_BROWSABLE);
             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

             activity.startActivity(Intent.createChooser(i, "Choose action:"));
             return true;
           }
           // Any URL beginning with "rtsp" is passed to a player app as a VIEW intent.
           if(url.startsWith("rtsp")){
             
              Intent playerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              playerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
              activity.startActivity(playerIntent);
              return true;
           }
           
          // True is returned even when no app could start, so the WebView never tries to load this
          // scheme.
          if(url.startsWith("vnd.youtube:")){
            try{
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
              
              }catch(Exception e){
                //ignore
                e.printStackTrace();
                
            }
            return true;
          }

           
            // Catches every remaining scheme except http, https, file and about:. Intent URIs are
            // parsed with URI_INTENT_SCHEME; a parse failure returns false.
            if(!url.startsWith("http") && !url.startsWith("file") && !url.startsWith("about:")){

              Intent i;
              try {
                  i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
              } catch (URISyntaxException ex) {
                  log("Bad URI " + url + ": " + ex.getMessage());
                  return false;
              }
              // With BROWSABLE added and the component cleared, only activities that declare the
              // BROWSABLE category can be chosen. The selector gets the same treatment on API 15
              // and above, where getSelector exists.
              i.addCategory(Intent.CATEGORY_BROWSABLE);
              i.setComponent(null);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                  Intent selector = i.getSelector();
                  if (selector != null) {
                      selector.addCategory(Intent.CATEGORY_BROWSABLE);
                      selector.setComponent(null);
                  }
              }
             
              // startActivityIfNeeded is given -1, so no result is expected. Its own boolean
              // result is not checked, so true is returned whenever it does not throw.
              if (activity.getPackageManager().resolveActivity(i, 0) != null) {
                  try {
                      activity.startActivityIfNeeded(i, -1);
                      return true;
                  } catch (Exception ex) {
                   log("intent is bad");
                  }
                  
              }else{
                  // try to find app install page
                  String packageName = i.getPackage();
                  if (packageName != null) {
                    try{
                      Intent j = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( "market://search?q=pname:" + packageName));
                      j.addCategory(Intent.CATEGORY_BROWSABLE);
                      activity.startActivity(j);
                    
                      return true;
                    }catch(Exception e){
               
                    }
                    
                  }
              }
          }else{
           
            log("handle special intent nothing");
          
          }
      }
      return false;
    }
    
    public static void noop(){
      //do nothing !!!
   }
    
    /**
     * Opens the system app-details screen for the current default browser.
     */
    public static void openAppSettings(){
      KeyValue keyValue=getDefaultBrowserInfo();
      // No default browser left to clear: the caller's reload shows that.
      if(keyValue==null) return;
      String pkg=keyValue.key;
      Intent i = new Intent(android.content.Intent.ACTION_VIEW);
      i.setClassName(
   "com.android.settings", 
   "com.android.settings.InstalledAppDetails");
      i.putExtra("pkg", pkg);
      i.putExtra("com.android.settings.ApplicationPkgName", pkg);

      try{
                
      // From API 9, the details screen is reached through ACTION_APPLICATION_DETAILS_SETTINGS with
      // a package: URI. Earlier releases use the explicit settings component with both extra keys.
      // Either result returns to the activity under the fixed request code, and any failure shows
      // a toast with the exception text appended.
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
        Uri packageURI = Uri.parse("package:"+keyValue.key);
        Intent intent2 = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
         
        BrowserSettings.activity.startActivityForResult(intent2,  5887755);
      }else{
         Intent intent1 = new Intent(Intent.ACTION_VIEW);
         intent1.setClassName( "com.android.settings","com.android.settings.InstalledAppDetails");
          
        intent1.putExtra("com.android.settings.ApplicationPkgName", keyValue.key);
        intent1.putExtra("pkg", keyValue.key);
        BrowserSettings.activity.startActivityForResult(intent1,  5887755);
      }
      }
      catch(Exception e){
        showErrorToast(BrowserSettings.activity.getString(R.string.t_fail_clear_default)+e.toString());
      }
    }
    
  
    /**
     * Resolves a VIEW intent for a sample http URL. The key is the package name and the value is
     * the application label.
     */
    public static KeyValue getDefaultBrowserInfo(){
      KeyValue res=null;
      PackageManager pm=activity.getPackageManager();
      Intent intent = new Intent();        
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("http://www.google.com"));
      ResolveInfo info = pm.resolveActivity(intent, 0);
      // When no default is set, resolveActivity returns the system chooser, whose package is
      // "android"; that case, like no handler at all, returns null.
      if(info != null && !("android".equals(info.activityInfo.packageName))){
        String packageName= info.activityInfo.packageName;
        String labelName=info.activityInfo.applicationInfo.loadLabel(pm).toString();
        res=new KeyValue(packageName,labelName);
      }
      return res;
    }
    /**
     * The two buttons route to FlashInstallListener and ForumLinkListener. The floating menu is
     * dismissed after the dialog is shown.
     */
    static public void showFlashInstallDialog() {
        AlertDialog.Builder installFlash = new AlertDialog.Builder(BrowserSettings.activity);
        installFlash.setTitle("Flash Player Installation");
        TextView view = new TextView(BrowserSettings.activity);
        view.setText("No Flash Player was detected.\nChoose a source to download the Adobe Flash Player (9/5/2012). \n" + "\n"
                + "Please wait until the download is completed.\n" + "\n"
                + "FLASH MAY FREEZE THE BROWSER FOR CERTAIN SITES.\n");
        installFlash.setView(view);
        // Padding is 12 and 6 density-independent pixels converted through densityDpi / 160, so 24
        // and 12 pixels at 320 dpi.
        view.setPadding(12 * BrowserSettings.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT, 6 * BrowserSettings.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT, 12
                * BrowserSettings.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT, 6 * BrowserSettings.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        installFlash.setNegativeButton(R.string.adobe, new FlashInstallListener());
        installFlash.setPositiveButton(R.string.xda,
                new ForumLinkListener());
        AlertDialog dialog = installFlash.create();
        dialog.show();
        BrowserViews.contextView.dismiss();

    }
    /**
     * Updates the bar and the action button from the page progress.
     */
    public static void updateProgress(int newProgress) {
        BrowserViews.progressBar.setProgress(newProgress % 100);
        // Taking the value modulo 100 means both 0 and 100 count as finished: the bar hides and
        // the button becomes refresh. A value of 45 shows the bar at 45 and a stop button.
        if (newProgress % 100 == 0) {

            BrowserViews.progressBar.setVisibility(View.GONE);
        } else {

            BrowserViews.progressBar.setVisibility(View.VISIBLE);

        }
        // The action button is left unchanged while the floating list is shown. Its tag string
        // always matches the icon that was set.
        if (BrowserViews.contextView.isListShown()== false) {

            if (newProgress % 100 == 0) {
                BrowserViews.actionButton.setImageResource(R.drawable.action_refresh);
                BrowserViews.actionButton.setTag("refresh");
            } else {
                BrowserViews.actionButton.setImageResource(R.drawable.action_stop);
                BrowserViews.actionButton.setTag("stop");
            }
        }

      
    }
    
    /**
     * Accepts null. After recycle the bitmap must not be drawn or read again.
     */
    static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {

            bitmap.recycle();
        }

    }
    /**
     * Two fixed rows anchored to anchor.
     */
    static public  void showDownloadsMenu(View anchor){
      ArrayList<RowItem> downloadsMenu=new ArrayList<RowItem>();
      downloadsMenu.add(new RowItem(R.drawable.menu_files, 41,
              BrowserSettings.activity.getString(R.string.menu_downloads_folder), false, "", false, false));
      downloadsMenu.add(new RowItem(R.drawable.menu_downloads_app, 42,
              BrowserSettings.activity.getString(R.string.menu_downloads_app), false, "", false, false));
      // y is the anchor's top, or 0 when there is no anchor; x is the context view's width.
      int y=0;
      if(anchor!=null){
        y=anchor.getTop();
      }
      BrowserViews.contextView.showFloatingMenu(0, null, anchor, false, BrowserViews.contextView.getWidth(), y, 400
          * BrowserSettings.displayMetrics.densityDpi / 320, downloadsMenu);

    }
    /**
     * Email-link menu; each row's hint carries the url.
     */
    public static void showEmailMenu(View view,int x,int y, final String url) {
      ArrayList<RowItem> menu = new ArrayList<RowItem>();
     
      
      menu.add(new RowItem(R.drawable.menu_email,19,
              BrowserSettings.activity.getString(R.string.menu_email), false, "", false, false));
      
      menu.add(new RowItem(R.drawable.menu_copy, 4,
              BrowserSettings.activity.getString(R.string.menu_copy), false, "", false, false));
      for(RowItem item:menu){
        item.hint=url;
      }
      BrowserViews.contextView.showFloatingMenu(0, url, view, false, x, y, 400
              * BrowserSettings.displayMetrics.densityDpi / 320, menu);
      
  }
    /**
     * Deletes depth-first: subdirectories recurse and plain children are deleted directly, all
     * before the parent. File.delete removes a directory only once it is empty. The booleans
     * returned by delete are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
            
            if(fileOrDirectory.isDirectory())
                    for (File child : fileOrDirectory.listFiles())
                         if(child.isDirectory())
                               deleteRecursive(child);
                                else
                                  child.delete();

            fileOrDirectory.delete();

         }

    
    /**
     * Image menu titled with the file name from the image URL; each row's hint carries that URL.
     */
    public static void showImageMenu(View view,int x,int y, final String url) {
        ArrayList<RowItem> menu = new ArrayList<RowItem>();
       
        
        menu.add(new RowItem(R.drawable.menu_save,21,
                BrowserSettings.activity.getString(R.string.menu_save), false, "", false, false));
        
        menu.add(new RowItem(R.drawable.menu_share, 2,
                BrowserSettings.activity.getString(R.string.menu_share), false, "", false, false));
        menu.add(new RowItem(R.drawable.menu_set_wallpaper,22,
                BrowserSettings.activity.getString(R.string.menu_set_wallpaper), false, "", false, false
                ));
        for(RowItem item:menu){
          item.hint=url;
        }
        BrowserViews.contextView.showFloatingMenu(0, getFileNameFromUrl(url), view, false, x, y, 400
                * BrowserSettings.displayMetrics.densityDpi / 320, menu);
        
    }
    /**
     * Parallel raw lists: the host at index i owns the drawable at index i in faviconIcons. Both
     * must change together so the lookups stay aligned.
     */
    static ArrayList faviconHosts=new ArrayList();
    static ArrayList faviconIcons=new ArrayList();
    
    /**
     * Shows a full-screen, indeterminate, non-cancelable progress dialog, then extracts on a new
     * thread.
     */
    public static void extractZip(File file){
      progressDialog = ProgressDialog.show(BrowserSettings.activity, "Extract Zip" , "Extracting files...",true,false);
      progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      String destDir=file.getParent();
  
      
      // The archive's parent directory plus a trailing "/" is the destination, so entries land
      // next to the archive.
      destDir+="/";
      // The handler is assigned before the thread starts, so the worker finds the new handler in
      // the static field.
      handler= new ExtractProgressHandler();//we create new handler (that is used for exchanging messages between threads)
      new Thread(new ZipExtractRunnable(file,destDir)).start();//we start new thread
    }


    /**
     * Same pattern as extractZip: the dialog first, then the handler, then the ZipCompressRunnable
     * thread.
     */
    static public void zipFiles(File file){
         
      progressDialog = ProgressDialog.show(BrowserSettings.activity, "Zip" , "Zipping files...",true,false);
      progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
      
      handler= new ZipProgressHandler(file);//we create new handler (that is used for exchanging messages between threads)
      new Thread(new ZipCompressRunnable(file)).start();//we start new thread
 
    }
    /**
     * Returns 0 for null, otherwise the view's reported progress.
     */
    public static int getTabProgress(ZoomWebView webView){
      return webView== null? 0 : webView.getProgress();

    }
    /**
     * Returns "" for null. A missing or empty title gives the "requesting" string while progress
     * is not a multiple of 100, and "" otherwise.
     */
    public static String getTabTitle(ZoomWebView webView){
      if(webView== null){
        return "";

      }
      String title=webView.getTitle();
      if(title ==null ||  "".equals(title) ){
        // A non-empty title goes through truncate with a limit of 60, so a long title keeps 59
        // characters.
        return webView.getProgress() %100 != 0 ?BrowserSettings.activity.getString(R.string.requesting):"";
        
      }else{
        return truncate(title,60);
      }
    }
  /**
   * A null view passes "" as the URL; the update is not forced, so it is skipped while the list is
   * shown.
   */
  public static void refreshUrlBar(ZoomWebView webView) {
         updateUrlBar(webView,webView==null?"":webView.getUrl(),false );
   
}

  /**
   * Null gives "". Strings longer than maxLength are cut to maxLength minus 1 characters, and a
   * string of exactly maxLength is kept whole.
   */
  public static String truncate(String cs,int maxLength){
    if(cs==null){
      return "";
    }
    return cs.length()>maxLength?cs.substring(0,maxLength-1):cs;
  }
  
  /**
   * Applies the orientation to the activity, then shows the matching icon. Any value other than
   * portrait or landscape shows the default rotation icon.
   */
  public static void setScreenOrientation(int orientation) {
      activity.setRequestedOrientation(orientation);
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
          BrowserViews.rotationButton.setImageResource(R.drawable.portrait_pressed);
      } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
          BrowserViews.rotationButton.setImageResource(R.drawable.landscape_pressed);
      } else {
          BrowserViews.rotationButton.setImageResource(R.drawable.menu_rotation);
      }
  }
  
  /**
   * Returns "" when the package lookup fails.
   */
  public static String getAppVersion(Context context){
      String  version="";
      try {
          version=context.getPackageManager().getPackageInfo(
            context.getPackageName(), 0 ).versionName;
      } catch (PackageManager.NameNotFoundException e) {
          //pass it
      }
      return version;
  }
  /**
   * Draws the package's icon at its intrinsic size into an ARGB_8888 bitmap and writes it as PNG
   * to the named private app file. Every exception is ignored, so a missing package leaves no
   * file.
   */
  public static void saveAppIcon(Context context,String packageName,String fileName) {
      PackageManager pm = context.getPackageManager();
      try {
          Drawable icon = pm.getApplicationIcon(packageName);
          if (icon != null) {
              FileOutputStream out = context.openFileOutput(
                      fileName, Context.MODE_WORLD_READABLE);
              // Drawables without an intrinsic size report -1, which makes createBitmap throw; the
              // outer catch absorbs that.
              icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                      icon.getIntrinsicHeight());
              int width = icon.getIntrinsicWidth();
              int height = icon.getIntrinsicHeight();
              Bitmap bitmap = Bitmap
                      .createBitmap(width, height, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(bitmap);
              icon.draw(canvas);
              // PNG is lossless, so the quality argument of 100 has no effect on the output.
              bitmap.compress(Bitmap.CompressFormat.PNG,
                      100, out);
              try {
                  out.flush();
              } catch (IOException e1) {
                  e1.printStackTrace();
              }
              try {
                  out.close();
              } catch (IOException e) {
                  
              }
          }
      } catch (Exception e) {
          // Ignore
      }
  }
 
  /**
   * Shares the URL as text with the title as subject. The two bitmaps travel as extras under
   * custom keys. If no app can handle the intent, nothing happens.
   */
  static  public final void shareContent(Context context, final String title,final String url,final Bitmap	bitmap_favicon, final Bitmap bitmap_screenshot) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, url);
      intent.putExtra(Intent.EXTRA_SUBJECT, title);
      intent.putExtra("share_favicon", bitmap_favicon);
      intent.putExtra("share_screenshot", bitmap_screenshot);
      try {
          context.startActivity(Intent.createChooser(intent, context
                  .getString(R.string.choosertitle_sharevia)));

      } catch (ActivityNotFoundException ex) {
          // if no app handles it, do nothing
      }
  }

  
  /**
   * Only ActivityNotFoundException turns into a toast; other exceptions reach the caller.
   */
  public static void startActivitySafely(final Intent intent ){
      try {
          activity.
                  startActivity(intent);
      } catch (ActivityNotFoundException e) {
          showErrorToast(activity
                  .getString(R.string.t_fail_open));
      }
  }
  /**
   * Switches between unlocked and locked rotation.
   */
  public static void toggleOrientation(){
    // From unlocked, it locks to the orientation currently on screen. From any locked value, it
    // returns to SCREEN_ORIENTATION_SENSOR. The result is then applied and shown by
    // setScreenOrientation.
    if(BrowserSettings.orientation==ActivityInfo.SCREEN_ORIENTATION_SENSOR){

      int currentOrientation= activity.getResources().getConfiguration().orientation;
      if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE){
        BrowserSettings.orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        
      }else{
        BrowserSettings.orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        
      }
    }
    else{
      BrowserSettings.orientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
     setScreenOrientation(BrowserSettings.orientation);
  }
  /**
   * Map-link menu; each row's hint carries the url.
   */
  public static void showMapMenu(View view,int x,int y, final String url) {
    ArrayList<RowItem> menu = new ArrayList<RowItem>();
   
    
    menu.add(new RowItem(R.drawable.menu_map,20,
            BrowserSettings.activity.getString(R.string.menu_map), false, "", false, false));
    
    menu.add(new RowItem(R.drawable.menu_copy, 4,
            BrowserSettings.activity.getString(R.string.menu_copy), false, "", false, false));
    for(RowItem item:menu){
      item.hint=url;
    }
    BrowserViews.contextView.showFloatingMenu(0, url, view, false, x, y, 400
            * BrowserSettings.displayMetrics.densityDpi / 320, menu);
    
  }
  /**
   * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are always set or cleared together.
   */
  public static void setFullscreen(boolean fullscreen){
    if(fullscreen){
     
      WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
      // setAttributes is needed to push the changed flags to the window; changing the params
      // object alone updates nothing.
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      activity.getWindow().setAttributes(attrs);
      
      
    }else{
      WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
      activity.getWindow().setAttributes(attrs);
    }
  } 
  /**
   * Builds the overflow menu anchored to overflowButton.
   */
  public static void showOptionsMenu(View view) {
    ArrayList<RowItem> menu = new ArrayList<RowItem>();
    // The page-options row appears only while page options are hidden.
    if(BrowserSettings.showPageOptions==false){
      menu.add(new RowItem( ThemeResources.aboutIcon, 53,
          BrowserSettings.activity.getString(R.string.setting_show_page_options), false, "", false, false));
    }
    // The forward row is shown only when the setting is on and a tab exists; it is enabled by
    // canGoForward.
    if(BrowserSettings.showForward==true){
      TabController forTab=BrowserSettings.tabManager.getCurrentTab();
      if(forTab!=null){
      menu.add(new RowItem(forTab.canGoForward(), R.drawable.action_forward, 50,
          BrowserSettings.activity.getString(R.string.menu_forward), false, "", false, false));
      }
    }
    // With no homepage, the home row carries the bookmarks label as its hint and no separate
    // bookmarks row is added. With a homepage, the two rows are separate.
    if(TextUtils.isEmpty(BrowserSettings.homepageUrl)){
      menu.add(new RowItem( R.drawable.menu_home, 38,
        BrowserSettings.activity.getString(R.string.action_home), true, BrowserSettings.activity.getString(R.string.action_bookmarks), false, false));
     }
     else{
    
      menu.add(new RowItem( R.drawable.menu_home, 38,
          BrowserSettings.activity.getString(R.string.action_home), false, "", false, false));
      menu.add(new RowItem( R.drawable.menu_bookmark, 5001,
          BrowserSettings.activity.getString(R.string.action_bookmarks), false, "", false, false));
    }
    
    menu.add(new RowItem(R.drawable.menu_toggle, 5,
            BrowserSettings.activity.getString(R.string.menu_toggle), false, "", false, false));
   
    menu.add(new RowItem(R.drawable.menu_history, 6,
          BrowserSettings.activity.getString(R.string.menu_history), false, "", false, false));
    menu.add(new RowItem(R.drawable.menu_files, 7,
      BrowserSettings.activity.getString(R.string.menu_files), false, "", false, false));
    menu.add(new RowItem(R.drawable.menu_downloads, 40,
        BrowserSettings.activity.getString(R.string.menu_downloads), false, "", false, false));
 
    menu.add(new RowItem(R.drawable.menu_settings, 8,
            BrowserSettings.activity.getString(R.string.menu_settings), false, "", false, false));
    menu.add(new RowItem( R.drawable.menu_help, 39,
          BrowserSettings.activity.getString(R.string.menu_help), false, "", false, false));

    // x is the context view's width and y is 0; the width is 400 × densityDpi / 320.
    BrowserViews.contextView.showFloatingMenu(0, null, BrowserViews.overflowButton, false, BrowserViews.contextView.getWidth(), 0, 400
          * BrowserSettings.displayMetrics.densityDpi / 320, menu);
    
    }
  /**
   * A two-button choice: auto goes to ApplyYesListener and on-demand goes to ApplyNoListener. The
   * message is set after create() and before show().
   */
  public static void showFlashModeDialog() {
    AlertDialog dlg = new AlertDialog.Builder(BrowserSettings.activity).setTitle(BrowserSettings.activity.getString(R.string.setting_flash_mode))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(R.string.setting_flash_mode_auto, new ApplyYesListener())
            .setNegativeButton(R.string.setting_flash_mode_on_demand, new ApplyNoListener())
            .create();
    dlg.setMessage("");
    dlg.show();
}
}
