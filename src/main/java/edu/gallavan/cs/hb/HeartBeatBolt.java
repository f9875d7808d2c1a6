/*
 * Keeps running heart-beat totals per user for the current day, week, month and year inside a
 * Storm bolt, and answers weekly lookups over a TCP socket on port 6789. Each data tuple is merged
 * into four period maps keyed from the calendar, and each tick tuple emits the current periods'
 * summaries downstream. prepare must run first: it stores the collector and starts the Listener
 * thread, which reads weeklyTotal while execute writes to it.
 */
package edu.gallavan.cs.hb;

import edu.gallavan.cs.applications.util.TupleHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.storm.Config;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

public class HeartBeatBolt extends BaseRichBolt{
	
	private static final long serialVersionUID = -640873563717491463L;
	static int tickTupleFreqDay = 60*60*24;
	static int tickTupleFreqMin = 60;
	/**
	 * Tick period in seconds, handed to Storm by getComponentConfiguration; tickTupleFreqDay is
	 * the number of seconds in one day.
	 */
	static int tickTupleFreq = tickTupleFreqMin;

	/**
	 * A concurrent map because the Listener thread reads it while execute adds to it; the other
	 * three maps are touched only by execute and addToMap.
	 */
	Map<String, AllUserData> weeklyTotal = new ConcurrentHashMap<String, AllUserData>();
	HashMap<String, AllUserData> dailyTotal = new HashMap<String, AllUserData>();
	HashMap<String, AllUserData> monthlyTotal = new HashMap<String, AllUserData>();
	HashMap<String, AllUserData> yearlyTotal = new HashMap<String, AllUserData>();
	
	private OutputCollector collector;

	
	@SuppressWarnings("rawtypes")
	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
	      this.collector = collector;
	      // The listener runs for the life of the process and answers weekly queries from
	      // weeklyTotal.
	      new Thread(new Listener()).start();
	}
	
	@Override
	public void execute(Tuple input) {
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		int currentYear = localCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January.
		int currentMonth = localCalendar.get(Calendar.MONTH) + 1;
		int currentWeek = localCalendar.get(Calendar.WEEK_OF_YEAR);
		int currentDayOfYear = localCalendar.get(Calendar.DAY_OF_YEAR);

		// Each key joins the period number and the year with no separator: day 41 of 2015 gives
		// "412015", and March 2015 gives "32015".
		String dailyKey = ""+ currentDayOfYear+currentYear;
		String weeklyKey = ""+currentWeek+currentYear;
		String monthlyKey = ""+currentMonth+currentYear;
		String yearlyKey = ""+currentYear;

		// A tick reports each current period's summary, or -1 when no heart beat has arrived in
		// that period yet, and returns before any field is read as user data.
		if (TupleHelpers.isTickTuple(input)) {
			BigInteger minusOne = BigInteger.valueOf(-1);
			AllUserData aud = dailyTotal.get(dailyKey);
			BigInteger dailySummary = minusOne;
			if (aud != null) {
				dailySummary = aud.getSummary();
			}
			BigInteger weeklySummary = minusOne;
			aud = weeklyTotal.get(weeklyKey);
			if (aud != null) {
				weeklySummary = aud.getSummary();
			}
			BigInteger monthlySummary = minusOne;
			aud = monthlyTotal.get(monthlyKey);
			if (aud != null) {
				monthlySummary = aud.getSummary();
			}
			BigInteger yearlySummary = minusOne;
			aud = yearlyTotal.get(yearlyKey);
			if (aud != null) {
				yearlySummary = aud.getSummary();
			}
	    	System.out.println("TickTuple received Emitting");
  	      	collector.emit(new Values(dailyKey, dailySummary, weeklyKey, weeklySummary, monthlyKey, monthlySummary, yearlyKey, yearlySummary));
			return;
	    }
	    // Data tuples carry the user id in field 0 and the heart-beat value in field 1.
	    String userId = input.getString(0);
	    Integer hb = input.getInteger(1);

	    System.out.println("Received"+userId+","+hb);

	    // Merge for daily
	    addToMap(dailyKey, userId, hb, dailyTotal);
	    
	    // Merge for weekly
	    addToMap(weeklyKey, userId, hb, weeklyTotal);

	    // Merge for monthly
	    addToMap(monthlyKey, userId, hb, monthlyTotal);
	    
	    // Merge for yearly
	    addToMap(yearlyKey, userId, hb, yearlyTotal);
	    // The tuple is acked only after all four maps are updated.
	    collector.ack(input);
	}


	/**
	 * Creates the period's AllUserData on first use, so a new day or week starts a fresh entry
	 * while entries for older keys stay in the map.
	 */
	private void addToMap(String timePeriod, String userId, Integer hbValue, Map<String, AllUserData> map) {
		AllUserData allDataForTimePeriod = map.get(timePeriod);
	    if (allDataForTimePeriod == null) {
	    	allDataForTimePeriod = new AllUserData();
	    	map.put(timePeriod, allDataForTimePeriod);
	    }
	    allDataForTimePeriod.updateUserTotal(userId, hbValue);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
	      declarer.declare(new Fields("dailyKey", "dailyVal", "weeklyKey", "weeklyVal", "monthlyKey", "monthlyVal", "yearlyKey", "yearlyVal"));
	}
	
	@Override
	public Map<String, Object> getComponentConfiguration() {
	    Config conf = new Config();
	    // Asks Storm to send this bolt a tick tuple every tickTupleFreq seconds.
	    conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, tickTupleFreq);
	    return conf;
	}
	
	class Listener implements Runnable {
		@Override
		public void run() {
	    	ServerSocket welcomeSocket = null;
	    	
	    	Socket connectionSocket;
			try {
				welcomeSocket = new ServerSocket(6789);
				// Clients are served one after another, each until it closes its connection.
				while (true) {
					connectionSocket = welcomeSocket.accept();
					try {
						BufferedReader inFromClient =
				                new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
						
						PrintWriter out = new PrintWriter(connectionSocket.getOutputStream());
						
						while (true) {
					    	String request = inFromClient.readLine();
				            System.out.println("Received: " + request);
				            if (request == null)
				            	break;
				            // Only 'w' requests get an answer; any other type gets no reply, and
				            // the loop reads the next line.
				            char requestType = request.charAt(0);
				            
				            switch (requestType) {
				            	case 'w':
				            		// The week key is the week and the year: "412015", or "52015" for weeks 1 to 9.
				            		int keyEnd = 1;
				            		// The digits after 'w' form the week key and the rest is the
				            		// user id, so "w412015u1" gives week "412015" and user "u1".
				            		while (keyEnd < request.length() && Character.isDigit(request.charAt(keyEnd)))
				            			keyEnd++;
				            		String week= request.substring(1, keyEnd);
				            		String userId = request.substring(keyEnd);
				            		AllUserData weeklyAll = weeklyTotal.get(week);
				            		BigInteger avg = weeklyAll == null ? null : weeklyAll.get(userId);
				            		// A user with no heart beats that week has a total of 0.
				            		if (avg == null)
				            			avg = BigInteger.ZERO;
		        					// One reply line per request, holding the value as a long.
		        					out.println(avg.longValue());
		        					out.flush();
		        					System.out.println("Writing "+avg.longValue());
				            		break;
				            }
				        }
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Closed once the client disconnects or a read fails, after which the next
					// client is accepted.
					connectionSocket.close();
				}
			} catch (IOException ioe) {
				// An IOException from binding or from accept ends the listener.
				if (welcomeSocket != null) try {welcomeSocket.close(); } catch (IOException e) {e.printStackTrace();}
			}	    	
		}
		
	}
}
