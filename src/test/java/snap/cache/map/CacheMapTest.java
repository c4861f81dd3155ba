/*
 * Tests CacheManagerMap, a size-bounded map that creates named caches, and the CacheFetch loaders
 * those caches call on a miss. Expiry caches take a lifetime in milliseconds, and invalidation
 * caches keep entries until they are invalidated. The tests cover loading a key once, an expired
 * read removing only its own entry, a present item read without the cache's monitor, an item still
 * being fetched reading as missing, and joining a fetch. They also cover the size bound under four
 * threads at once and least-recently-used eviction.
 */
package snap.cache.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import snap.cache.Cache;
import snap.cache.CacheFetch;

public class CacheMapTest {

	/**
	 * Each fetch returns the running count of loads, so 1 marks the first load and 2 the second.
	 */
	private static CacheFetch<Integer> load(final AtomicInteger loads) {
		return new CacheFetch<Integer>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Integer fetchItem() {
				return loads.incrementAndGet();
			}
		};
	}

	@Test
	public void fetchLoadsOnceUntilInvalidated() throws Exception {
		CacheManagerMap map = new CacheManagerMap(10);
		// A one-hour lifetime (3600000 ms) keeps the entry from expiring during the test, and both
		// kinds of cache run the same checks.
		for (Cache<Integer> cache : Arrays.asList(map.<Integer>createExpiryCache("e", 3600000), map.<Integer>createInvalidationCache("i"))) {
			AtomicInteger loads = new AtomicInteger();
			assertEquals(Integer.valueOf(1), cache.fetchItem("k", load(loads)));
			assertEquals(Integer.valueOf(1), cache.fetchItem("k", load(loads)));
			cache.invalidateItem("k");
			// Invalidating the key makes the next fetch call the loader again, so the count
			// reaches 2.
			assertEquals(Integer.valueOf(2), cache.fetchItem("k", load(loads)));
		}
	}

	@Test
	public void expiredReadRemovesOnlyItsOwnEntry() {
		CacheManagerMap map = new CacheManagerMap(10);
		Cache<String> other = map.createInvalidationCache("x");
		// A lifetime of -1 makes every entry already expired when it is read.
		Cache<String> expired = map.createExpiryCache("e", -1);
		other.placeItem("y", "kept");
		expired.placeItem("x.y", "old");
		assertNull(expired.getItem("x.y"));
		// The entry's key in the shared map is the cache name, a dot and the item key, so cache
		// "e" with key "x.y" is "e.x.y". Cache "x" with key "y" is "x.y", a separate entry that
		// must survive.
		assertNull(map.get("e.x.y"));
		assertEquals("kept", other.getItem("y"));
	}

	@Test
	public void cachedItemIsFetchedWithoutTheLoadLock() throws Exception {
		final Cache<String> cache = new CacheManagerMap(10).createExpiryCache("e", 3600000);
		cache.placeItem("k", "v");
		ExecutorService reader = Executors.newSingleThreadExecutor();
		// the lock held while a load is being published
		synchronized (cache) {
			// The test thread holds the cache's monitor while the reader fetches a present item
			// with a null loader. If that path needed the monitor, the reader would block and get
			// would time out after 10 seconds.
			assertEquals("v", reader.submit(() -> cache.fetchItem("k", null)).get(10, TimeUnit.SECONDS));
		}
		reader.shutdown();
	}

	@Test
	public void itemBeingFetchedReadsAsMissing() throws Exception {
		CacheManagerMap map = new CacheManagerMap(10);
		ExecutorService fetcher = Executors.newSingleThreadExecutor();
		for (Cache<String> cache : Arrays.asList(map.<String>createExpiryCache("e", 3600000), map.<String>createInvalidationCache("i"))) {
			CountDownLatch started = new CountDownLatch(1);
			CountDownLatch done = new CountDownLatch(1);
			// The loader signals that it has started and then blocks until done, so the key can be
			// read while the load is in flight.
			Future<String> fetched = fetcher.submit(() -> cache.fetchItem("42", new CacheFetch<String>() {
				private static final long serialVersionUID = 1L;

				@Override
				public String fetchItem() throws Exception {
					started.countDown();
					done.await();
					return "Ada";
				}
			}));
			started.await(10, TimeUnit.SECONDS);
			String item = cache.getItem("42");
			// While the load is in flight, a read returns null and does not wait for the load.
			assertNull(item);
			done.countDown();
			assertEquals("Ada", fetched.get(10, TimeUnit.SECONDS));
			// Once the fetch ends, its result is stored and can be read.
			assertEquals("Ada", cache.getItem("42"));
		}
		fetcher.shutdown();
	}

	@Test
	public void joinWaitsForTheFetchToEnd() throws Exception {
		CacheFetch<String> fetch = new CacheFetch<String>() {
			private static final long serialVersionUID = 1L;

			@Override
			public String fetchItem() {
				return null;
			}
		};
		// an interrupted wait is no result
		Thread.currentThread().interrupt();
		try {
			// The interrupt flag is set beforehand, so the wait inside joinAndGet is expected to
			// throw InterruptedException.
			fetch.joinAndGet();
			fail();
		} catch (InterruptedException e) {
		}
		// a fetch that ended with null is joined at once
		assertNull(fetch.getAndSet());
		ExecutorService joiner = Executors.newSingleThreadExecutor();
		// The join runs on another thread with a timeout, so a join that hangs fails the test and
		// does not block it forever.
		assertNull(joiner.submit(fetch::joinAndGet).get(10, TimeUnit.SECONDS));
		joiner.shutdown();
	}

	@Test
	public void mapStaysBoundedWithThreadsAtOnce() throws Exception {
		// Capacity 20 while four threads cycle through 30 keys, putting each one they find
		// missing.
		Cache<String> cache = new CacheManagerMap(20).createInvalidationCache("i");
		ExecutorService readers = Executors.newFixedThreadPool(4);
		List<Future<?>> done = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			done.add(readers.submit(() -> {
				for (int i = 0; i < 100000; i++) {
					String key = Integer.toString(i % 30);
					if (cache.getItem(key) == null) cache.placeItem(key, key);
				}
				return null;
			}));
		}
		// get rethrows any exception from a reader thread, and the timeout bounds the wait.
		for (Future<?> future : done) future.get(30, TimeUnit.SECONDS);
		readers.shutdown();
		// 30 keys went through a map of 20 entries
		int kept = 0;
		for (int i = 0; i < 30; i++) if (cache.getItem(Integer.toString(i)) != null) kept++;
		assertEquals(20, kept);
	}

	@Test
	public void touchedItemOutlivesOlderOnes() {
		// Capacity 2: reading "a" makes it the most recent entry, so adding "c" evicts "b".
		Cache<String> cache = new CacheManagerMap(2).createInvalidationCache("i");
		cache.placeItem("a", "A");
		cache.placeItem("b", "B");
		cache.getItem("a");
		cache.placeItem("c", "C");
		assertNull(cache.getItem("b"));
		assertEquals("A", cache.getItem("a"));
	}
}
