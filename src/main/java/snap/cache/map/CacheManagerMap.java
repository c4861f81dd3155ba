package snap.cache.map;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import snap.cache.Cache;
import snap.cache.CacheManager;

/**
 * One bounded map shared by every cache this manager creates; each cache keeps its entries under
 * keys prefixed with its own subkey and a dot. The map is only used under this manager's lock, as
 * even a read reorders it.
 */
public class CacheManagerMap implements CacheManager {
	private LinkedHashMap<String, Serializable> cache;
	
	
	public CacheManagerMap(final int capacity) {
		cache = new LinkedHashMap<String, Serializable>(capacity, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(@SuppressWarnings("rawtypes") Map.Entry entry) {
				// After a put pushes the size above capacity, the eldest entry is dropped, so at
				// most capacity entries remain. A stored CacheFetch can be evicted like any other
				// value.
				return this.size() > capacity;
			}
		};
	}
	
	
	
	@Override
	public <item extends Serializable> Cache<item> createExpiryCache(String subkey, long ttlMs) {
		return new CacheMapExpires<item>(this, subkey, ttlMs);
	}

	
	
	@Override
	public <item extends Serializable> Cache<item> createInvalidationCache(String subkey) {
		return new CacheMapInvalidate<item>(this, subkey);
	}
	
	
	
	@SuppressWarnings("unchecked")
	synchronized <type extends Serializable> type get(String key) {
		// do not assume the content is of type {@link CacheFetch} as it could be anything…
		return (type)cache.get(key);
	}
	
	
	
	@SuppressWarnings("unchecked")
	synchronized <type extends Serializable> type getAndTouch(String key) {
		// Get and put the value again to refresh its entry.
		Serializable value = cache.get(key);
		// Null means absent, so nothing is put back for a missing key.
		if (value != null) {
			// do not assume the content is of type {@link CacheFetch} as it could be anything…
			cache.put(key, value);
		}
		return (type)value;
	}
	
	
	
	synchronized void touch(String key) {
		// Get and put the value again to refresh its entry.
		Serializable value = cache.get(key);
		if (value != null) {
			cache.put(key, value);
		}
	}
	
	
	
	synchronized void remove(String key) {
		cache.remove(key);
	}
	
	
	
	synchronized void put(String key, Serializable value) {
		cache.put(key, value);
	}
	
}
