/*
 * Shared JUnit body for the Db tests on one configured database. A static block registers
 * connection properties for two names and passes them to Db.setConfig before any Db is built.
 * Before each test the three tables are recreated through plain JDBC. job() then runs an insert,
 * select, update, search and delete round trip for each id type the DbType allows. It also runs a
 * named SnapStatement that writes a blob, and an update plus insert that a TransactionHandler
 * rolls back. A subclass supplies the config name, the DbType and the column definition used for
 * auto-increment ids.
 */
package snap.db.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import snap.db.connection.Db.IdType;

/**
 * The job of Db on one database (a subclass names it): a bean through each id type, a custom
 * SnapStatement with a blob and a transaction rolled back. Also holds the configuration of both.
 */
public abstract class DbJobBase {

	/**
	 * Keys take the form name.url, name.user, name.password and name.class. The static block runs
	 * at class initialization, so both entries reach Db.setConfig before any test builds a Db.
	 */
	static final Properties CONFIG = new Properties();
	static {
		set(CONFIG, "hsql", "jdbc:hsqldb:mem:snap", "SA", "org.hsqldb.jdbc.JDBCDriver");
		set(CONFIG, "maria", "jdbc:mariadb://127.0.0.1:3306/test", "root", "org.mariadb.jdbc.Driver");
		Db.setConfig(CONFIG);
	}

	/**
	 * The name is used as a prefix: for example, "hsql" yields hsql.url, hsql.user, hsql.password
	 * and hsql.class.
	 */
	static void set(Properties p, String name, String url, String user, String driver) {
		p.setProperty(name + ".url", url);
		p.setProperty(name + ".user", user);
		p.setProperty(name + ".password", "");
		p.setProperty(name + ".class", driver);
	}

	/** Runs statements on a connection of its own. */
	static void exec(String name, String... sql) throws SQLException {
		// This goes around Db and connects with the url and user from CONFIG. The statements run
		// in order, and the first one that fails throws SQLException and skips the rest.
		// Try-with-resources closes the statement and the connection either way.
		try (Connection c = DriverManager.getConnection(CONFIG.getProperty(name + ".url"), CONFIG.getProperty(name + ".user"), "");
				Statement s = c.createStatement()) {
			for (String q : sql)
				s.execute(q);
		}
	}

	static <T extends Item> Db<T> db(String name, DbType type, IdType idType, Class<T> c) throws SQLException {
		// The anonymous subclass sets the DbType and IdType captured from the parameters and
		// registers Data as a blob column. It returns "Id" as the id field.
		return new Db<T>(name, c) {
			@Override
			protected String initFields() {
				setDbType(type);
				setIdType(idType);
				addBlob("Data");
				return "Id";
			}
		};
	}

	/**
	 * id is a Long so that it can stay null until insert assigns it; data is stored in the Data
	 * blob column.
	 */
	public static class Item implements Serializable {
		private Long id;
		private String name;
		private int[] data;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int[] getData() { return data; }
		public void setData(int[] data) { this.data = data; }
	}

	/** One table per id type: AUTOINCREMENT, USER_MANAGED, ID_MANAGER_MANAGER. */
	public static class ItemA extends Item {}
	public static class ItemU extends Item {}
	public static class ItemM extends Item {}

	private final String name;
	private final DbType type;
	/**
	 * The column definition for ItemA's Id, the only table that uses an auto-increment id.
	 */
	private final String autoIncrement;

	protected DbJobBase(String name, DbType type, String autoIncrement) {
		this.name = name;
		this.type = type;
		this.autoIncrement = autoIncrement;
	}

	@Before
	public void create() throws SQLException {
		// Dropping first lets creation succeed even when an earlier run left its tables behind.
		drop();
		for (String t : new String[] { "ItemA", "ItemU", "ItemM" })
			exec(name, "create table " + t + " (Id " + (t.equals("ItemA") ? autoIncrement : "bigint primary key") + ", Name varchar(50), Data blob)");
	}

	@After
	public void drop() throws SQLException {
		// "if exists" lets create() call this when none of the tables is present.
		exec(name, "drop table if exists ItemA", "drop table if exists ItemU", "drop table if exists ItemM");
	}

	@Test
	public void job() throws Exception {
		for (IdType idType : IdType.values()) {
			// AUTOINCREMENT maps to ItemA and USER_MANAGED to ItemU; every other IdType value
			// falls through to ItemM.
			Class<? extends Item> c = idType == IdType.AUTOINCREMENT ? ItemA.class : idType == IdType.USER_MANAGED ? ItemU.class : ItemM.class;
			// The AUTOINCREMENT round trip is skipped when the DbType reports no auto-increment
			// support.
			if (idType != IdType.AUTOINCREMENT || type.supportsAutoIncrement())
				roundTrip(c, idType);
		}

		Db<ItemU> db = db(name, type, IdType.USER_MANAGED, ItemU.class);
		ItemU u = new ItemU();
		u.setId(8L);
		u.setName("gamma");
		db.insert(u);
		// Data is bound through "::Data" and receives an int[], which select later reads back as
		// the blob; Name is bound through ":Name".
		db.addSnapStatement("data", "update ItemU set Data = ::Data where Name = :Name");
		Db<ItemU>.SnapStatement s = db.getSnapStatement("data");
		PreparedStatement ps = s.prepare();
		s.setParam(ps, "Data", new int[] { 3 });
		s.setParam(ps, "Name", "gamma");
		// execute returns the updated row count: exactly one row, the one named gamma.
		assertEquals(1, s.execute(ps));
		assertArrayEquals(new int[] { 3 }, db.select(8L).getData());

		// tdb shares the handler, so the lock, the update and the insert of id 9 all run in one
		// transaction. After rollback, the separate db sees the old name and no row 9.
		TransactionHandler th = new TransactionHandler();
		Db<ItemU> tdb = db(name, type, IdType.USER_MANAGED, ItemU.class);
		tdb.setTransactionHandler(th);
		tdb.lock(8L);
		u.setName("delta");
		tdb.update(u);
		// Reusing the bean with id 9 makes the insert add a second row rather than touch row 8.
		u.setId(9L);
		tdb.insert(u);
		th.rollback();
		assertEquals("gamma", db.select(8L).getName());
		assertNull(db.select(9L));
		db.close();
	}

	private <T extends Item> void roundTrip(Class<T> c, IdType idType) throws Exception {
		Db<T> db = db(name, type, idType, c);
		// The IdManager is named after the class's simple name and keeps its counter in an empty
		// in-memory Properties store.
		db.setIdManager(new IdManager(c.getSimpleName(), new DbConfigurationProperties(new Properties()), new TransactionHandler()));
		T item = c.getDeclaredConstructor().newInstance();
		// Only USER_MANAGED gets a preset id, 7. For the other types insert must fill the bean's
		// id, because the select below looks the row up by item.getId().
		item.setId(idType == IdType.USER_MANAGED ? 7L : null);
		item.setName("alpha");
		item.setData(new int[] { 1, 2 });
		db.insert(item);
		T read = db.select(item.getId());
		assertEquals("alpha", read.getName());
		assertArrayEquals(new int[] { 1, 2 }, read.getData());
		read.setName("beta");
		db.update(read);
		// search matches on a substring, so "et" finds "beta", the only row in the table.
		assertEquals("beta", db.search("et").get(0).getName());
		// delete returns the number of rows removed, here 1.
		assertEquals(1, db.delete(read));
		assertNull(db.select(item.getId()));
		db.close();
	}
}
