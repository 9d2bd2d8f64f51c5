/*
 * Background thread that writes one bitmap as a PNG into the cache folder, named after the
 * URL-encoded file name, and then recycles the bitmap.
 */
package app.mRelease;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

class BitmapSaveThread extends Thread {
    private final Bitmap bitmap;
    private final String fileName;

    BitmapSaveThread(String fileName, Bitmap bitmap) {
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    public void run() {
        try {
            FileOutputStream stream = new FileOutputStream("/sdcard/xScope/cache/" + URLEncoder.encode(this.fileName) + ".png");
            // PNG is lossless, so the quality value 90 has no effect here.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            // Recycled only after compress has written it out; an earlier exception skips this.
            BrowserUtils.recycleBitmap(this.bitmap);
            // A .nomedia file keeps the media scanner from listing the cached images.
            File file = new File("/sdcard/xScope/cache/.nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
        }
    }
}
