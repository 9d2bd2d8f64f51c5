/*
 * Supplies free and total byte counts for a filesystem path through StatFs.
 */
package app.mRelease;

import android.os.StatFs;

public class StatFsStorageInfo implements StorageInfo {
    private StatFs statFs;

    public StatFsStorageInfo(String str) {
        statFs = new StatFs(str);
    }

    @Override
    public long getAvailableBytes() {
        // The cast to long comes before the multiply, so large volumes don't overflow int.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    @Override
    public long getTotalBytes() {
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }
}
