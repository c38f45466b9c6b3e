/*
 * Holds the last server sync time and a sync counter.
 */
package app.crypto;

import java.util.Date;

public class SyncState {
    private Date lastServerSyncDate;
    private int syncCount;

    /**
     * A value of -1 is ignored and keeps any earlier date.
     */
    public void setLastServerSyncDate(final long value) {
        if (value != -1) {
            lastServerSyncDate = new Date(value);
        }
    }

    /**
     * Returns a copy, or null if never set.
     */
    public Date getLastServerSyncDate() {
        return (lastServerSyncDate != null) ? new Date(lastServerSyncDate.getTime()) : null;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public int getSyncCount() {
        return syncCount;
    }
}
