/*
 * Runs CosmosDb through the real DocumentDB client against a local Node server started from
 * stubs/cosmosdb. Class setup creates a fresh self-signed PKCS12 key with keytool and points the
 * JVM trust-store properties at it. It then starts the server, reads its first output line to find
 * the address, creates database snaptest and builds one CosmosConnection that every test shares.
 * Teardown closes the client, destroys the process and restores the trust properties. The tests
 * cover bean insert, select, update and delete, named and field-parameter queries, version
 * transforms on old documents, id handling for different initFields results, and cached queries.
 */
package snap.db.cosmosdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.microsoft.azure.documentdb.ConnectionPolicy;
import com.microsoft.azure.documentdb.ConsistencyLevel;
import com.microsoft.azure.documentdb.Database;
import com.microsoft.azure.documentdb.Document;
import com.microsoft.azure.documentdb.DocumentClient;

import snap.cache.map.CacheManagerMap;

/** CosmosDb through the real DocumentDB client against the stand-in (stubs/cosmosdb), started here on 127.0.0.1. */
public class CosmosDbTest {
	/**
	 * These three properties are set from values in the same order and restored in that order.
	 */
	private static final String[] TRUST = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };
	/**
	 * A null entry means the property was unset before setup, so teardown clears it.
	 */
	private static String[] savedTrust = new String[TRUST.length];
	private static Process server;
	private static DocumentClient client;
	private static CosmosConnection connection;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// a fresh self-signed key for 127.0.0.1: the stand-in serves it, the JVM trusts it
		File p12 = new File("target/cosmosdb-standin.p12");
		// Removing the old file gives keytool an empty store, since -genkeypair fails when the
		// alias already exists.
		p12.delete();
		// keytool must exit with 0. The IP SAN entry lets the TLS host check pass for an endpoint
		// given as an IP.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", p12.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "cosmosdb", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor());
		String[] values = { p12.getAbsolutePath(), "changeit", "PKCS12" };
		for (int i = 0; i < TRUST.length; i++) {
			savedTrust[i] = System.getProperty(TRUST[i]);
			System.setProperty(TRUST[i], values[i]);
		}
		// Merging stderr into stdout means readLine sees either the ready line or an error
		// message. null means the process ended without printing anything.
		server = new ProcessBuilder("node", "stubs/cosmosdb/start.js", p12.getPath(), "changeit").redirectErrorStream(true).start();
		String ready = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertNotNull("stand-in did not start (npm ci in stubs/cosmosdb?)", ready);
		// The last space-separated word of the ready line is taken as host:port and wrapped as an
		// https endpoint ending in a slash.
		String endpoint = "https://" + ready.substring(ready.lastIndexOf(' ') + 1) + "/";
		client = new DocumentClient(endpoint, "c3RhbmQtaW4ta2V5", ConnectionPolicy.GetDefault(), ConsistencyLevel.Session);
		Database db = new Database();
		db.setId("snaptest");
		// The database is created once, before the shared connection and every CosmosDb that uses
		// it.
		client.createDatabase(db, null);
		connection = new CosmosConnection("snaptest", client);
	}

	@AfterClass
	public static void stopStandIn() {
		// These null checks matter because @AfterClass still runs when setup fails partway.
		if (client != null) {
			client.close();
		}
		if (server != null) {
			server.destroy();
		}
		for (int i = 0; i < TRUST.length; i++) {
			if (savedTrust[i] == null) {
				System.clearProperty(TRUST[i]);
			} else {
				System.setProperty(TRUST[i], savedTrust[i]);
			}
		}
	}

	/**
	 * Key is the id field, as PlayerDb's initFields returns "Key".
	 */
	public static class Player implements Serializable {
		private String key, name;
		private int score;
		public String getKey() { return key; }
		public void setKey(String key) { this.key = key; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getScore() { return score; }
		public void setScore(int score) { this.score = score; }
	}

	/** Version 1 stored the score as "points". */
	public static class PlayerDb extends CosmosDb<Player> {
		public PlayerDb() throws CosmosDbException {
			super(connection, Player.class);
			// Queries are registered by name; countNamed selects a single value, read later with
			// readInteger.
			createQuery("byName", "SELECT * FROM c WHERE c.name = @name");
			createQuery("countNamed", "SELECT VALUE COUNT(1) FROM c WHERE c.name = @name");
		}
		protected String initFields() { return "Key"; }
		protected List<DocumentVersionTransform> createDocumentVersionTransforms() {
			// Copies points into score and removes points, so an old document reads with its score
			// in place.
			return Arrays.<DocumentVersionTransform>asList(d -> { d.set("score", d.getInt("points")); d.remove("points"); });
		}
	}

	private static void storeVersion1(String id, String name, int points) throws Exception {
		// Writes a raw document into the player collection, bypassing CosmosDb. It is built by
		// string concatenation, so id and name must contain no quotes. The final true turns off
		// automatic id generation so the given id is kept.
		client.createDocument(connection.getDbBaseLink() + "/colls/player", new Document("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"points\":" + points + "}"), null, true);
	}

	@Test
	public void beanThroughTheStandIn() throws Exception {
		PlayerDb db = new PlayerDb();
		Player p = new Player();
		p.setName("Ada");
		// p has no key before insert; insert must set it, since every later select uses
		// p.getKey().
		db.insert(p);
		assertEquals("Ada", db.select(p.getKey()).getName());
		p.setScore(42);
		db.update(p);
		assertEquals(42, db.select(p.getKey()).getScore());
		List<Player> found = db.getQuery("byName").addParam("@name", "Ada").readList();
		assertEquals(1, found.size());
		assertEquals(42, found.get(0).getScore());
		assertEquals(Integer.valueOf(1), db.getQuery("countNamed").addParam("@name", "Ada").readInteger());
		db.delete(p);
		assertNull(db.select(p.getKey()));
		// This document has points 7 and no score; select returns score 7 through the transform
		// and takes the key from the document id.
		storeVersion1("old", "Bea", 7);
		Player old = db.select("old");
		assertEquals(7, old.getScore());
		assertEquals("old", old.getKey());
	}

	public static class Tag implements Serializable {
		private String id, label;
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getLabel() { return label; }
		public void setLabel(String label) { this.label = label; }
	}

	public static class Slot implements Serializable {
		private String ownerId, code;
		public String getOwnerId() { return ownerId; }
		public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	@Test
	public void idPropertyNamedIdKeepsItsId() throws Exception {
		CosmosDb<Tag> db = new CosmosDb<Tag>(connection, Tag.class) {
			// With the id property itself named Id, insert must fill t's id for the select to find
			// it.
			protected String initFields() { return "Id"; }
		};
		Tag t = new Tag();
		t.setLabel("red");
		db.insert(t);
		assertEquals("red", db.select(t.getId()).getLabel());
	}

	@Test
	public void noIdFieldsUsesTheBeansOwnId() throws Exception {
		CosmosDb<Tag> db = new CosmosDb<Tag>(connection, Tag.class) {
			// With no id fields, the bean's own id, "plain", is used as the document id.
			protected String initFields() { return null; }
		};
		Tag t = new Tag();
		t.setId("plain");
		t.setLabel("blue");
		db.insert(t);
		assertEquals("blue", db.select("plain").getLabel());
	}

	@Test
	public void compoundIdInserts() throws Exception {
		CosmosDb<Slot> db = new CosmosDb<Slot>(connection, Slot.class) {
			// A compound id joins the field values with an underscore, so o1 and c1 become
			// "o1_c1".
			protected String initFields() { return "OwnerId,Code"; }
		};
		Slot s = new Slot();
		s.setOwnerId("o1");
		s.setCode("c1");
		db.insert(s);
		assertEquals("c1", db.select("o1_c1").getCode());
	}

	@Test
	public void fieldParamKeepsDollarsAndBackslashes() throws Exception {
		PlayerDb db = new PlayerDb();
		Player p = new Player();
		p.setName("$1 \\ off");
		db.insert(p);
		db.createQuery("named", "SELECT * FROM c WHERE c.name = NAME");
		// The replacement is a quoted string holding a dollar and an escaped backslash. The query
		// only matches if both are inserted literally, with no group reference or escape
		// processing.
		assertEquals(p.getKey(), db.getQuery("named").addFieldParam("NAME", "\"$1 \\\\ off\"").readSingle().getKey());
	}

	@Test
	public void typedReadAppliesTransforms() throws Exception {
		PlayerDb db = new PlayerDb();
		storeVersion1("typed", "Cid", 5);
		// A typed readSingle also runs the points-to-score transform, giving 5.
		assertEquals(5, db.getQuery("byName").addParam("@name", "Cid").readSingle(Player.class).getScore());
	}

	public static class NameScore implements Serializable {
		private String name;
		private int score;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getScore() { return score; }
		public void setScore(int score) { this.score = score; }
	}

	@Test
	public void projectionIsNotTransformed() throws Exception {
		PlayerDb db = new PlayerDb();
		Player p = new Player();
		p.setName("Eve");
		p.setScore(9);
		db.insert(p);
		db.createQuery("nameScore", "SELECT c.name, c.score FROM c WHERE c.name = @name");
		// The projected result carries score 9 and no points field; reading it into NameScore must
		// keep 9.
		assertEquals(9, db.getQuery("nameScore").addParam("@name", "Eve").readSingle(NameScore.class).getScore());
	}

	@Test
	public void queryCreatedWithACacheStrategyIsCached() throws Exception {
		// CacheManagerMap(100) backs the cache. The instance initializer registers the query with
		// the Simple strategy when the anonymous subclass is built.
		CosmosDb<Player> db = new CosmosDb<Player>(connection, new CacheManagerMap(100), Player.class) {
			{ createQuery(CacheStrategy.Simple, "cached", "SELECT * FROM c WHERE c.name = @name"); }
			protected String initFields() { return "Key"; }
		};
		List<Player> first = db.getQuery("cached").addParam("@name", "Dee").readList();
		// assertSame proves the second identical read returned the cached list object itself.
		assertSame(first, db.getQuery("cached").addParam("@name", "Dee").readList());
	}
}
