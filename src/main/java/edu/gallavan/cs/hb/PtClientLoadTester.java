/*
 * Measures round-trip latency against the heart-beat listener on port 6789 by sending the same
 * weekly query at a fixed rate. It reports the average latency in microseconds for each trial,
 * then the min, max and mean over all trials. connectToServer must run before runTest, because it
 * sets the reader and writer that Task uses.
 */
package edu.gallavan.cs.hb;

import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class PtClientLoadTester {

	String serverAddress = "localhost";
	private BufferedReader in;
	private PrintWriter out;

	int noOfMessage = 1000;
	int ratePerSecond = 100;
	int noOfMessagePerSend = 1;
	int noOfTrials = 10;

	public void connectToServer() throws IOException {
        // Make connection and initialize streams
        Socket socket = new Socket(serverAddress, 6789);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new PrintWriter(socket.getOutputStream(), true);
    }

	public void runTest() {
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		double overallAvg = 0;
		Task sendTask = new Task();
		// A first send before timing starts; its latency is not counted.
		sendTask.send();

		RateLimiter limiter = RateLimiter.create(ratePerSecond);
		for(int trial = 0; trial < noOfTrials; trial++) {
			double runningAvg = 0;
			// Each trial makes ratePerSecond sends, which is about one second of traffic at that
			// rate.
			for (int i = 0; i < ratePerSecond; i++) {
				limiter.acquire(); // may wait
				double time = sendTask.send();
				// Incremental mean: after a first sample of 10 and a second of 20, i is 1 and the
				// average becomes (10*1+20)/2 = 15.
				runningAvg = ((runningAvg*i)+time) / (i+1.0);
			}

			System.out.println("Exp OK, Latency(us),"+ trial+","+runningAvg);
			if (min > runningAvg) {
				min = runningAvg;
			}
			if (max < runningAvg) {
				max = runningAvg;
			}
			// The same incremental mean, taken over the per-trial averages.
			overallAvg = ((overallAvg*trial)+runningAvg) / (trial+1.0);
		}
		System.out.println("Ovearll min max avg,"+min + "," + max + "," + overallAvg);
	}

	public static void main(String[] args) throws Exception {
		PtClientLoadTester client = new PtClientLoadTester();
		if (args.length>0 && args[0]!=null) {
			client.ratePerSecond = Integer.parseInt(args[0]);
		}
		if (args.length>1 && args[1]!=null) {
			client.noOfTrials = Integer.parseInt(args[1]);
		}
		if (args.length>2 && args[2]!=null) {
			client.serverAddress = args[2];
		}

	    System.out.println("Useage: PtClientLoadTester ratePerSecond noOfTrials serveraddress");
	    client.connectToServer();
	    client.runTest();
    }

	class Task {
		public double send() {
			try {
				long time = System.nanoTime();
				String msg = "w412015tester@mail.example";

				for (int i=0; i < noOfMessagePerSend; i++) {
					out.println(msg);
		            out.flush();
		            String response = in.readLine();
		            // A closed stream or an empty reply ends the program.
		            if (response == null || response.equals("")) {
		                System.out.println("Exitting...");
		                System.exit(0);
		            }
				}

				long endTime = System.nanoTime();
				// Dividing nanoseconds by 1000 gives microseconds.
				double timeTaken = (endTime - time)/1000.0;
				return timeTaken;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return -1;
			}
		}
	}
}
