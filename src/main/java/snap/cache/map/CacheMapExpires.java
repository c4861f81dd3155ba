package snap.cache.map;

import java.io.Serializable;

import snap.cache.Cache;
import snap.cache.CacheFetch;

/**
 * Items are wrapped in CacheMapExpiryEntry with an expiry time. While a load runs, the slot holds
 * the CacheFetch itself so other callers can join it.
 */
public class CacheMapExpires <item extends Serializable> implements Cache<item> {
	private CacheManagerMap cacheManagerMap;
	private String subkey;
	private long lifeMs;
	
	
	public CacheMapExpires(CacheManagerMap cacheManagerMap, String subkey, long lifeMs) {
		this.cacheManagerMap = cacheManagerMap;
		this.subkey = subkey;
		this.lifeMs = lifeMs;
	}

	
	
	@SuppressWarnings("hiding")
	private class CacheMapExpiryEntry <item extends Serializable> implements Serializable {
		private static final long serialVersionUID = 1L;
		private item item;
		private String key;
		private long expiresWhen;
		
		
		
		
		private CacheMapExpiryEntry(String key, item item) {
			this.item = item;
			this.key = key;
			// Expiry is fixed when placed, e.g. placed at 1000 ms with lifeMs 500 it expires after
			// 1500; reading does not extend it.
			this.expiresWhen = System.currentTimeMillis() + lifeMs;
		}
		
		
		
		private boolean isExpired() {
			// Strictly greater, so the entry is still valid at exactly expiresWhen.
			return System.currentTimeMillis() > expiresWhen;
		}
		
		
		
		private item getItem() {
			// An expired entry is removed on read, so the next fetchItem loads again.
			if (isExpired()) {
				cacheManagerMap.remove(key);
				return null;
				
			} else {
				cacheManagerMap.touch(key);
				return item;
			}
		}
	}
	

	
	@Override
	public void placeItem(String key, item item) {
		cacheManagerMap.put(subkey + '.' + key, new CacheMapExpiryEntry<item>(subkey + '.' + key, item));
	}


	
	@Override
	public void invalidateItem(String key) {
		cacheManagerMap.remove(subkey + '.' + key);
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public item getItem(String key) {
		// A CacheFetch in the slot is a load still running: its item is not there yet.
		Serializable cacheValue = cacheManagerMap.get(subkey + '.' + key);
		return (cacheValue instanceof CacheMapExpiryEntry ? ((CacheMapExpiryEntry<item>)cacheValue).getItem() : null);
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	public item fetchItem(String key, CacheFetch<item> fetch) throws Exception {
		item returnValue;
		Serializable cacheValue = cacheManagerMap.getAndTouch(subkey + '.' + key);
		
		// Found cached value…
		if (cacheValue instanceof CacheMapExpiryEntry) {
			// {@link CacheMapExpiryEntry} type…
			CacheMapExpiryEntry<item> cei = (CacheMapExpiryEntry<item>)cacheValue;
			if (!cei.isExpired()) {
				// …and NOT expired
				return cei.getItem();
			}
			
			// …but expired (continue after if)
		}
		
		// A fetch is already in the slot; wait for it. If it failed, its exception is thrown here,
		// and it stays in the slot until invalidated or evicted.
		if (cacheValue instanceof CacheFetch<?>) {
			// {@link CacheFetch} type…
			CacheFetch<item> runningFetch = (CacheFetch<item>)cacheValue;
			
			// …join and wait for results…
			returnValue = runningFetch.joinAndGet();
			
		} else {
			// …no running fetch was found in cache…
			
			CacheFetch<item> runningFetch;
			
			// The lock is per cache instance and covers only the slot check and the insert. The
			// fetch itself runs outside it, so other keys are not held up by a slow load.
			synchronized (this) {
				// …try to syncronize and place it in the queue to run it…
				
				// ensure that it was not place in with syncronize while waiting for a lock
				cacheValue = cacheManagerMap.getAndTouch(subkey + '.' + key);
				
				// Still nothing in place and we have the lock to control it running…
				if (cacheValue == null) {
					// (not found once more) put in fetch item for another thread wanting this value…
					cacheManagerMap.put(subkey + '.'+ key, fetch);
					
					// …and set to run it.
					runningFetch = null;
					returnValue = null;
					
				} else if (cacheValue instanceof CacheFetch<?>) {
					// {@link CacheFetch} type started by another thread
					runningFetch = (CacheFetch<item>)cacheValue;
					returnValue = null;
					
				} else if (cacheValue != null) {
					// {@link CacheMapExpiryEntry} type…
					CacheMapExpiryEntry<item> cei = (CacheMapExpiryEntry<item>)cacheValue;
					// An expired entry returns null and is removed, so this caller then loads
					// directly without publishing its fetch.
					returnValue = cei.getItem();
					runningFetch = null;
					
				} else {
					// should not happen
					runningFetch = null;
					returnValue = null;
				}
			}
			
			// no value found yet…
			if (returnValue == null) {
				if (runningFetch!=null) {
					// …join the running fetch outside of the lock
					returnValue = runningFetch.joinAndGet();
					
				} else {
					// …start the cache fetch to load/save/etc the data…
					returnValue = fetch.getAndSet();
					
					// …and save value
					placeItem(key, returnValue);
				}
			}
		}
		
		return returnValue;
	}
	
}
