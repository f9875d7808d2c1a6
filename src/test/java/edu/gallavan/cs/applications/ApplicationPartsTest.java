package edu.gallavan.cs.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.MainOutput;
import edu.gallavan.cs.Recorder;
import edu.gallavan.cs.annotations.processors.EncOperationProcessor;
import edu.gallavan.cs.applications.bolt.SumBolt;
import edu.gallavan.cs.applications.spout.TestWordSpout;
import edu.gallavan.cs.applications.util.TwitterFileDumpReader;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.storm.Testing;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.testing.MkTupleParam;
import org.junit.BeforeClass;
import org.junit.Test;

/** The mains of the applications package and the sum bolt's rules. */
public class ApplicationPartsTest {

	@BeforeClass
	public static void dumpFile() throws Exception {
		File dump = new File("/home/ec2-user/phestorm/data/twitter/sciencebig");
		dump.getParentFile().mkdirs();
		Files.write(dump.toPath(), "Storm on encrypted data, again!\nsecond line-here\n".getBytes());
	}

	@Test
	public void encOperationProcessorPrintsTheVertexOperations() throws Exception {
		assertEquals("\nname: \nvalue: {sum},,", MainOutput.run(EncOperationProcessor.class));
	}

	@Test
	public void twitterFileDumpReaderPrintsWords() throws Exception {
		String out = MainOutput.run(TwitterFileDumpReader.class);
		assertTrue(out.startsWith("Read wordList of size:4  list is [Storm, on, encrypted, data]\n"));
		assertTrue(out.contains("Read wordList of size:3  list is [second, line, here]\n"));
	}

	@Test
	public void testWordSpoutPrintsEachWord() throws Exception {
		String[] words = MainOutput.run(TestWordSpout.class).split("\n");
		assertEquals(1000, words.length);
		assertEquals(Arrays.asList("Storm", "on", "encrypted", "data", "second", "line", "here", "Storm"),
				Arrays.asList(words).subList(0, 8));
	}

	@Test
	public void encryptedSumsGroupByCiphertextAndEmitOnTicks() {
		AES det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
		Paillier pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
		SumBolt bolt = new SumBolt(true);
		Recorder recorder = new Recorder();
		bolt.prepare(null, null, new OutputCollector(recorder));
		for (int value : new int[] { 10, 20, 30 }) {
			String group = new String(det.encrypt((value == 20 ? "mike" : "nathan").getBytes()));
			bolt.execute(Testing.testTuple(Arrays.<Object>asList(group, pal.encrypt(BigInteger.valueOf(value)))));
		}
		assertEquals(3, recorder.acked);
		assertTrue(recorder.emitted.isEmpty());

		MkTupleParam tick = new MkTupleParam();
		tick.setComponent("__system");
		tick.setStream("__tick");
		bolt.execute(Testing.testTuple(Arrays.<Object>asList(1), tick));
		assertEquals(3, recorder.acked);
		String sums = (String) recorder.emitted.get(0).get(0);
		assertTrue(sums, sums.equals("40,20,") || sums.equals("20,40,"));
	}
}
