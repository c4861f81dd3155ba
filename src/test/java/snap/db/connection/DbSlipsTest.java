package snap.db.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import snap.db.connection.Db.IdType;
import snap.db.connection.DbJobBase.ItemU;

/**
 * The slips mended in Db and TransactionHandler, on HSQLDB (the lock timeout on MariaDB).
 */
public class DbSlipsTest {

	private Db<ItemU> db;

	@Before
	public void create() throws SQLException {
		drop();
		for (String name : new String[] { "hsql", "maria" })
			DbJobBase.exec(name, "create table ItemU (Id bigint primary key, Name varchar(50), Data blob)");
		db = DbJobBase.db("hsql", DbType.HSql, IdType.USER_MANAGED, ItemU.class);
		ItemU u = new ItemU();
		u.setId(1L);
		u.setName("alpha");
		db.insert(u);
	}

	@After
	public void drop() throws SQLException {
		if (db != null)
			db.close();
		for (String name : new String[] { "hsql", "maria" })
			DbJobBase.exec(name, "drop table if exists ItemU");
	}

	@Test
	public void paramBeforeDoubleQuotedNameIsRegistered() throws SQLException {
		db.addSnapStatement("quoted", "select * from ItemU where Name = :Name order by \"ID\"");
		Db<ItemU>.SnapStatement s = db.getSnapStatement("quoted");
		PreparedStatement ps = s.prepare();
		s.setParam(ps, "Name", "alpha");
		assertEquals(1, s.listResult(ps).size());
	}

	@Test
	public void lockBeanFillsTheId() throws SQLException {
		db.lock(db.select(1L));
	}

	@Test
	public void lockTimeoutIsSetInSeconds() throws SQLException {
		Db<ItemU> maria = DbJobBase.db("maria", DbType.MYSql, IdType.USER_MANAGED, ItemU.class);
		maria.lock(1L, 2500);
		ResultSet rs = maria.getConnection().prepareStatement("select @@innodb_lock_wait_timeout").executeQuery();
		rs.next();
		assertEquals(3, rs.getLong(1));
		maria.close();
	}

	@Test
	public void pooledConnectionGoesToOneThreadOnly() throws Exception {
		connectInThread(true);
		Connection a = connectInThread(false), b = connectInThread(false);
		assertNotSame(a, b);
		a.close();
		b.close();
	}

	@Test
	public void threadsTakingSpareConnectionsAtOnceGetTheirOwn() throws Exception {
		CyclicBarrier together = new CyclicBarrier(2);
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			for (int round = 0; round < 300; round++) {
				List<Future<Connection>> taken = new ArrayList<>();
				for (int i = 0; i < 2; i++)
					taken.add(threads.submit(() -> {
						Db<ItemU> d = DbJobBase.db("hsql", DbType.HSql, IdType.USER_MANAGED, ItemU.class);
						together.await(5, TimeUnit.SECONDS);
						Connection c = d.getConnection();
						together.await(5, TimeUnit.SECONDS);
						d.close();
						return c;
					}));
				assertNotSame("round " + round, taken.get(0).get(), taken.get(1).get());
			}
		} finally {
			threads.shutdownNow();
		}
	}

	/** Takes a pooled connection in a new thread, and gives it back to the pool if asked. */
	private static Connection connectInThread(boolean giveBack) throws Exception {
		FutureTask<Connection> f = new FutureTask<>(() -> {
			Db<ItemU> d = DbJobBase.db("hsql", DbType.HSql, IdType.USER_MANAGED, ItemU.class);
			Connection c = d.getConnection();
			if (giveBack)
				d.close();
			return c;
		});
		new Thread(f).start();
		return f.get();
	}

	@Test
	public void transactionHandlerKeepsItsOwnConfig() throws SQLException {
		Properties p = new Properties();
		DbJobBase.set(p, "own", "jdbc:hsqldb:mem:snap", "SA", "org.hsqldb.jdbc.JDBCDriver");
		TransactionHandler.setConfig(p);
		try {
			TransactionHandler th = new TransactionHandler();
			assertFalse(th.getConnection("own").isClosed());
			th.close();
		} finally {
			TransactionHandler.setConfig(null);
		}
	}
}
