/*
 * Starts the heart beat topologies through Hosts, giving it the output text to wait for and the
 * main class to run. Load-tester clients then run against localhost port 6789. The plain test
 * counts response lines in the tester's output. The encrypted test also queries the running
 * topology itself with a Kryo TransferDTO.
 */
package edu.gallavan.cs.hb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.Hosts;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.net.Socket;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/** The heart beat topologies run locally, asked by their load testers on port 6789. */
public class HeartBeatJobsTest {

	/**
	 * Builds the week key as week-of-year followed by the year with no separator, so week 5 of
	 * 2015 gives "52015". The bolts are queried with keys of this form.
	 */
	static String thisWeek() {
		Calendar now = Calendar.getInstance();
		return "" + now.get(Calendar.WEEK_OF_YEAR) + now.get(Calendar.YEAR);
	}

	@Test
	public void heartBeatTopologyAnswersThisWeeksTotal() throws Exception {
		Hosts topology = new Hosts("Receiveduser@website.com,", "edu.gallavan.cs.hb.HeartBeatTopology");
		try {
			Hosts tester = new Hosts("Overall min max avg", "edu.gallavan.cs.hb.ClientLoadTester2", "2", "2", "1", "localhost");
			// Each match carries one response value. Every value must be at least 50, and exactly
			// five matches are expected.
			Matcher response = Pattern.compile("Resonse(\\d+)\n").matcher(tester.output());
			int answers = 0;
			for (; response.find(); answers++)
				assertTrue(Integer.parseInt(response.group(1)) >= 50);
			assertEquals(5, answers);
			// Stops the tester inside the try; the finally block stops the topology even when an
			// assertion fails.
			tester.stop();
		} finally {
			topology.stop();
		}
	}

	@Test
	public void encryptedTopologyAnswersAnAdditiveTotalAndCount() throws Exception {
		Hosts topology = new Hosts("Prepared bolt hbuser", "edu.gallavan.cs.hb.EncHeartBeatTopology");
		try {
			Thread.sleep(2000);
			Hosts tester = new Hosts("Overall min max avg", "edu.gallavan.cs.hb.EncClientLoadTester", "2", "2", "1", "localhost");
			tester.stop();

			Kryo kryo = new Kryo();
			EncHeartBeatBolt.register(kryo);
			TransferDTO request = new TransferDTO();
			request.type = 'w';
			request.week = thisWeek();
			// The same DET bytes as the user the encrypted load tester is expected to report
			// under, so the query finds its beats.
			request.userId = new DET("tester@example.com".getBytes()).encrypt();
			try (Socket socket = new Socket("localhost", 6789)) {
				Output output = new Output(socket.getOutputStream());
				kryo.writeObjectOrNull(output, request, TransferDTO.class);
				output.flush();
				Input input = new Input(socket.getInputStream());
				long total = kryo.readObjectOrNull(input, Additive.class).decrypt().getBigInt().longValue();
				// The count follows the Additive on the stream as a raw int and must be read in
				// this order.
				int count = input.readInt();
				assertTrue(count > 0);
				// Dividing through by count, the bounds require an average rate in the range [50,
				// 70).
				assertTrue(total >= 50L * count && total < 70L * count);
			}
		} finally {
			topology.stop();
		}
	}
}
