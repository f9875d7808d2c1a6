package edu.gallavan.cs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.storm.generated.KillOptions;
import org.apache.storm.generated.TopologySummary;
import org.apache.storm.utils.NimbusClient;
import org.apache.storm.utils.Utils;

/** Starts the hosts from stubs/ as processes, reads what they print, and stops them. */
public class Hosts {
	public static final String CLASSPATH = new File("target/classes").getAbsolutePath() + File.pathSeparator + read("target/classpath.txt").trim();

	private final Process process;
	private final File output;
	private int offset = 0;

	/** Starts a java main of stubs/ and waits until it prints ready. */
	public Hosts(String readyLine, String... command) throws Exception {
		this(new File("."), readyLine, command);
	}

	/** Starts a java main in the directory dir and waits until it prints ready. */
	public Hosts(File dir, String readyLine, String... command) throws Exception {
		output = File.createTempFile("host", ".log");
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", CLASSPATH));
		cmd.addAll(Arrays.asList(command));
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output).start();
		await(readyLine, 120);
		System.setProperty("storm.jar", new File("target").listFiles((d, n) -> n.endsWith(".jar"))[0].getPath());
	}

	public static String read(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** All the process has printed so far. */
	public String output() {
		return read(output.getPath());
	}

	/** Waits until the output printed since the last call has a line containing text; returns it. */
	public String await(String text, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			String out = read(output.getPath());
			int at = out.indexOf(text, offset);
			if (at >= 0) {
				int eol = out.indexOf('\n', at);
				if (eol > 0) {
					offset = eol;
					return out.substring(at, eol);
				}
			}
			if (!process.isAlive())
				throw new AssertionError("host ended: " + out.substring(Math.max(0, out.length() - 2000)));
			Thread.sleep(500);
		}
		throw new AssertionError("no \"" + text + "\" within " + seconds + " s");
	}

	/** Kills every topology on the Storm host. */
	public static void killTopologies() throws Exception {
		Map conf = Utils.readStormConfig();
		NimbusClient client = NimbusClient.getConfiguredClient(conf);
		for (TopologySummary t : client.getClient().getClusterInfo().get_topologies()) {
			KillOptions options = new KillOptions();
			options.set_wait_secs(0);
			client.getClient().killTopologyWithOpts(t.get_name(), options);
		}
		client.close();
	}

	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
