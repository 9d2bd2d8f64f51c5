/*
 * A source of one byte count, which QuotaManager reads when it sizes its reservation.
 */
package app.mRelease;

public interface CacheSizeSource {
    long getSize();
}
