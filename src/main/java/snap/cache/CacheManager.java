package snap.cache;

import java.io.Serializable;

/**
 * Configuration and central place for generating caches. */
public interface CacheManager {

	<item extends Serializable> Cache<item> createExpiryCache(String subkey, long ttlMs);
	
	<item extends Serializable> Cache<item> createInvalidationCache(String subkey);

}
