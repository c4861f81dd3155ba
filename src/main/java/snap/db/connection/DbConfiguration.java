package snap.db.connection;

/**
 * Implemented by classes that can be used to get configuration values
 */
public interface DbConfiguration {
    /**
     * Both implementations call the listener while holding a lock on the key or the store. A read
     * followed by setValue inside the listener therefore does not interleave with other callers.
     */
    void getValueSynchronized(TransactionHandler context, String key, String defaultVal, ConfigurationValueListener listener);

    String getValue(TransactionHandler context, String key, String defaultVal);

    void setValue(TransactionHandler context, String key, String value);

    public static interface ConfigurationValueListener {
        public void value(String key, String value, DbConfiguration config);
    }
}
