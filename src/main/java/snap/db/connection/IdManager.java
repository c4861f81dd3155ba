package snap.db.connection;

import java.sql.SQLException;

/**
 * Hands out ids from blocks of size reserved in the configuration store under idName. The stored
 * value is the start of the next unreserved block.
 */
public class IdManager {
    private long nextvalue = 0;
    /**
     * -1 means no block has been fetched yet.
     */
    private long nextlimit = -1;
    private long size = 5000;
    /**
     * Start of the reserved block to use next, -1 while none is reserved.
     */
    private volatile long nextblock = -1;
    private String idName;
    private DbConfiguration db;
    private TransactionHandler th;

    public IdManager(String idName, DbConfiguration db, TransactionHandler th) {
        this.idName = idName;
        this.db = db;
        this.th = th;
    }

    /**
     * Returns next available unique id
     */
    Long getNextId() {
        boolean fetchAhead = false;
        long value;
        synchronized (this) {
            if (nextlimit == -1) {
                nextlimit = 0;
                // Must fetch before continuing
                fetchNow();
            }
            // Reserves the next block halfway through the current one, outside the lock. Example:
            // store holds 0. The first call reserves 0–4999 and writes 5000. At id 2500 the next
            // block 5000–9999 is reserved and 10000 is written.
            if (nextvalue == nextlimit - (size / 2)) {
                // Fetch soon
                fetchAhead = true;
            }
            if (nextvalue == nextlimit) {
                // Use the next block, reserved now if the fetch ahead failed or is not done.
                if (nextblock == -1)
                    fetchNow();
                nextvalue = nextblock;
                nextblock = -1;
                nextlimit = nextvalue + size;
            }
            // The next available one is the current value
            value = nextvalue++;
        }
        if (fetchAhead) {
            fetchNow();
        }
        return value;
    }

    private void fetchNow() {
        // One fetch at a time on th, so a fetch ahead still running ends before getNextId fetches.
        synchronized (th) {
            db.getValueSynchronized(th, idName, "0", new DbConfiguration.ConfigurationValueListener() {
                @Override
                public void value(String key, String val, DbConfiguration config) {
                    long blockStart = Long.parseLong(val);
                    long newval = blockStart + size;
                    config.setValue(th, key, "" + newval);
                    try {
                        // Commits the reservation at once so other processes see the advanced value.
                        // commit also closes th's connections.
                        th.commit();
                    } catch (SQLException e) {
                        throw new RuntimeException("Error trying to fetch next key value for id'" + idName + "'", e);
                    }
                    // Recorded only after the commit succeeds. A failed commit throws and leaves
                    // nextblock unchanged, so getNextId reserves a block itself when it needs one.
                    nextblock = blockStart;
                }
            });
        }
    }
}
