package snap.db.connection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to handle sql transactions.
 */
public class TransactionHandler implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(TransactionHandler.class);

    /**
     * Connections are held statically by handler number, not per instance. Deserialized copies
     * with the same number therefore reach the same connections.
     */
    private static final Map<Long, Map<String, Connection>> connections = new ConcurrentHashMap<>();
    /**
     * Incremented only while synchronized on connections, so numbers are never reused within one
     * JVM.
     */
    private static long nextTransactionHandlerNum = 0;
    private static Properties config = null;

    private boolean clone = false;
    private Throwable createdBy = null;
    private long handlerNumber;

    public TransactionHandler() {
        synchronized (connections) {
            handlerNumber = nextTransactionHandlerNum++;
        }
        // The creation stack trace is captured only with trace logging on. finalize reports it
        // when a handler was never closed.
        if (log.isTraceEnabled())
            createdBy = new Throwable("Create Stack Trace. (This is not an exception)");
    }

    /**
     * Marks deserialized copies as clones so they never close the shared connections.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        stream.defaultReadObject();
        clone = true;
    }

    public static void setConfig(Properties config) {
        TransactionHandler.config = config;
    }

    /**
     * Gets or creates a new connection
     *
     * @throws SQLException
     */
    public Connection getConnection(String connectionName) throws SQLException {
        Map<String, Connection> mp = getHandlerConnections();
        Connection c = mp.get(connectionName);
        // Checked again under the lock so two threads do not both build a connection for the same
        // name. A closed connection is replaced.
        if (c == null || c.isClosed()) {
            synchronized (mp) {
                c = mp.get(connectionName);
                if (c == null || c.isClosed()) {
                    c = buildNewConnection(connectionName);
                    mp.put(connectionName, c);
                }
            }
        }
        return c;
    }

    private Connection buildNewConnection(String connectionName) throws SQLException {
        // The config given to setConfig, else the one of Db.
        Properties config = TransactionHandler.config != null ? TransactionHandler.config : Db.getConfig();
        Connection c;
        Context ctx = null;
        // Config keys are name.url, name.user, name.password and name.class. When name.url is
        // absent, the name is looked up as a JNDI DataSource.
        if (config.containsKey(connectionName + ".url")) {
            // If a direct connection JDBC connection exists in the file connecting to that in place of any app server connection pool
            String url = config.getProperty(connectionName + ".url");
            String username = config.getProperty(connectionName + ".user");
            String password = config.getProperty(connectionName + ".password");
            String jdbcClass = config.getProperty(connectionName + ".class");
            try {
                Class.forName(jdbcClass); // Ensure the jdbc driver is on the classpath
            } catch (ClassNotFoundException e) {
                throw new SQLException(e);
            }
            c = DriverManager.getConnection(url, username, password);
            // Auto-commit is turned off so the work stays open until commit or rollback.
            // DataSource connections keep whatever setting the pool gives them.
            c.setAutoCommit(false);
        } else {
            try {
                ctx = new InitialContext();
                DataSource ds = (DataSource) ctx.lookup(connectionName);
                c = ds.getConnection();
            } catch (NamingException e) {
                throw new SQLException("Could not find data source " + connectionName);
            } finally {
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (NamingException e) {
                        log.warn("Error closing context in finally block " + e, e);
                    }
                }
            }
        }
        return c;
    }

    /**
     * Gets the open connections of this transaction handler, keyed by connection name.
     */
    private Map<String, Connection> getHandlerConnections() {
        Map<String, Connection> mp = connections.get(handlerNumber);
        if (mp == null) {
            synchronized (connections) {
                mp = connections.get(handlerNumber);
                if (mp == null) {
                    mp = new HashMap<>();
                    connections.put(handlerNumber, mp);
                }
            }
        }
        return mp;
    }

    /**
     * Called to commit a transaction
     *
     * @throws SQLException
     */
    public void commit() throws SQLException {
        // If one connection's commit throws, the earlier ones stay committed and close is not
        // reached.
        if (connections.get(handlerNumber) != null) {
            Collection<Connection> cs = connections.get(handlerNumber).values();
            if (cs != null) {
                for (Connection c : cs) {
                    c.commit();
                }
            }
        }
        // After commit the handler holds no connections. A later getConnection opens new ones.
        close();
    }

    /**
     * Called to rollback a transaction
     *
     * @throws SQLException
     */
    public void rollback() throws SQLException {
        if (connections.get(handlerNumber) != null) {
            Collection<Connection> cs = connections.get(handlerNumber).values();
            if (cs != null) {
                for (Connection c : cs) {
                    c.rollback();
                }
            }
        }
        close();
    }

    /**
     * This closes all the connections for this transaction.
     */
    public void close() {
        // Without close connections continue to build up, In general the app should
        // call commit, or rollback so this should do nothing.
        if (!clone) {
            // Clones skip this, so only the handler that was not deserialized closes the shared
            // connections.
            if (connections.get(handlerNumber) != null) {
                Collection<Connection> cs = connections.get(handlerNumber).values();
                if (cs != null) {
                    for (Connection c : cs) {
                        try {
                            c.close();
                        } catch (SQLException e) {
                            log.warn(e.getMessage(), e);
                        }
                    }
                    // The entry is removed so the next getConnection builds fresh connections and
                    // the map does not grow.
                    synchronized (connections) {
                        connections.get(handlerNumber).clear();
                        connections.remove(handlerNumber);
                    }
                }
            }
        }

    }

    /**
     * Warns when connections are still open at garbage collection and closes them.
     */
    public void finalize() {
        // Warns only for a non-clone that still has open connections. The close that follows does
        // nothing for clones.
        if (!clone) {
            if (connections.get(handlerNumber) != null) {
                if (createdBy != null) {
                    log.warn("Transaction Handler is closed by garbage collection not by application. The following Stack trace shows where this handler was built.", createdBy);
                } else {
                    log.warn("Transaction Handler is closed by garbage collection not by application.");                   
                }
            }
        }
        close();
    }
}
