package snap.db.cosmosdb;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.cache.CacheManager;

/**
 * This class knows how to get connections to CosmosDb databases.
 **/
@SuppressWarnings({ "unused", "hiding" })
public class CosmosConnectionPool {
	private static final Logger log = LoggerFactory.getLogger(CosmosConnectionPool.class);	
	private CacheManager cacheManager;
	// Keyed by connection name; adding an existing key replaces the earlier connection.
	private Map<String,CosmosConnection> connections = new HashMap<>();
	private boolean sealed = false;
	
	/**
	 * @return a shared cache manager used for caching performance items.
	 */
	public CacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * Used to setup a shared cache manager for caching performance items.
	 * @param cacheManager A cache manager to store items in cache.
	 */
	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * Used to add a connection to the pool.
	 * @param key The name of the connection in the pool.
	 * @param connection The connection to place in the pool.
	 * @return The connection pool for method chaining.
	 */
	public CosmosConnectionPool addConnection(String key, CosmosConnection connection){
		// Once sealed, the pool cannot be changed, and nothing here unseals it.
		if(sealed){
			throw new RuntimeException("Attempt to add a connection to a sealed connection pool.");
		}
		connections.put(key,connection);
		return this;
	}
	
	/**
	 * This locks the pool so that it can't be modified any longer.
	 * @return The connection pool for method chaining.
	 */
	public CosmosConnectionPool seal(){
		sealed = true;
		return this;
	}
	
	/**
	 * Returns a connection from the pool.
	 * @param key The name of the connection to get.
	 * @return The returned database connection.
	 */
	public CosmosConnection getConnection(String key){
		CosmosConnection connection = connections.get(key);
		if(connection==null){
			// The new Exception only puts the caller's stack in the log; nothing is thrown, and
			// null is returned.
			log.error("Unable to find connection requested '"+key+"'",new Exception());
		}
		return connection;
	}
	

}
