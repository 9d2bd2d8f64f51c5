package app.mRelease;

import android.content.Context;
import android.webkit.WebStorage;

/**
 * Grants WebStorage quotas out of a budget computed once from storage size. reservedBytes tracks
 * how much has been handed out.
 */
class QuotaManager {
    private static long UNKNOWN_SIZE = -1;
    private final Context context;
    private StorageInfo storageInfo;
    private final long totalBytes;
    private long reservedBytes;

    public QuotaManager(Context context, StorageInfo storageInfo, CacheSizeSource cacheSizeSource) {
        this.context = context;
        this.storageInfo = storageInfo;
        this.totalBytes = computeAvailableQuota();
        // The first reservation is a quarter of the budget or the current app cache size,
        // whichever is larger.
        this.reservedBytes = Math.max(this.totalBytes / 4, cacheSizeSource.getSize());
    }

    private long computeAvailableQuota() {
        long availableBytes = this.storageInfo.getAvailableBytes();
        long totalBytes = this.storageInfo.getTotalBytes();
        return computeQuota(totalBytes, availableBytes);
    }

    /**
     * j is total bytes and j2 is available bytes. Nonpositive values, or available above total,
     * give 0. For 8192 MiB total and 4096 MiB available: 8192 MiB / (2 << 3) = 512 MiB, and half
     * the available space is 2048 MiB. The smaller is 512 MiB. Results under 1 MiB become 0, and
     * others round up to whole MiB.
     */
    static long computeQuota(long j, long j2) {
        if (j <= 0 || j2 <= 0 || j2 > j) {
            return 0;
        }
        long min = (long) Math.min(Math.floor((double) (j / ((long) (2 << ((int) Math.floor(Math.log10((double) (j / 1048576)))))))), Math.floor((double) (j2 / 2)));
        return min < 1048576 ? 0 : ((min / 1048576) + (min % 1048576 == 0 ? 0 : 1)) * 1048576;
    }

    private void clearQuota() {
    }

    public void updateAppCacheQuota(long j, long j2, WebStorage.QuotaUpdater quotaUpdater) {
        long j3 = this.totalBytes;
        long j4 = this.reservedBytes;
        // The request plus 512 KiB of headroom must fit in the budget left after j2 and the
        // reservation. Otherwise quota 0 is granted.
        if (j3 - j2 - j4 < j + 524288L) {
            if (j2 > 0) {
                clearQuota();
            }
            quotaUpdater.updateQuota(0);
            return;
        }
        this.reservedBytes = j4 + (j + 524288L);
        quotaUpdater.updateQuota(this.reservedBytes);
    }

    public void updateDatabaseQuota(String str, String str2, long j, long j2, long j3, WebStorage.QuotaUpdater quotaUpdater) {
        // With no room left the current quota j is returned unchanged. With j 0, j2 is granted
        // only if it fits. Otherwise j grows by j2, or by up to 1 MiB when j2 is 0. A step that
        // does not fit keeps j. Example: j 5 MiB, j2 0, 3 MiB of room gives 6 MiB.
        long j4 = (this.totalBytes - j3) - this.reservedBytes;
        if (j4 <= 0) {
            if (j3 > 0) {
                clearQuota();
            }
            quotaUpdater.updateQuota(j);
            return;
        }
        long j5;
        if (j == 0) {
            j5 = j4 < j2 ? 0 : j2;
        } else {
            long j6;
            if (j2 == 0) {
                j6 = Math.min(1048576L, j4);
            } else {
                j6 = j2;
            }
            j5 = j + j6;
            if (j6 > j4) {
                j5 = j;
            }
        }
        quotaUpdater.updateQuota(j5);
    }
}
