/*
 * Tests the encrypted heart beat path within a single test. DET-encrypted user ids and
 * Additive-encrypted rates go into EncHeartBeatBolt. A Kryo client on localhost port 6789 then
 * asks for one user's weekly total and count. A tick tuple makes the bolt emit a summary tuple,
 * and EncHeartBeatAllUsersBolt folds that tuple into its own totals. Encrypted values are only
 * compared after plain decrypts them.
 */
package edu.gallavan.cs.hb;

import static org.junit.Assert.assertEquals;

import edu.gallavan.cs.Recorder;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.storm.Testing;
import org.apache.storm.task.OutputCollector;
import org.junit.Test;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/** Encrypted heart beats: homomorphic totals per user and period, and the tick's summaries. */
public class EncHeartBeatRulesTest {

	/**
	 * Encrypts a plain int as an Additive, the type the bolts sum homomorphically.
	 */
	private static Additive additive(int value) {
		return new Additive(BigInteger.valueOf(value)).encrypt();
	}

	/**
	 * The cast throws if a bolt emitted anything other than an Additive in this position.
	 */
	private static int plain(Object additive) {
		return ((Additive) additive).decrypt().getBigInt().intValue();
	}

	@Test
	public void totalsArePerUserAndSummariesPerPeriod() throws Exception {
		// The third beat must count toward the same user as the first, so two DET encryptions of
		// the same bytes are expected to be equal.
		DET tester = new DET("tester@example.com".getBytes()).encrypt();
		Recorder recorder = new Recorder();
		EncHeartBeatBolt bolt = new EncHeartBeatBolt();
		bolt.prepare(null, null, new OutputCollector(recorder));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList(tester, additive(60))));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList(new DET("other".getBytes()).encrypt(), additive(65))));
		bolt.execute(Testing.testTuple(Arrays.<Object>asList(tester, additive(55))));
		Thread.sleep(500);

		Kryo kryo = new Kryo();
		EncHeartBeatBolt.register(kryo);
		TransferDTO request = new TransferDTO();
		request.type = 'w';
		request.week = HeartBeatJobsTest.thisWeek();
		request.userId = tester;
		try (Socket socket = new Socket("localhost", 6789)) {
			Output output = new Output(socket.getOutputStream());
			kryo.writeObjectOrNull(output, request, TransferDTO.class);
			output.flush();
			Input input = new Input(socket.getInputStream());
			// The tester's total is 60 + 55 = 115, and the other user's 65 is left out. The count
			// of 2 is read as a raw int after the Additive.
			assertEquals(115, plain(kryo.readObjectOrNull(input, Additive.class)));
			assertEquals(2, input.readInt());
			// A user with no heart beats this week.
			request.userId = new DET("nobody".getBytes()).encrypt();
			kryo.writeObjectOrNull(output, request, TransferDTO.class);
			output.flush();
			// An unknown user on the same connection gets an encrypted 0 and a count of 0, not a
			// null object.
			assertEquals(0, plain(kryo.readObjectOrNull(input, Additive.class)));
			assertEquals(0, input.readInt());
		}

		bolt.execute(HeartBeatRulesTest.tick());
		// The first emitted tuple alternates period key and encrypted total for day, week, month
		// and year. Each total is 60 + 65 + 55 = 180 across all users.
		List<Object> summaries = recorder.emitted.get(0);
		String[] keys = HeartBeatRulesTest.keys();
		for (int i = 0; i < 4; i++) {
			assertEquals(keys[i], summaries.get(2 * i));
			assertEquals(180, plain(summaries.get(2 * i + 1)));
		}

		EncHeartBeatAllUsersBolt allUsers = new EncHeartBeatAllUsersBolt();
		allUsers.prepare(null, null, new OutputCollector(recorder));
		// The totals are still expected to be 180 after the same summary arrives twice and after
		// the PT_MINUSONE tuple. So neither the repeated summary nor the marker changes a total.
		allUsers.execute(Testing.testTuple(summaries));
		allUsers.execute(Testing.testTuple(summaries));
		Additive none = Additive.PT_MINUSONE;
		allUsers.execute(Testing.testTuple(Arrays.<Object>asList(keys[0], none, keys[1], none, keys[2], none, keys[3], none)));
		assertEquals(180, plain(allUsers.weeklyTotal.get(keys[1])));
		assertEquals(180, plain(allUsers.dailyTotal.get(keys[0])));
	}
}
