package snap.cache.map;

import java.io.Serializable;

import snap.cache.Cache;
import snap.cache.CacheFetch;

/**
 * Items are stored as-is and stay until invalidateItem or eviction by the shared map; there is no
 * time limit.
 */
public class CacheMapInvalidate <item extends Serializable> implements Cache<item> {
	private CacheManagerMap cacheManagerMap;
	private String subkey;
	
	
	public CacheMapInvalidate(CacheManagerMap cacheManagerMap, String subkey) {
		this.cacheManagerMap = cacheManagerMap;
		this.subkey = subkey;
	}

	
	
	@Override
	public void placeItem(String key, item item) {
		cacheManagerMap.put(subkey + '.' + key, item);
	}


	
	@Override
	public void invalidateItem(String key) {
		cacheManagerMap.remove(subkey + '.' + key);
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public item getItem(String key) {
		// A CacheFetch in the slot is a load still running: its item is not there yet.
		Serializable cacheValue = cacheManagerMap.getAndTouch(subkey + '.' + key);
		return (cacheValue instanceof CacheFetch<?> ? null : (item)cacheValue);
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public item fetchItem(String key, CacheFetch<item> fetch) throws Exception {
		item returnValue;
		Serializable cacheValue = cacheManagerMap.getAndTouch(subkey + '.' + key);
		
		// A CacheFetch in the slot means another caller's load is running or has ended; joinAndGet
		// waits or returns its result or exception.
		if (cacheValue instanceof CacheFetch<?>) {
			// this happens when a cache fetch is running elsewhere
		    @SuppressWarnings("rawtypes")
			CacheFetch runningFetch = (CacheFetch<?>)cacheValue;
			
			returnValue = (item)runningFetch.joinAndGet();
			
		} else if (cacheValue == null) {
			CacheFetch<item> runningFetch;
			
			// Re-checked under the lock so only one caller per cache installs its fetch for a
			// missing key.
			synchronized (this) {
				// ensure that it was not place in with syncronize while waiting for a lock
				cacheValue = cacheManagerMap.getAndTouch(subkey + '.' + key);
				
				// Still nothing in place and we have the lock to control it running…
				if (cacheValue == null) {
					cacheManagerMap.put(subkey + '.'+ key, fetch);
					runningFetch = null;
					returnValue = null;
					
				} else if (cacheValue instanceof CacheFetch<?>) {
					// this happens when only queued
					runningFetch = (CacheFetch<item>)cacheValue;
					returnValue = null; // still may be running
					
				} else if (cacheValue != null) {
					// this happens when it is done
					runningFetch = null;
					returnValue = (item)cacheValue;
					
				} else {
					runningFetch = null;
					returnValue = null;
				}
			}
			
			if (returnValue == null) {
				if (runningFetch!=null) {
					// Joined outside the lock so waiting does not block other keys.
					returnValue = runningFetch.joinAndGet();
				} else {
					returnValue = fetch.getAndSet();
					// Overwrites the CacheFetch with the plain item, so later reads return it
					// without joining.
					placeItem(key, returnValue);
				}
			}
			
		} else {
			// this happens when it is done
			returnValue = (item)cacheValue;
		}
		
		return returnValue;
	}
	
}
