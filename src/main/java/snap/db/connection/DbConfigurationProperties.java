/*
 * Keeps configuration in a Properties object and synchronizes on it for every read and write; the
 * TransactionHandler argument is not used.
 */
package snap.db.connection;

import java.util.Properties;

public class DbConfigurationProperties implements DbConfiguration {

    private Properties properties;

    
    
    public DbConfigurationProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public String getValue(TransactionHandler context, String key, String defaultVal) {
        synchronized (properties) {
            // A missing key is stored with defaultVal, so later reads return it even when they
            // pass another default; a null defaultVal makes Hashtable.put throw
            // NullPointerException.
            if (!properties.containsKey(key)) {
                properties.put(key, defaultVal);
            }
            return properties.getProperty(key);
        }
    }

    @Override
    public void getValueSynchronized(TransactionHandler context, String key, String defaultVal, ConfigurationValueListener handler) {
        synchronized (properties) {
            if (!properties.containsKey(key)) {
                properties.put(key, defaultVal);
            }
            // The listener runs while the lock is held, so a setValue it makes reenters the same
            // monitor and no other thread can act in between.
            handler.value(key,properties.getProperty(key),this);
        }
    }

    @Override
    public void setValue(TransactionHandler context, String key, String value) {
        synchronized (properties) {
            properties.put(key,value);
        }
    }

}
