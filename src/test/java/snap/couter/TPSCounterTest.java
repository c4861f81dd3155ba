package snap.couter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import org.junit.Test;

public class TPSCounterTest {

	@Test
	public void countsPerSecond() {
		TPSCounter counter = new TPSCounter();
		for (int i = 0; i < 120; i++) {
			counter.count();
		}
		assertEquals(2, counter.getTps());
		assertEquals(120, IntStream.of(counter.getAllTps()).sum());
	}

	@Test
	public void countInALaterMinuteRollsTheEarlierOneOver() throws Exception {
		TPSCounter counter = new TPSCounter();
		counter.count();
		// as if that count had been made in the minute before, at whatever second
		Field minute = TPSCounter.class.getDeclaredField("tpsMinute");
		minute.setAccessible(true);
		minute.setLong(counter, minute.getLong(counter) - 1);
		counter.count();
		assertEquals(1, IntStream.of(counter.getAllTpm()).sum());
	}

	@Test
	public void countsBeforeAnIdleMinuteLeaveTheSeconds() throws Exception {
		TPSCounter counter = new TPSCounter();
		for (int i = 0; i < 120; i++) {
			counter.count();
		}
		// as if those counts had been made two minutes before the next second
		Field minute = TPSCounter.class.getDeclaredField("tpsMinute");
		minute.setAccessible(true);
		minute.setLong(counter, minute.getLong(counter) - 2);
		Thread.sleep(1000);
		for (int i = 0; i < 10; i++) {
			counter.count();
		}
		assertEquals(10, IntStream.of(counter.getAllTps()).sum());
		assertEquals(0, counter.getTps());
	}
}
