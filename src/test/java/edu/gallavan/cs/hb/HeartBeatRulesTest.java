/*
 * Runs the same flow as the encrypted test with plain values. Three heart beats go into
 * HeartBeatBolt, and text queries go over a line protocol on port 6789. A tick tuple makes the
 * bolt emit BigInteger summaries, and HeartBeatAllUsersBolt folds them. tick, keys and
 * HeartBeatJobsTest.thisWeek are shared with the encrypted test so both build the same keys.
 */
package edu.gallavan.cs.hb;

import static org.junit.Assert.assertEquals;

import edu.gallavan.cs.Recorder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.storm.Testing;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.testing.MkTupleParam;
import org.apache.storm.tuple.Tuple;
import org.junit.Test;

/** Plaintext heart beats: totals per user and period, and the summaries the tick sends on. */
public class HeartBeatRulesTest {

	/**
	 * Storm marks its tick tuples with component "__system" and stream "__tick", so this tuple
	 * reaches the bolt's tick branch rather than its data branch.
	 */
	static Tuple tick() {
		MkTupleParam tick = new MkTupleParam();
		tick.setComponent("__system");
		tick.setStream("__tick");
		return Testing.testTuple(Arrays.<Object>asList(1), tick);
	}

	/** The daily, weekly, monthly and yearly keys of now. */
	static String[] keys() {
		// Each key is a period number followed by the year. The month is shifted by one because
		// Calendar.MONTH counts from 0, so January 2015 gives "12015".
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return new String[] { "" + now.get(Calendar.DAY_OF_YEAR) + year, "" + now.get(Calendar.WEEK_OF_YEAR) + year,
				"" + (now.get(Calendar.MONTH) + 1) + year, "" + year };
	}

	@Test
	public void totalsArePerUserAndSummariesPerPeriod() throws Exception {
		Recorder recorder = new Recorder();
		HeartBeatBolt bolt = new HeartBeatBolt();
		bolt.prepare(null, null, new OutputCollector(recorder));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList("user@website.com", 60)));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList("tester@mail.example", 65)));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList("user@website.com", 55)));
		Thread.sleep(500);
		try (Socket socket = new Socket("localhost", 6789)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// A query is the period letter, the week key and the user id joined with no
			// separators. The answer is one line: 60 + 55 = 115.
			out.println("w" + HeartBeatJobsTest.thisWeek() + "user@website.com");
			assertEquals("115", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
		}
		// A later client is served too; weeks 1 to 9 have five-character keys.
		AllUserData weekFive = new AllUserData();
		weekFive.updateUserTotal("user@website.com", 70);
		// Puts an entry straight into weeklyTotal, so a query for another week can be answered
		// without sending any beats for it.
		bolt.weeklyTotal.put("52015", weekFive);
		try (Socket socket = new Socket("localhost", 6789)) {
			// Both queries go over one connection, so the server must answer more than one line
			// per socket. The timeout turns a missing answer into a failure instead of a hang.
			socket.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println("w52015user@website.com");
			assertEquals("70", in.readLine());
			out.println("w12016user@website.com");
			// Week 1 of 2016 has no entry, and the answer is "0" rather than an empty line.
			assertEquals("0", in.readLine());
		}
		bolt.execute(tick());
		String[] keys = keys();
		BigInteger all = BigInteger.valueOf(180);
		// Each of the four periods sums all three beats, 60 + 65 + 55 = 180, as a BigInteger.
		List<Object> summaries = Arrays.<Object>asList(keys[0], all, keys[1], all, keys[2], all, keys[3], all);
		assertEquals(summaries, recorder.emitted.get(0));

		HeartBeatAllUsersBolt allUsers = new HeartBeatAllUsersBolt();
		allUsers.prepare(null, null, new OutputCollector(recorder));
		allUsers.execute(Testing.testTuple(summaries));
		allUsers.execute(Testing.testTuple(summaries));
		BigInteger none = BigInteger.valueOf(-1);
		allUsers.execute(Testing.testTuple(Arrays.<Object>asList(keys[0], none, keys[1], none, keys[2], none, keys[3], none)));
		// After two identical summaries and a tuple of -1 markers, the week and year totals are
		// still expected to be 180, not 360.
		assertEquals(all, allUsers.weeklyTotal.get(keys[1]));
		assertEquals(all, allUsers.yearlyTotal.get(keys[3]));
	}
}
