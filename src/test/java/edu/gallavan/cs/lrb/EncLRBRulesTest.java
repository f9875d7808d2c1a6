/*
 * Runs the encrypted Linear Road bolts one tuple at a time and checks what they emit. send builds
 * a tuple with the given stream and field names and executes a BaseBasicBolt on it. One Recorder
 * collects every emit in the test. DET values are compared by equality, so encrypting a number
 * twice must give equal values. Additive sums are checked after decrypting.
 */
package edu.gallavan.cs.lrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import edu.gallavan.cs.Recorder;
import edu.gallavan.cs.enc.EncConstants;
import edu.gallavan.cs.lrb.bolts.EncAvgSpeedTracker;
import edu.gallavan.cs.lrb.bolts.EncPastTollCalc;
import edu.gallavan.cs.lrb.bolts.EncSegCalc;
import edu.gallavan.cs.lrb.bolts.EncSpdChkr;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.storm.Testing;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.testing.MkTupleParam;
import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.junit.Test;

/** The trusted bolts' answers and the homomorphic sums of the encrypted Linear Road. */
public class EncLRBRulesTest {
	/**
	 * The recorder is shared by every send in a test, so emitted indexes count the emits of all
	 * bolts used in that test.
	 */
	private final Recorder recorder = new Recorder();

	/**
	 * Unlike LRBTopologyTest, no source component is set. The comma-separated field names must
	 * match the values one for one.
	 */
	private void send(BaseBasicBolt bolt, String stream, String fields, Object... values) {
		MkTupleParam param = new MkTupleParam();
		param.setStream(stream);
		param.setFields(fields.split(","));
		bolt.execute(Testing.testTuple(Arrays.asList(values), param),
				new BasicOutputCollector(new OutputCollector(recorder)));
	}

	private static DET det(int value) {
		// Encrypts the two's-complement bytes of the number, so det(12) built anywhere compares
		// equal to this one.
		return new DET(BigInteger.valueOf(value).toByteArray()).encrypt();
	}

	private static Additive additive(int value) {
		return new Additive(BigInteger.valueOf(value)).encrypt();
	}

	private static int plain(Object additive) {
		return ((Additive) additive).decrypt().getBigInt().intValue();
	}

	@Test
	public void anAccidentReachesTheFiveSegmentsUpstream() {
		EncSegCalc bolt = new EncSegCalc();
		// Reports accidents on segments 12 and 1112 at time 210. The five upstream segments run 12
		// down to 8, and 1112 up to 1116. Each is paired with 3, which is 210 / 60 rounded down.
		send(bolt, "report_accident", "useg_id,pos,ts", det(12), det(64000), 210);
		send(bolt, "report_accident", "useg_id,pos,ts", det(1112), det(64000), 210);
		assertEquals(Arrays.asList(det(12), det(64000), 210), recorder.emitted.get(0));
		List<Object> upstream = new ArrayList<Object>();
		// Keeps only the two-field tuples, so the three-field accident echo is left out of the
		// upstream list.
		for (List<Object> tuple : recorder.emitted)
			if (tuple.size() == 2)
				upstream.add(tuple);
		assertEquals(Arrays.asList(Arrays.asList(det(12), 3), Arrays.asList(det(11), 3), Arrays.asList(det(10), 3),
				Arrays.asList(det(9), 3), Arrays.asList(det(8), 3), Arrays.asList(det(1112), 3),
				Arrays.asList(det(1113), 3), Arrays.asList(det(1114), 3), Arrays.asList(det(1115), 3),
				Arrays.asList(det(1116), 3)), upstream);
	}

	@Test
	public void theSpeedCheckerFlagsAveragesOfFortyOrMore() {
		// Integer division gives 159 / 4 = 39, below the threshold, while 160 / 4 = 40 already
		// sets isSpeedA40.
		EncAvgSpeedEntry slow = EncSpdChkr.check(additive(159), 4);
		assertEquals(det(39), slow.avgSpeed);
		assertNotEquals(EncConstants.TRUE, slow.isSpeedA40);
		assertEquals(EncConstants.TRUE, EncSpdChkr.check(additive(160), 4).isSpeedA40);
	}

	@Test
	public void speedsAndTollsAddUpUnderEncryption() {
		EncAvgSpeedTracker tracker = new EncAvgSpeedTracker();
		String fields = "useg_id,vh_id,speed,ts";
		send(tracker, "useg_reports", fields, det(10), det(1), additive(30), 0);
		send(tracker, "useg_reports", fields, det(10), det(2), additive(50), 70);
		send(tracker, "useg_reports", fields, det(10), det(1), additive(25), 130);
		// The second emit holds segment 10's values for minute 1: the sum 30 + 50 = 80 over 2
		// reports, with 1 vehicle, since only vehicle 2 reported between 60 and 119.
		List<Object> stats = recorder.emitted.get(1);
		assertEquals(Arrays.asList(det(10), 1, 2, 1), Arrays.asList(stats.get(0), stats.get(1), stats.get(3), stats.get(4)));
		assertEquals(80, plain(stats.get(2)));

		EncPastTollCalc past = new EncPastTollCalc();
		send(past, "default", "vh_id,useg_id,toll,ts", det(5), det(10), additive(1000), 120);
		send(past, "default", "vh_id,useg_id,toll,ts", det(5), det(11), additive(250), 180);
		// Vehicle 5's tolls add to 1000 + 250 = 1250 under encryption; the sum is in field 1 of
		// the last emit.
		assertEquals(1250, plain(recorder.emitted.get(recorder.emitted.size() - 1).get(1)));
	}
}
