package app.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The lease that lets one opening run at a time.
 */
public class TimedLeaseTest {

    /**
     * A second opening while one runs is refused as busy; after the first ends the lease stays closed
     * for the release delay, then the next opening may start.
     */
    @Test
    public void secondOpeningWhileOneRunsIsRefusedAsBusy() {
        final long[] now = {1000L};
        TimedLease lease = new TimedLease(() -> now[0]);
        Object first = new Object();
        Object second = new Object();

        assertTrue(lease.tryAcquire(first));
        assertFalse(lease.tryAcquire(second));
        assertFalse(lease.releaseAfter(second, 0));

        assertTrue(lease.releaseAfter(first, 500));
        now[0] += 499;
        assertFalse(lease.tryAcquire(second));
        now[0] += 1;
        assertTrue(lease.tryAcquire(second));
        assertTrue(lease.isOwnedBy(second));
    }
}
