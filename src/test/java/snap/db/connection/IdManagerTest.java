/*
 * Checks how IdManager hands out ids in blocks. In the first test two managers share a
 * DbConfigurationDatabase backed by a MariaDB table IdSetting, with Name as key and Val as value,
 * and must receive disjoint blocks. In the second, a properties-backed manager uses a
 * TransactionHandler whose second commit fails, and the block reserved by that commit is never
 * handed out. The table is recreated before each test and dropped after it.
 */
package snap.db.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * IdManager reserving blocks in a DbConfigurationDatabase on the machine's MariaDB.
 */
public class IdManagerTest {

	/**
	 * One stored setting row: name is the key and val the stored counter.
	 */
	public static class IdSetting implements Serializable {
		private String name, val;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getVal() { return val; }
		public void setVal(String val) { this.val = val; }
	}

	/**
	 * Name serves as the user-managed id column.
	 */
	public static class IdSettingDb extends Db<IdSetting> {
		public IdSettingDb() throws SQLException {
			super("maria", IdSetting.class);
		}

		@Override
		protected String initFields() {
			setDbType(DbType.MYSql);
			setIdType(IdType.USER_MANAGED);
			return "Name";
		}
	}

	@Before
	public void create() throws SQLException {
		drop();
		DbJobBase.exec("maria", "create table IdSetting (Name varchar(50) primary key, Val varchar(50))");
	}

	@After
	public void drop() throws SQLException {
		DbJobBase.exec("maria", "drop table if exists IdSetting");
	}

	@Test
	public void twoManagersTakeDisjointBlocks() throws SQLException {
		DbConfigurationDatabase<IdSetting> store = new DbConfigurationDatabase<>(new IdSettingDb(), new IdSetting(), "Name", "Val");
		TransactionHandler th = new TransactionHandler();
		IdManager a = new IdManager("item", store, th);
		IdManager b = new IdManager("item", store, new TransactionHandler());
		// Each manager reserves a block of 5000, so a starts at 0 and b at 5000.
		assertEquals(0L, (long) a.getNextId());
		assertEquals(5000L, (long) b.getNextId());
		for (long i = 1; i < 5000; i++)
			assertEquals(i, (long) a.getNextId());
		// Halfway through its block a reserved the one after b's.
		assertEquals(10000L, (long) a.getNextId());
		assertEquals("15000", store.getValue(th, "item", null));
		th.close();
	}

	@Test
	public void failedFetchAheadIsNotUsedAsTheNextBlock() {
		TransactionHandler th = new TransactionHandler() {
			// Counts commits so that only the second one throws.
			int commits;

			@Override
			public void commit() throws SQLException {
				if (++commits == 2)
					throw new SQLException("commit failed");
				super.commit();
			}
		};
		IdManager m = new IdManager("item", new DbConfigurationProperties(new Properties()), th);
		// Ids 0 to 2499 come from the first block. The 2500th call triggers the fetch ahead, whose
		// commit is the second one and fails.
		for (long i = 0; i < 2500; i++)
			assertEquals(i, (long) m.getNextId());
		try {
			m.getNextId();
			fail("the fetch ahead fails");
		} catch (RuntimeException expected) {
		}
		// That failing call consumed 2500, so the block continues at 2501. After 4999 the next id
		// is 10000, not 5000.
		for (long i = 2501; i < 5000; i++)
			assertEquals(i, (long) m.getNextId());
		assertEquals(10000L, (long) m.getNextId());
	}
}
