/*
 * Load-tests the heart-beat query server by opening one socket per thread and timing
 * request/response round trips. main reads the rate, trial count, thread count and host, then
 * starts one EncClientLoadTester per thread. It joins them and prints the averages of their
 * per-thread results. Each run connects on port 6789, then runTest paces calls to the inner Task,
 * whose send writes a weekly query with Kryo and blocks until the encrypted sum and count come
 * back. Task uses the Input and Output that connectToServer sets, so connectToServer must run
 * before any send.
 */
package edu.gallavan.cs.hb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.util.concurrent.RateLimiter;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;

public class EncClientLoadTester implements Runnable{

	int clientId;
	public static final int noOfClientDevices = 500;
	public EncClientLoadTester(int clientId) {
		this.clientId = clientId;
	}

	String serverAddress = "";
	int ratePerSecond = 1;
	int noOfMessagePerSend = 1;
	Input input;
	Output output;
	int noOfTrials = 1;

	/**
	 * Per-thread results in microseconds, written by runTest on the worker thread and read by main
	 * only after join.
	 */
	private double min;
	private double max;
	private double avg;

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
		try {
			connectToServer();
			runTest();
			closeConn();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public void connectToServer() throws IOException{
		// The port must match the one the bolt's Listener binds; both socket streams are wrapped
		// in Kryo Input and Output that Task reads and writes.
		Socket socket = new Socket(serverAddress, 6789);
		OutputStream objectOut = socket.getOutputStream();
		InputStream objectIn = socket.getInputStream();
		input = new Input(objectIn);
		output = new Output(objectOut);
	}

	public void closeConn(){
		input.close();
		output.close();
	}
	public void runTest(){

		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		double overallAvg = 0;
		//Warm up Kryo
		Task sendTask = new Task();
		sendTask.send();
		// The limiter hands out ratePerSecond permits a second, and each trial makes ratePerSecond
		// calls, so a trial lasts about one second.
		RateLimiter limiter = RateLimiter.create(ratePerSecond);
		for(int trial=0;trial<noOfTrials;trial++){
			double runningAvg = 0;
			for(int i=0;i<ratePerSecond;i++){
				limiter.acquire();
				double time = sendTask.send();
				// Incremental mean of the call times: with times 10 and 20, i=0 gives 10 and i=1
				// gives (10*1+20)/2 = 15.
				runningAvg = (runningAvg*i + time)/(i+1.0);
			}
			if(min > runningAvg){
				min = runningAvg;
			}
			if(max < runningAvg){
				max = runningAvg;
			}
			// overallAvg is the mean of the trial means, updated the same incremental way.
			overallAvg = (overallAvg*trial + runningAvg)/(trial+1.0);
		}
		this.min = min;
		this.max = max;
		this.avg = overallAvg;
		System.out.println("Per thread min max avg,"+min+","+max+","+overallAvg);
	}

	public static void main(String [] args) throws Exception
	{

		int noOfThreads=1;
		int ratePerSecond = 1;
		int noOfTrials = 1;
		String serverAddress="";

		// Only a warning; any missing argument keeps the default set above.
		if(args.length < 4){
			System.out.println("Useage: EncClientLoadTester ratePerSecond noOfTrials noOfThreads serveraddress");
		}

		if(args.length > 0 && args[0]!=null){
			ratePerSecond = Integer.parseInt(args[0]);
		}

		if(args.length > 1 && args[1]!=null){
			noOfTrials = Integer.parseInt(args[1]);
		}

		if(args.length > 2 && args[2]!=null){
			noOfThreads = Integer.parseInt(args[2]);
		}

		if(args.length > 3 && args[3]!=null){
			serverAddress = args[3];
		}

		Thread[] array = new Thread[noOfThreads];

		EncClientLoadTester clientsArray[] = new EncClientLoadTester[noOfThreads];

		for(int i = 0; i < noOfThreads; i++) {
			EncClientLoadTester client = new EncClientLoadTester(i);
			client.ratePerSecond = ratePerSecond;
			client.noOfTrials = noOfTrials;
			client.serverAddress = serverAddress;
			array[i] = new Thread(client);
			array[i].start();
			clientsArray[i] = client;
		}

		// Each thread's figures are summed and later divided by the thread count, so the printed
		// min is the average of per-thread minimums, not the smallest time seen.
		double overallMinSum = 0;
		double overallMaxSum = 0;
		double overallAvgSum = 0;
		for(int i = 0; i < noOfThreads; i++) {
			// join makes the fields written by the worker visible here before they are read.
			array[i].join();
			overallMinSum += clientsArray[i].getMin();
			overallMaxSum += clientsArray[i].getMax();
			overallAvgSum += clientsArray[i].getAvg();
		}

		System.out.println("Overall min max avg,"+overallMinSum/noOfThreads+","+overallMaxSum/noOfThreads+","+overallAvgSum/noOfThreads);
	}


    class Task{

		Kryo kryo = new Kryo();
		TransferDTO d;
		public Task(){


			// Registers the same classes in the same order as the server, so Kryo assigns matching
			// IDs on both ends.
			EncHeartBeatBolt.register(kryo);
			Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
			int currentYear = localCalendar.get(Calendar.YEAR);
			int weekOfYear = localCalendar.get(Calendar.WEEK_OF_YEAR);
			// Built the same way as the bolt's weeklyKey, week number then year, so the server
			// finds this week's entry only if both sides compute the same week in their default
			// time zones.
			String weeklyKey = ""+weekOfYear+currentYear;


			d = new TransferDTO();
			d.type = 'w';
			d.week = weeklyKey;
			// The encrypted id is what the server uses as the key into the week's per-user
			// entries.
			d.userId = new DET("tester@example.com".getBytes()).encrypt();

		}

		public void sendAll(int msgsPerSend){
			for(int i=0;i<msgsPerSend;i++){
				kryo.writeObjectOrNull(output, d, TransferDTO.class);
			}
			output.flush();

		}

		public void readAll(int msgsToRead){
			int i=0;
			for(i=0;i<msgsToRead;i++){
				Additive resp = (Additive) kryo.readObjectOrNull(input, Additive.class);
				if(resp==null){
					System.out.println("Exitting...");
					System.exit(0);
				}
				input.readInt();
			}
		}
		public double send(){

			double timeTakenAvg = 0;
			for(int i = 0;i<noOfMessagePerSend;i++){
				long time = System.nanoTime();

				kryo.writeObjectOrNull(output, d, TransferDTO.class);
				output.flush();
				// The reply is read in the same order the server writes it: first the encrypted
				// sum as an Additive, then an int.
				Additive resp = (Additive) kryo.readObjectOrNull(input, Additive.class);
				// A null reply ends the whole JVM, stopping every tester thread, not just this
				// one.
				if(resp==null){
					System.out.println("Exitting...");
					System.exit(0);
				}
				// The count after the sum must be consumed so that the next read starts at the
				// next reply.
				input.readInt();

				long endTime = System.nanoTime();
				// round-trip time in microseconds
				timeTakenAvg = (timeTakenAvg*i + (endTime-time)/1000.0)/(i+1.0);
			}
			return timeTakenAvg;
		}
	}
}
