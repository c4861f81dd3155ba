package snap.couter;

import java.util.Arrays;

/**
 * [Speed] Tracks transactions per second average over 60 seconds and averages from all seconds grouped per minute over 60 minutes.<br/>
 * <br/>
 * The maximum this counter can track is Integer.MAX_VALUE (2,147,483,647) in any minute or hour period.
 */
public class TPSCounter {
	private final int[] tps = new int[60];
	private final int[] tpm = new int[60];
	private final int[] tph = new int[24*7];

	private int tpsCount = 0;
	private int tpsPos = 0;
	private int tpmCount = 0;
	private int tpmPos = 0;
	private int tphPos = 0;
	private long tpsMinute = System.currentTimeMillis() / 60000l;
	
	
	
	/**
	 * Count one transaction in the bucket of the current second.
	 */
	public void count() {
		// Second within the minute, 0 to 59; e.g. 125,000 ms gives 125 % 60 = 5.
		long now = System.currentTimeMillis() / 1000l;
		int second = (int) (now % 60l);
		
		// [Speed] fast check on same second without going into the roll over
		if (second!=tpsPos || now/60l!=tpsMinute) {

			// [Speed] only roll over when the second has changed
			synchronized (tps) {
				// Checked again under the lock, since another thread may already have moved
				// tpsPos.
				if (second!=tpsPos || now/60l!=tpsMinute) {
					// A minute or more since the last position leaves every second bucket out of
					// the last 60 seconds.
					if (now - tpsMinute*60l - tpsPos >= 60l) {
						Arrays.fill(tps, 0);
					}
					
					// Each minute passed since the last count is rolled over, empty ones as 0.
					for (; tpsMinute<now/60l; tpsMinute++) {
						// roll minute over to the minutes list of buckets and reset seconds list
						countMinute(tpsCount);
						tpsCount = 0;
					}
					
					tpsPos = (tpsPos + 1) % 60;
					
					// Clear bucket of last time around
					while (tpsPos!=second) {
						tps[tpsPos] = 0;
						tpsPos = (tpsPos + 1) % 60;
					}
					tps[tpsPos] = 0;
				}
			}
		}
		
		// Incremented under the lock, so concurrent counts are not lost to a roll over or each other.
		synchronized (tps) {
			tps[second]++;
			tpsCount++;
		}
	}
	
	
	private void countMinute(int count) {
		tpm[tpmPos] = count;
		tpmCount += count;

		tpmPos++;
		// After 60 minutes the running total moves to the hour list.
		if (tpmPos>=60) {
			// roll hour over to the hour list of buckets and reset minutes list
			tpmPos = 0;
			countHour(tpmCount);
			tpmCount = 0;
		}
	}
	
	
	private void countHour(int count) {
		// tph holds 24*7 = 168 hourly totals, one week, overwritten as a ring.
		tph[tphPos] = count;
		tphPos = (tphPos + 1) % tph.length;
	}
	
	
	/**
	 * Return average clocks per second of last 60 seconds;
	 * @return Average clocks per second or 0 if there are no items.
	 */
	public int getTps() {
		
		// synchronized so the average is not taken while the buckets are being rolled over
		synchronized (tps) {
			int sum = 0;
			for (int i : tps) {
				sum = sum + i;
			}

			// Always divides by 60, so seconds with no counts lower the average.
			return sum / 60;
		}
	}
	
	
	/**
	 * @return A clone of the current array of seconds.
	 */
	public int[] getAllTps() {
		// [Speed] synchronized only here if the getter is used and lowers cost to normal users of the class
		int[] tps = new int[60];

		synchronized (this.tps) {
			for (int i = 0; i<60; i++) {
				// Rotated so index 0 is the bucket at tpsPos, the current second, followed by the
				// rest in ring order.
				tps[i] = this.tps[(this.tpsPos + i) % 60];
			}
		}
		
		return tps;
	}
	
	
	
	/**
	 * @return A clone of the current array of minutes.
	 */
	public int[] getAllTpm() {
		// [Speed] synchronized only here if the getter is used and lowers cost to normal users of the class
		int[] tpm = new int[60];

		synchronized (tps) {
			for (int i = 0; i<60; i++) {
				// tpmPos is the next slot to write, so index 0 is the oldest minute.
				tpm[i] = this.tpm[(tpmPos + i) % 60];
			}
		}
		
		return tpm;
	}
	
	
	
	/**
	 * @return A clone of the current array of hours.
	 */
	public int[] getAllTph() {
		// [Speed] synchronized only here if the getter is used and lowers cost to normal users of the class
		int[] tph = new int[this.tph.length];

		synchronized (this.tps) {
			for (int i = 0; i<tph.length; i++) {
				tph[i] = this.tph[(tphPos + i) % tph.length];
			}
		}
		
		return tph;
	}
	
}
