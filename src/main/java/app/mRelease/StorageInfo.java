/*
 * Free and total byte counts of a volume, which QuotaManager reads to size its quota.
 */
package app.mRelease;

public interface StorageInfo {
    long getAvailableBytes();
    long getTotalBytes();
}
