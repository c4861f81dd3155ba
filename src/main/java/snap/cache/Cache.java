package snap.cache;

import java.io.Serializable;

/**
 * Stores Serializable items by string key; fetchItem lets concurrent callers for one key share a
 * single running fetch instead of each loading the value themselves.
 */
public interface Cache <item extends Serializable> {
	/**
	 * Add a single item to cache using key.
	 * @param key Key to store object under.
	 * @param item Item to place.
	 */
	void placeItem(String key, item item);
	
	/**
	 * Remove item by key.
	 * @param key Key to remove.
	 */
	void invalidateItem(String key);
	
	/**
	 * Get item from key.
	 * @param key Key to find item for.
	 * @return Item or null if not found.
	 */
	item getItem(String key);
	
	/**
	 * Add fetch to cache, or run fetch if there is no existing value or check if fetch is already running then returns the value once the fetch has completed.
	 * @param key Key to store object under.
	 * @param fetch Fetch to run when there is no cached item.
	 * @return Cached item, or the result of the fetch.
	 * @throws Exception On error fetching.
	 */
	item fetchItem(String key, CacheFetch<item> fetch) throws Exception;
}
