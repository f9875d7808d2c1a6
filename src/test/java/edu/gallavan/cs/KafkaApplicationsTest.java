/*
 * Runs the classifier and taxi applications end to end. The class setup writes small input files,
 * starts the Kafka host script, and launches the Storm host process. Each test submits topologies
 * in-process and waits for expected lines in the host's output. After each test every topology is
 * killed, and once all tests finish the hosts are stopped. Before each topology, freshOffsets
 * clears the spouts' stored offsets in ZooKeeper, so each spout finds no stored offsets under that
 * node.
 */
package edu.gallavan.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.bc.BCConstants;
import edu.gallavan.cs.bc.BCTopology;
import edu.gallavan.cs.bayes.TwitterConstants;
import edu.gallavan.cs.bayes.TwitterTopology;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.I0Itec.zkclient.ZkClient;
import org.apache.storm.generated.TopologySummary;
import org.apache.storm.utils.NimbusClient;
import org.apache.storm.utils.Utils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The classifiers and the taxi queries, fed through the Kafka host and run on the Storm host. */
public class KafkaApplicationsTest {
	/**
	 * The setup writes this absolute path, and Encrypt leaves an .encK file beside it.
	 */
	static final String TAXI_INPUT = "/Users/jdoe/Desktop/STYX/small.csvPP";
	private static Hosts storm;

	/**
	 * The script must exit with 0, so a failed start or stop fails the whole class.
	 */
	private static void kafkaHost(String command) throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "stubs/kafka/kafka-host.sh", command).inheritIO().start().waitFor());
	}

	private static void write(String path, List<String> lines) throws Exception {
		// Parent directories are created so the constant paths can be written on a fresh checkout.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), lines);
	}

	@BeforeClass
	public static void startHosts() throws Exception {
		List<String> cells = new ArrayList<String>(), tweets = new ArrayList<String>(), trips = new ArrayList<String>();
		// There are twelve records. Even i gives label M with features 17.5+f, and odd i gives B
		// with 9.5+f; ids run from 900000 to 900011. Tweet i gets label i%2.
		for (int i = 0; i < 12; i++) {
			StringBuilder features = new StringBuilder();
			for (int f = 0; f < 30; f++)
				features.append(',').append(i % 2 == 0 ? 17.5 + f : 9.5 + f);
			cells.add((900000 + i) + (i % 2 == 0 ? ",M" : ",B") + features);
			tweets.add(i + "," + (i % 2) + ",Sentiment140," + (i % 2 == 0 ? "so sad today" : "great fun today"));
		}
		// Sixty trips with pickups at 23:m. For m<10 the drop-off is (m+50)%60 past 23 on the same
		// day, so m=0 gives 23:50. From m=10 it is past 00 the next day, so m=10 gives 00:00. The
		// route is r1 when m%3==0, else r(m%4): m=2 gives r2 and m=4 gives r0.
		for (int m = 0; m < 60; m++)
			trips.add(String.format("2013-01-09 23:%02d:00,2013-01-%s:%02d:00,r%d", m % 60,
					m < 10 ? "09 23" : "10 00", (m + 50) % 60, m % 3 == 0 ? 1 : m % 4));
		// The sentinel line; the taxi test checks that the encrypted file still ends with it.
		trips.add("LAST-LINE");
		write(BCConstants.inputFileName, cells);
		write(TwitterConstants.inputFileName, tweets);
		write(TAXI_INPUT, trips);
		kafkaHost("start");
		// Blocks up to 120 s for the host's ready line.
		storm = new Hosts("Storm host ready", "host.StormHost");
	}

	@AfterClass
	public static void stopHosts() throws Exception {
		if (storm != null)
			storm.stop();
		kafkaHost("stop");
	}

	@After
	public void kill() throws Exception {
		// Runs after each test, so a topology left over from one test cannot take the next test's
		// input.
		Hosts.killTopologies();
	}

	/** Feeds a file into a topic with the broker's console producer, as the README does. */
	private static void feed(String topic, String file) throws Exception {
		// The console producer sends each line of its redirected standard input as one message.
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", Hosts.CLASSPATH, "kafka.tools.ConsoleProducer",
				"--broker-list", "localhost:9092", "--topic", topic);
		assertEquals(0, pb.inheritIO().redirectInput(new File(file)).start().waitFor());
	}

	/** Drops the spouts' stored Kafka offsets: every spout here stores them under one id. */
	private static void freshOffsets() {
		ZkClient zk = new ZkClient("localhost:2000");
		// The existing comment says every spout here stores offsets under this one id, so one
		// delete clears them all.
		zk.deleteRecursive("/kafkaSpout");
		zk.close();
	}

	private static boolean running(String name) throws Exception {
		// The client is closed in the finally block, even when the topology is found.
		NimbusClient client = NimbusClient.getConfiguredClient(Utils.readStormConfig());
		try {
			for (TopologySummary t : client.getClient().getClusterInfo().get_topologies())
				if (t.get_name().equals(name))
					return true;
			return false;
		} finally {
			client.close();
		}
	}

	@Test
	public void classifiersLabelTheRecordsSentToKafka() throws Exception {
		edu.gallavan.cs.bc.DataProducer.main(new String[] { "1", "12" });
		freshOffsets();
		BCTopology.main(new String[] { "bc", "localhost:2181", "tweets" });
		// Record 900011 has odd i=11, so its expected label is B. The trailing space keeps the
		// match from taking a longer label.
		storm.await("Record id: 900011, category:B ", 150);
		Hosts.killTopologies();

		// Waits up to 60 s for bc to leave the cluster before the next topology is submitted.
		for (int s = 0; s < 60 && running("bc"); s++)
			Thread.sleep(1000);
		// This producer waits ten minutes after sending before it ends.
		Hosts producer = new Hosts("Finished sending", "edu.gallavan.cs.bayes.DataProducer", "1", "12");
		// Destroyed as soon as its ready line appears.
		producer.stop();
		freshOffsets();
		TwitterTopology.main(new String[] { "tweets", "localhost:2181", "tweets" });
		// Tweet 10 has even i, so its label is 0.
		storm.await("Record id: 10, category:0 ", 150);
	}

	@Test
	public void dataEncryptersPrintEncryptedRecords() throws Exception {
		String cells = MainOutput.run(edu.gallavan.cs.bc.DataEncrypter.class, BCConstants.inputFileName, "x");
		assertTrue(cells, cells.startsWith("BCTuple [classification=M, id=900000, featureArray=["));
		// 17.5 is the first plain feature of each even record, so finding it would mean the values
		// were not encrypted.
		assertTrue(!cells.contains("17.5"));
		String tweets = MainOutput.run(edu.gallavan.cs.bayes.DataEncrypter.class, TwitterConstants.inputFileName, "x");
		// great appears only in the plain text of odd tweets.
		assertTrue(tweets, tweets.contains("id=1,") && !tweets.contains("great"));
	}

	@Test
	public void taxiQueriesPrintChangedTopTensUntilTheLastLine() throws Exception {
		String out = MainOutput.run(edu.gallavan.cs.taxi.ptxtKeys.Encrypt.class);
		assertTrue(out, out.endsWith("Done!\n"));
		List<String> encrypted = Files.readAllLines(new File(TAXI_INPUT + ".encK").toPath());
		assertEquals("LAST-LINE", encrypted.get(encrypted.size() - 1));
		assertTrue(encrypted.get(9).endsWith(","));
		assertTrue(!encrypted.get(10).endsWith(","));
		assertTrue(encrypted.get(45).endsWith(","));

		// ptxtKeys is fed the encrypted file and ptxt the plain one, each on its own topic.
		for (String query : new String[] { "ptxtKeys", "ptxt" }) {
			String topic = "trips-" + query;
			feed(topic, query.equals("ptxt") ? TAXI_INPUT : TAXI_INPUT + ".encK");
			freshOffsets();
			// The query class is loaded by package name, and its main is invoked with the topology
			// name taxi.
			Class.forName("edu.gallavan.cs.taxi." + query + ".TaxiQ01").getMethod("main", String[].class)
					.invoke(null, (Object) new String[] { "taxi", "localhost:2181", topic });
			// Every pickup falls in the 23:00 hour, so the first DELAY line must carry such a
			// time.
			assertTrue(storm.await("DELAY,", 150).startsWith("DELAY,2013-01-09 23:"));
			// Waits up to 60 s for the taxi topology to end by itself, and the next assertion
			// fails the test if it is still running.
			for (int s = 0; s < 60 && running("taxi"); s++)
				Thread.sleep(1000);
			assertTrue(!running("taxi"));
		}
	}
}
