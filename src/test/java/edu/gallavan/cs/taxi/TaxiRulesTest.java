/*
 * Drives TaxiBolt1 with trip tuples: pickup and dropoff times on one fixed date, then one or two
 * route ids, followed by 1L when two ids are given. The bolt's emits land in a Recorder, and field
 * 4 holds the top-10 map. The two TaxiScheme deserializers are checked on the LAST-LINE marker.
 * TaxiSpout's output is checked from a CSV placed under a temporary home directory.
 */
package edu.gallavan.cs.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.Recorder;
import edu.gallavan.cs.taxi.ptxt.TaxiSpout;
import edu.gallavan.cs.taxi.ptxtKeys.TaxiBolt1;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.storm.Testing;
import org.apache.storm.spout.ISpoutOutputCollector;
import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.tuple.Values;
import org.junit.Test;

/** The top-10 window and key-change rules of TaxiBolt1, and the schemes' lines. */
public class TaxiRulesTest {
	private final Recorder recorder = new Recorder();
	private final TaxiBolt1 bolt = new TaxiBolt1();

	{
		// JUnit 4 creates a new instance for each test method, so each test gets a freshly
		// prepared bolt and an empty recorder.
		bolt.prepare(null, null, new OutputCollector(recorder));
	}

	private void trip(String dropoff, String... routeIds) {
		List<Object> tuple = new ArrayList<Object>(Arrays.asList("2013-01-10 00:00:00", "2013-01-10 " + dropoff));
		tuple.addAll(Arrays.asList(routeIds));
		// One-id trips have three fields; two-id trips have five.
		if (routeIds.length > 1)
			tuple.add(1L);
		bolt.execute(Testing.testTuple(tuple));
	}

	private static Map<Integer, List<String>> top(Object... countsAndIds) {
		// Reverse order puts the highest count first, the order expected in the bolt's map.
		Map<Integer, List<String>> top = new TreeMap<Integer, List<String>>(Collections.reverseOrder());
		for (int i = 0; i < countsAndIds.length; i += 2)
			top.put((Integer) countsAndIds[i], Arrays.asList((String) countsAndIds[i + 1]));
		return top;
	}

	private Object lastTop10() {
		return recorder.emitted.get(recorder.emitted.size() - 1).get(4);
	}

	@Test
	public void tripsLeaveTheRankingThirtyMinutesAfterDropoff() {
		trip("10:00:00", "r1");
		trip("10:10:00", "r2");
		assertEquals(1, recorder.emitted.size());
		assertEquals(top(1, "r1"), lastTop10());
		// 10:35 is more than 30 minutes after r1's 10:00 dropoff, so r1 has left the ranking and
		// r2 leads.
		trip("10:35:00", "r2");
		assertEquals(3, recorder.emitted.size());
		assertEquals(top(1, "r2"), lastTop10());
		// Every trip is acked, including the one that emitted nothing.
		assertEquals(3, recorder.acked);
	}

	@Test
	public void afterAKeyChangeTheOverlapCountsUnderTheNewKey() {
		trip("00:00:00", "a1", "");
		trip("00:05:00", "a1", "b1");
		trip("00:10:00", "a2", "b2");
		trip("00:30:00", "a1", "b1");
		trip("00:36:00", "b1", "");
		// The NEW-KEY tuple carries the executing thread's id. Here that is the test thread,
		// because execute runs on it.
		assertTrue(recorder.emitted.contains(new Values(Thread.currentThread().getId(), 0L, "NEW-KEY", null, null, 0L)));
		trip("00:37:00", "b1", "");
		// After b1 becomes the key, the expected ranking gives b1 a count of 2 and b2 a count of
		// 1.
		assertEquals(top(2, "b1", 1, "b2"), lastTop10());
	}

	@Test
	public void theEndMarkerPassesThroughSchemesAndBolt() {
		ByteBuffer marker = ByteBuffer.wrap("LAST-LINE".getBytes());
		List<Object> plain = new edu.gallavan.cs.taxi.ptxt.TaxiScheme().deserialize(marker);
		assertEquals(Arrays.asList("LAST-LINE", null, null), plain);
		// Resets the position so the second scheme reads the marker from the start.
		marker.rewind();
		assertEquals("LAST-LINE", new edu.gallavan.cs.taxi.ptxtKeys.TaxiScheme().deserialize(marker).get(0));
		bolt.execute(Testing.testTuple(plain));
		// The marker reaches field 2 of the bolt's first emit.
		assertEquals("LAST-LINE", recorder.emitted.get(0).get(2));
	}

	@Test
	public void theSpoutEmitsEachTripOnItsDeclaredStream() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "100gmount/taxi-data").mkdirs();
		Files.write(new File(home, "100gmount/taxi-data/small.csv").toPath(),
				Arrays.asList("2013-01-10 00:00:00,2013-01-10 00:05:00,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15"));
		// The property change lasts for the rest of the JVM, so it also affects later tests that
		// read user.home.
		System.setProperty("user.home", home.getPath());
		List<Object> emitted = new ArrayList<Object>();
		TaxiSpout spout = new TaxiSpout();
		spout.open(null, null, new SpoutOutputCollector(new ISpoutOutputCollector() {
			public List<Integer> emit(String streamId, List<Object> tuple, Object messageId) {
				emitted.add(streamId);
				emitted.add(tuple);
				return null;
			}

			public void emitDirect(int taskId, String streamId, List<Object> tuple, Object messageId) {
			}

			public long getPendingCount() {
				return 0;
			}

			public void reportError(Throwable error) {
			}
		}));
		spout.nextTuple();
		spout.nextTuple();
		// Two calls yield a single emit: the first six CSV fields on "newRouteStream". The file
		// holds only one line.
		assertEquals(Arrays.asList("newRouteStream",
				Arrays.asList("2013-01-10 00:00:00", "2013-01-10 00:05:00", "1", "2", "3", "4")), emitted);
	}
}
