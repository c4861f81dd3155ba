package snap.db.connection;

/**
 * The job of Db on the machine's MariaDB (127.0.0.1:3306, database test).
 */
public class DbMariaDbTest extends DbJobBase {
	public DbMariaDbTest() {
		super("maria", DbType.MYSql, "bigint auto_increment primary key");
	}
}
