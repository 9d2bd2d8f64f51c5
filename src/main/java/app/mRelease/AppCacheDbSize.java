/*
 * Reports the byte size of the ApplicationCache.db file inside a given directory; a missing file
 * gives 0, as File.length does.
 */
package app.mRelease;

import java.io.File;

public class AppCacheDbSize implements CacheSizeSource {
    private String cacheDir;

    public AppCacheDbSize(String str) {
        cacheDir = str;
    }

    @Override
    public long getSize() {
        return new File(cacheDir + File.separator + "ApplicationCache.db").length();
    }
}
