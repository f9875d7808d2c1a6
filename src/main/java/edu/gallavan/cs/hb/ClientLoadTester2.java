/*
 * Runs a multi-threaded latency test in which each thread opens its own connection to port 6789
 * and sends rate-limited text requests, each answered by one line. Each thread records the min,
 * max and mean of its per-trial mean latencies in microseconds. main reads its settings from the
 * arguments, starts one thread per client and waits for all of them. It then prints the
 * across-thread averages of those three figures. Within a thread the order is connect, test,
 * close.
 */
package edu.gallavan.cs.hb;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;

public class ClientLoadTester2 implements Runnable {

	int clientId;
	public static final int noOfClientDevices = 1000;

	public ClientLoadTester2(int clientId) {
		this.clientId = clientId;
	}

	String serverAddress = "";
	int ratePerSecond = 1;
	int noOfMessagePerSend = 1;
	Input input;
	Output output;

	int noOfTrials = 1;
	private double min;
	private double max;
	private double avg;

	private BufferedReader in;
	private PrintWriter out;

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	@Override
	public void run() {
		// If connecting fails, runTest is skipped and min, max and avg stay 0.0, yet they still
		// count in main's averages.
		try {
			connectToServer();
			runTest();
			closeConn();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void connectToServer() throws IOException {
		// Make connection and initialize streams
		Socket socket = new Socket(serverAddress, 6789);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);

	}

	public void closeConn() throws IOException {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
	}

	public void runTest() {
		double min = Double.MAX_VALUE, max = Double.MIN_VALUE, overallAvg = 0;
		Task sendTask = new Task();
		sendTask.send(); // warmpup run...
		final RateLimiter limiter = RateLimiter.create(ratePerSecond);
		for (int trial = 0; trial < noOfTrials; trial++) {
			double runningAvg = 0;
			for (int i = 0; i < ratePerSecond; i++) {
				limiter.acquire(); // limit the rate
				double time = sendTask.send();
				// compute the mean...
				runningAvg = (runningAvg * i + time) / (i + 1.0);
			}
			if (min > runningAvg)
				min = runningAvg;
			if (max < runningAvg)
				max = runningAvg;
			overallAvg = (overallAvg * trial + runningAvg) / (trial + 1.0);
		}
		// Results are copied to the fields only after all trials finish, and main reads them only
		// after join.
		this.min = min;
		this.max = max;
		this.avg = overallAvg;
		System.out.println("Per thread min max avg," + min + "," + max + "," + overallAvg);
	}

	public static void main(String[] args) throws Exception {

		int noOfThreads = 1;
		int ratePerSecond = 1;
		int noOfTrials = 1;
		String serverAddress = "";

		// Arguments are positional: ratePerSecond, noOfTrials, noOfThreads, then server address.
		// The usage line is only printed, and any missing argument keeps its default above.
		if (args.length < 4) {
			System.out.println("Useage: ClientLoadTester2 ratePerSecond noOfTrials noOfThreads serveraddress");
		}
		if (args.length > 0) {
			if (args[0] != null) {
				ratePerSecond = Integer.parseInt(args[0]);
			}
		}
		if (args.length > 1) {
			if (args[1] != null) {
				noOfTrials = Integer.parseInt(args[1]);
			}
		}

		if (args.length > 2) {
			if (args[2] != null) {
				noOfThreads = Integer.parseInt(args[2]);
			}
		}

		if (args.length > 3) {
			if (args[3] != null) {
				serverAddress = args[3];
			}
		}

		Thread[] array = new Thread[noOfThreads];
		ClientLoadTester2[] clientsArray = new ClientLoadTester2[noOfThreads];
		// Each client gets its own thread and connection. Settings are assigned before start, so
		// the new thread sees them.
		for (int i = 0; i < noOfThreads; i++) {
			ClientLoadTester2 client = new ClientLoadTester2(i);
			client.ratePerSecond = ratePerSecond;
			client.noOfTrials = noOfTrials;
			client.serverAddress = serverAddress;
			array[i] = new Thread(client);
			array[i].start();
			clientsArray[i] = client;

		}

		double overallMinSum = 0, overallMaxSum = 0, overallAvgSum = 0;
		for (int i = 0; i < noOfThreads; i++) {
			// join makes each thread's results visible before they are read. With zero threads
			// each quotient below is 0.0/0 and prints NaN.
			array[i].join();
			overallMinSum += clientsArray[i].getMin();
			overallMaxSum += clientsArray[i].getMax();
			overallAvgSum += clientsArray[i].getAvg();
		}

		System.out.println("Overall min max avg," + (overallMinSum / noOfThreads) + ","
				+ (overallMaxSum / noOfThreads) + "," + (overallAvgSum / noOfThreads));

	}

	class Task {
		String msg;

		public Task() {
			// The request text embeds the current week of the year followed directly by the year,
			// taken in the default time zone, with no separator.
			Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());

			int currentYear = localCalendar.get(Calendar.YEAR);
			int weekOfYear = localCalendar.get(Calendar.WEEK_OF_YEAR);
			String weeklyKey = "" + weekOfYear + currentYear;
			this.msg = "w" + weeklyKey + "user@website.com";
		}

		/**
		 * Returns the mean microseconds per round trip over noOfMessagePerSend messages, timing
		 * each one separately. A failed read leaves response unchanged, which is null on the first
		 * message, so the empty check then ends the process.
		 */
		public double send() {
			long time, endTime;

			String response = null;
			double timeTaken, timeTakenAvg = 0;
			// send request
			for (int i = 0; i < noOfMessagePerSend; i++) {
				time = System.nanoTime();
				out.println(msg);
				out.flush();
				try {
					response = in.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("Resonse" + response);
				if (response == null || response.equals("")) {
					System.out.println("Exitting...");
					System.exit(0);
				}
				endTime = System.nanoTime();
				timeTaken = (endTime - time) / 1000.0;
				timeTakenAvg = (timeTakenAvg * i + timeTaken) / (i + 1.0);

			}

			return timeTakenAvg;
		}
	}

}
