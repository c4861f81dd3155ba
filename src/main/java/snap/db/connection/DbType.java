/*
 * Each supported database supplies feature flags and SQL text for record locking, lock timeouts,
 * the last generated id and name quoting. Oracle reports neither primitive types nor
 * auto-increment and throws SQLException for the last-id query, while HSql and Oracle both throw
 * for a lock timeout.
 */
package snap.db.connection;

import java.sql.SQLException;

/**
 * This is an enum for database types and differences in sql syntax for special queries
 */
public enum DbType {
    HSql {
        public boolean supportsPrimitiveTypes(){ return true;}
        public boolean supportsAutoIncrement(){ return true;}
        public String  sqlSetLockTimout() throws SQLException { throw new SQLException("SetLockTimout not supported on HSQL."); }
        // TABLE and IDFIELD are placeholder text and :id a named parameter.
        public String  sqlLockRecord(){ return "select * from TABLE where IDFIELD=:id for update"; }
        public String  sqlReturnLastAutoincrementId(){ return "call identity()";}
        public String  sqlNameBracket(){ return ""; }
    },
    MYSql {
        public boolean supportsPrimitiveTypes(){ return true;}
        public boolean supportsAutoIncrement(){ return true;}
        // The ? is a JDBC positional parameter, set to the timeout in seconds, unlike the :id
        // named form in the lock query.
        public String  sqlSetLockTimout() throws SQLException { return "SET innodb_lock_wait_timeout = ?";}
        public String  sqlLockRecord(){ return "select * from TABLE where IDFIELD=:id for update";}
        // last_insert_id() returns the id generated on the same connection, so it must run on the
        // connection that did the insert.
        public String  sqlReturnLastAutoincrementId() {    return "select last_insert_id()";}
        // Backtick is MySQL's identifier quote for table and column names.
        public String  sqlNameBracket(){ return "`";}
    },
    Oracle {
        public boolean supportsPrimitiveTypes(){ return false;}
        public boolean supportsAutoIncrement(){ return false;}
        public String  sqlSetLockTimout() throws SQLException { throw new SQLException("SetLockTimout not supported on Oracle.");}
        public String  sqlLockRecord(){ return "select * from TABLE where IDFIELD=:id for update";}
        public String  sqlReturnLastAutoincrementId() throws SQLException { throw new SQLException("Autoincrement not supported on Oracle.");}
        public String  sqlNameBracket(){ return "";}
    };

    public abstract boolean supportsPrimitiveTypes();
    public abstract boolean supportsAutoIncrement();
    public abstract String  sqlSetLockTimout() throws SQLException;
    public abstract String  sqlLockRecord() throws SQLException;
    public abstract String  sqlReturnLastAutoincrementId() throws SQLException;
    public abstract String  sqlNameBracket();
}
