/*
 * Wraps a CosmosDB DocumentClient for one database and creates collections (tables) on demand. A
 * static map, shared by every instance in the process, records per database name which tables are
 * known to exist, so repeated createTable calls skip the remote query. getTablesCreated supplies
 * that per-database set, and createTable checks it, queries the database for a collection with the
 * same id, and creates one only when the query finds nothing. Equality and hashing use only the
 * database name and its link, not the client.
 */
package snap.db.cosmosdb;

import com.microsoft.azure.documentdb.ConflictResolutionPolicy;
import com.microsoft.azure.documentdb.DocumentClient;
import com.microsoft.azure.documentdb.DocumentClientException;
import com.microsoft.azure.documentdb.DocumentCollection;
import com.microsoft.azure.documentdb.IndexingPolicy;
import com.microsoft.azure.documentdb.PartitionKeyDefinition;
import com.microsoft.azure.documentdb.RequestOptions;
import com.microsoft.azure.documentdb.SqlParameter;
import com.microsoft.azure.documentdb.SqlParameterCollection;
import com.microsoft.azure.documentdb.SqlQuerySpec;
import com.microsoft.azure.documentdb.UniqueKeyPolicy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds connection information to connect to Microsoft CosmosDb.
 **/
public class CosmosConnection implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(CosmosConnection.class);
	/**
	 * Keyed by database name, so two connections to the same database share one set of known
	 * tables.
	 */
	private static final Map<String, Set<String>> tablesCreatedMap = new HashMap<>();
	private String database;
	private DocumentClient documentClient;
	private String baseLink;

	public CosmosConnection(String database, DocumentClient documentClient) {
		this.database = database;
		this.documentClient = documentClient;
		// Resource link that every collection query and create is addressed to; database "orders"
		// gives "/dbs/orders".
		this.baseLink = "/dbs/" + database;
	}

	/**
	 * The map check is repeated inside the lock so that two threads racing on a new database name
	 * put only one set, and both then get that same set back.
	 */
	private Set<String> getTablesCreated() {
		if (!tablesCreatedMap.containsKey(database)) {
			synchronized (tablesCreatedMap) {
				if (!tablesCreatedMap.containsKey(database)) {
					tablesCreatedMap.put(database, new HashSet<String>());
				}
			}
		}

		return tablesCreatedMap.get(database);
	}

	/**
	 * Creates a table in CosmosDb if it doesn't already exist.
	 *
	 * @param table
	 *            The table to create in the database.
	 */
	boolean createTable(String table, //
			UniqueKeyPolicy uniqueKeyPolicy, //
			ConflictResolutionPolicy conflictResolutionPolicy, //
			Integer defaultTimeToLive, //
			IndexingPolicy indexingPolicy, //
			PartitionKeyDefinition partitionKeyDefinition) throws CosmosDbException {
		// The unlocked check is a fast path; it is repeated after taking the set's lock so that
		// only one thread per database queries and creates a given table.
		Set<String> tablesCreated = getTablesCreated();
		if (tablesCreated.contains(table)) {
			return false;
		}
		boolean result = false;
		synchronized (tablesCreated) {
			if (!tablesCreated.contains(table)) {
				SqlQuerySpec query = new SqlQuerySpec("SELECT * FROM root r WHERE r.id=@id",
						new SqlParameterCollection(new SqlParameter("@id", table)));
				// An empty result means no collection has this id, so one is created; otherwise
				// the table is only recorded and false is returned.
				if (this.documentClient
						.queryCollections(this.baseLink, query, null)
						.getQueryIterable().toList().size() == 0) {
					DocumentCollection collectionInfo = new DocumentCollection();
					collectionInfo.setId(table);
					// Each policy is applied only when given, so a null argument leaves that
					// setting unset on the new collection.
					if (uniqueKeyPolicy != null) {
						collectionInfo.setUniqueKeyPolicy(uniqueKeyPolicy);
					}
					if (conflictResolutionPolicy != null) {
						collectionInfo.setConflictResolutionPolicy(conflictResolutionPolicy);
					}
					if (defaultTimeToLive != null) {
						collectionInfo.setDefaultTimeToLive(defaultTimeToLive);
					}
					if (indexingPolicy != null) {
						collectionInfo.setIndexingPolicy(indexingPolicy);
					}
					if (partitionKeyDefinition != null) {
						collectionInfo.setPartitionKey(partitionKeyDefinition);
					}
					try {
						RequestOptions options = new RequestOptions();
						// Every collection made here is created with 400 throughput set on the
						// request options.
						options.setOfferThroughput(400);
						this.documentClient.createCollection(this.baseLink, collectionInfo, options);
						// The table is recorded only after a successful create; on a
						// DocumentClientException it stays unrecorded, so a later call queries
						// again.
						tablesCreated.add(table);
						result = true;
					} catch (DocumentClientException e) {
						throw new CosmosDbException(e);
					}
				} else {
					tablesCreated.add(table);
				}
			}

		}

		// True only when this call created the collection; false when it already existed or was
		// already recorded.
		return result;
	}

	/**
	 * @return The reusable DocumentClient object for communicating with the CosmosDb
	 *         API.
	 */
	public DocumentClient getDocumentClient() {
		return this.documentClient;
	}

	/**
	 * @return The base link for the database.
	 */
	public String getDbBaseLink() {
		return this.baseLink;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Matches equals by using only baseLink and database, so connections holding different
		// clients to the same database hash and compare alike.
		result = prime * result + ((baseLink == null) ? 0 : baseLink.hashCode());
		result = prime * result + ((this.database == null) ? 0 : this.database.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CosmosConnection other = (CosmosConnection) obj;
		if (baseLink == null) {
			if (other.baseLink != null) {
				return false;
			}
		} else if (!baseLink.equals(other.baseLink)) {
			return false;
		}
		if (this.database == null) {
			if (other.database != null) {
				return false;
			}
		} else if (!this.database.equals(other.database)) {
			return false;
		}
		return true;
	}

}
