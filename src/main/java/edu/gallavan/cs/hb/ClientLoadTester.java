/*
 * Measures request latency against a line-based server on port 6789 over one connection, where
 * each text request is answered by one line. runTest sends a warm-up request, then runs noOfTrials
 * rate-limited trials of ratePerSecond requests each. It prints each trial's mean latency in
 * microseconds, and finally the min, max and mean of those trial means. connectToServer must run
 * before runTest, because Task reads and writes through the streams it sets.
 */
package edu.gallavan.cs.hb;

import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientLoadTester {
    String serverAddress = "loadtest-server.example";
    int ratePerSecond = 20;
    int noOfMessagePerSend = 1;
    private BufferedReader in;
    private PrintWriter out;
    
    int noOfTrials = 100;
    
    public void connectToServer() throws IOException {

        // Make connection and initialize streams
        Socket socket = new Socket(serverAddress, 6789);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new PrintWriter(socket.getOutputStream(), true);

    }
    
    public void runTest() {
        String msg = "w422015user@website.com";
        double min = Double.MAX_VALUE, max = Double.MIN_VALUE, overallAvg = 0;
        Task sendTask = new Task(msg);
        sendTask.send(); // warmpup run...
        // Hands out ratePerSecond permits per second, so each trial of ratePerSecond sends takes
        // about one second.
        final RateLimiter limiter = RateLimiter.create(ratePerSecond);
        for (int trial = 0; trial < noOfTrials; trial++) {
            double runningAvg = 0;
            for (int i = 0; i < ratePerSecond; i++) {
                limiter.acquire(); // limit the rate
                // Each returned time feeds an incremental mean. With times 100 and 200, runningAvg
                // becomes 100, then (100*1+200)/2 = 150. A failed send returns -1 and is averaged
                // in like any other time.
                double time = sendTask.send();
                // compute the mean...
                runningAvg = (runningAvg * i + time)
                        / (i + 1.0);
            }
            System.out.println("Exp OK, Latency(us)," + trial + "," + runningAvg);
            if (min > runningAvg) min = runningAvg;
            if (max < runningAvg) max = runningAvg;
            overallAvg = (overallAvg * trial + runningAvg)
                    / (trial + 1.0);
        }
        System.out.println("Ovearll min max avg," + min + "," + max + "," + overallAvg);
    }

    public static void main(String[] args) throws Exception {
        ClientLoadTester client = new ClientLoadTester();
        client.connectToServer();
        client.runTest();
    }

    class Task {
        String msg;
        String response;

        public Task(String msg) {
            this.msg = msg;
        }

        /**
         * Times the whole loop of noOfMessagePerSend request/reply round trips and returns the
         * total in microseconds, or -1 on an I/O error. A null or empty reply ends the process.
         */
        public double send() {
            long time = System.nanoTime();
            double timeTaken = -1;
            // send request
            try {
                for (int i = 0; i < noOfMessagePerSend; i++) {
                    out.println(msg);
                    out.flush();
                    
                    // receive response
                    response = in.readLine();
                    System.out.println("Resonse" + response);
                    if (response == null || response.equals("")) {
                        System.out.println("Exitting...");
                        System.exit(0);
                    }
                }
                long endTime = System.nanoTime();
                timeTaken = (endTime - time) / 1000.0;
            } catch (IOException ex) {
                response = "Error: " + ex;
                timeTaken = -1;
            }
            
            return timeTaken;
        }
    }

}
