package snap.cache;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to allow caching of actions that need to be done like expensive database or slow calls to external systems that have overhead. Each action should share the same cache storage.
 * 
 * @param <item> Generic storage class.
 */
public abstract class CacheFetch <item> implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(CacheFetch.class);
	private item value;
	private Exception exception;
	// Set under the lock when the fetch has ended, with a value (null too) or an exception.
	private boolean done;
	
	
	public CacheFetch() {
		value = null;
		exception = null;
	}


	/**
	 * Implemented to fetch the data needed.
	 * @return Data that should be cached.
	 * @throws Exception when can not load data.
	 */
	public abstract item fetchItem() throws Exception;
	
	
	/**
	 * Start fetch, keep the result for joinAndGet and return it; placing it in the cache is left to the caller.
	 * @return Result.
	 * @throws Exception When can not fetch item.
	 */
	public item getAndSet() throws Exception {
		boolean notified = false;
		item value;
		
		try {
			value = fetchItem();
			// The value is set under the lock before notifyAll, so threads waiting in joinAndGet
			// see it when they wake.
			synchronized (this) {
				this.value = value;
				this.done = true;
				this.notifyAll();
				notified = true;
			}
			return this.value;
		} catch (Exception e) {
			this.exception = e;
			throw this.exception;
		} finally {
			// Runs on failure too, so waiters in joinAndGet wake and see the stored exception
			// instead of blocking.
			synchronized (this) {
				if (!notified) {
					this.done = true;
					this.notifyAll();
				}
			}
		}
	}
	
	
	/**
	 * Waits until the fetch is completed and returns its item, or throws the error the fetch failed with.
	 * @return Item value of get running or return the existing item.
	 * @throws Exception When can not fetch item.
	 */
	public item joinAndGet() throws Exception {
		// Unlocked fast path: once a value is set it returns without taking the lock.
		if (this.value==null) {
			synchronized (this) {
				// A fetch that already ended, even with a null value, has passed its notifyAll, so
				// waiting then would not be woken; a wake-up before it ends waits again.
				while (!this.done) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						// The fetch has not ended, so there is no result to return.
						log.warn(e.getMessage(), e);
						throw e;
					}
				}
			}
		}
		
		if (this.exception!=null) {
			throw this.exception;
		}
		
		return this.value;
	}
	
}
