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
     * Nonpositive values, or available above total, give 0. For 8192 MiB total and 4096 MiB
     * available: 8192 MiB / (2 << 3) = 512 MiB, and half the available space is 2048 MiB. The
     * smaller is 512 MiB. Results under 1 MiB become 0, and others round up to whole MiB.
     */
    static long computeQuota(long totalBytes, long availableBytes) {
        if (totalBytes <= 0 || availableBytes <= 0 || availableBytes > totalBytes) {
            return 0;
        }
        long min = (long) Math.min(Math.floor((double) (totalBytes / ((long) (2 << ((int) Math.floor(Math.log10((double) (totalBytes / 1048576)))))))), Math.floor((double) (availableBytes / 2)));
        return min < 1048576 ? 0 : ((min / 1048576) + (min % 1048576 == 0 ? 0 : 1)) * 1048576;
    }

    private void clearQuota() {
    }

    public void updateAppCacheQuota(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // The request plus 512 KiB of headroom must fit in the budget left after quota and the
        // reservation. Otherwise quota 0 is granted.
        if (this.totalBytes - quota - this.reservedBytes < requiredStorage + 524288L) {
            if (quota > 0) {
                clearQuota();
            }
            quotaUpdater.updateQuota(0);
            return;
        }
        this.reservedBytes += requiredStorage + 524288L;
        quotaUpdater.updateQuota(this.reservedBytes);
    }

    public void updateDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // With no room left the current quota is returned unchanged. With a current quota of 0,
        // estimatedSize is granted only if it fits. Otherwise the quota grows by estimatedSize, or
        // by up to 1 MiB when that is 0. A step that does not fit keeps the current quota.
        // Example: current 5 MiB, estimated 0, 3 MiB of room gives 6 MiB.
        long room = (this.totalBytes - totalUsedQuota) - this.reservedBytes;
        if (room <= 0) {
            if (totalUsedQuota > 0) {
                clearQuota();
            }
            quotaUpdater.updateQuota(currentQuota);
            return;
        }
        long newQuota;
        if (currentQuota == 0) {
            newQuota = room < estimatedSize ? 0 : estimatedSize;
        } else {
            long step;
            if (estimatedSize == 0) {
                step = Math.min(1048576L, room);
            } else {
                step = estimatedSize;
            }
            newQuota = currentQuota + step;
            if (step > room) {
                newQuota = currentQuota;
            }
        }
        quotaUpdater.updateQuota(newQuota);
    }
}
