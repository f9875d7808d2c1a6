package edu.gallavan.cs.taxi.ptxtKeys;

import edu.gallavan.cs.PheStormException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Keeps, per route id, the rounded dropoff times of the last 30 minutes and emits a local top 10
 * each minute the window moves; during a key change a second map holds the new key's ids.
 */
public class TaxiBolt1 extends BaseRichBolt{

  	OutputCollector _collector;
	private static final long ONE_MIN_MILLIS = 60*1000;
	private static final long THIRTY_MIN_MILLIS = 30*60*1000;
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final Calendar CAL = Calendar.getInstance();
	
	private boolean twoKeys = false;
	private long twoKeysTime;
	
	private Map<String, List<Long>> routes = new HashMap<String, List<Long>>();
	private Map<String, List<Long>> secondaryRoutes;
	private String previousTop10 = "";

	// converts string time to milliseconds and sets milliseconds and seconds to zero; synchronized
	// because SDF and CAL are shared by every executor of this class in a worker
	private static synchronized long getTimeInMillis(String dateStr) {
		Date date = null;
		try {
			date = SDF.parse(dateStr);
		} catch (ParseException e) {
			System.err.println("Error processing date string: " + dateStr);
			e.printStackTrace();
		}
		// Example: "2013-01-10 00:05:42" becomes 00:05:00, so all drops within one minute share a
		// time.
		CAL.setTime(date);
		CAL.set(Calendar.SECOND, 0);
		date = CAL.getTime();
		return date.getTime();
	}
	
	@Override
  	public void prepare(Map conf, TopologyContext context, OutputCollector collector) {
		_collector = collector;
	}


	/**
	 * Times strictly below window are removed from the stored lists as a side effect. Routes whose
	 * list empties stay as keys but are left out of the ranking.
	 */
	private void updateWindowAndEmit(String pickupTimeStr, String dropoffTimeStr, long window, long tupleTimestamp) {
		// Sorted by descending count; routes with equal counts share one list in map iteration
		// order.
		Map<Integer, List<String>> routeFrequency = new TreeMap<Integer, List<String>>(Collections.reverseOrder());
		
		//first iterate through all the routes and find routes within the window
		//	Key operations:
		// 		one iteration -- prune out of window times
		//		skip empty keys 

		for(String routeId : routes.keySet()) {
			List<Long> routeTimes = routes.get(routeId);
			int index = 0;
			while(index < routeTimes.size()) {
				if (routeTimes.get(index) < window) {
					routeTimes.remove(index);
				} else {
					index++;
				}
			}
			int frequency = routeTimes.size();
			if (frequency == 0)
				continue;	//skip all routes whose set is empty.
			List<String> ids = routeFrequency.get(frequency);
			if (ids == null)
				ids = new ArrayList<String>();
			ids.add(routeId);
			routeFrequency.put(frequency, ids);
		}
		//now find top10
		Map<Integer, List<String>> top10 = new TreeMap<Integer, List<String>>(Collections.reverseOrder());
		StringBuffer top10StringBuffer = new StringBuffer(100);
		int count = 0;
		Iterator<Map.Entry<Integer, List<String>>> iter = routeFrequency.entrySet().iterator();
		while(iter.hasNext() && count < 10) {
			Map.Entry<Integer, List<String>> me = iter.next();
			List<String> routes= new ArrayList<String>();	
			for(String routeId : me.getValue()) {
				routes.add(routeId);
				top10StringBuffer.append(me.getKey()).append(":").append(routeId).append(" ");
				count++;
				// The limit counts routes, so a tie group can be cut partway.
				if (count == 10) break;
			}
			top10.put(me.getKey(), routes);
		}

		//for the output, and check with previous output before emitting 
		String top10String = top10StringBuffer.toString();
		// Unchanged rankings are not sent again, so TaxiBolt2 only sees changes.
		if(!top10String.equals(previousTop10)) {
			_collector.emit("aggregateStream", new Values( Thread.currentThread().getId(), window, pickupTimeStr, dropoffTimeStr, top10, tupleTimestamp));
			previousTop10 = top10String;
		}
	}
	
	private long currentWindow = -1L;
	private String currentPickupTimeStr, currentDropoffTimeStr;
	private void handleNewRouteStream(Tuple tuple) {
		String pickupTimeStr = tuple.getString(0);
		String dropoffTimeStr = tuple.getString(1);
		//convert to millisec. 
		final long dropoffTime = getTimeInMillis(dropoffTimeStr);
		// Example: a dropoff at 10:45 gives a window starting at 10:15.
		long window = dropoffTime - THIRTY_MIN_MILLIS;

		//the easier thing to do here will be to fill in the current window
		//go over all windows from prev to current-1
		if(currentWindow != -1 && currentWindow < window) {
			// Field 4 is forwarded so TaxiBolt2 can measure delay; a tuple without it is timed from here.
			long tupleTimestamp = tuple.size() > 4 ? tuple.getLong(4) : System.currentTimeMillis();
			while(currentWindow < window) {
				/*
				 * From the dropoff time ahead, look 30 minutes back :
				 * 		[dropofftime - 30 minutes.................now]
				 */
				updateWindowAndEmit(currentPickupTimeStr, currentDropoffTimeStr, currentWindow, tupleTimestamp);
				currentWindow += ONE_MIN_MILLIS;
			}
		} else {
			currentPickupTimeStr = pickupTimeStr;
			currentDropoffTimeStr = dropoffTimeStr;
		}
		currentWindow = window;
		
		//update the state
		String routeIdKey1 = tuple.getString(2);
		
		// route id for the first key should never be empty
		if(routeIdKey1==null||routeIdKey1.equals("")){
			throw new PheStormException("route id 1 should never be empty");
		}
		
		// Route id for the second key.
		// That could potentially be null, or missing from a plaintext tuple.
		String routeIdKey2 = tuple.size() > 3 ? tuple.getString(3) : null;
		boolean emptyRoute2 = true;
		
		if(routeIdKey2==null||routeIdKey2.equals("")){	
			// Not in the 30min interval
		} else {
			// Alert that 2 keys are necessary
			if(!twoKeys){
				twoKeys = true;
				// The 30-minute overlap is measured from the first tuple that carries a second id.
				this.twoKeysTime = dropoffTime;
				// Initialize second key route map
				secondaryRoutes = new HashMap<String, List<Long>>();
			}
			emptyRoute2 = false;
		}
		
		// Current time is 30min greater than the interval
		// Remove the first key
		if (twoKeys && dropoffTime>this.twoKeysTime+THIRTY_MIN_MILLIS){
			// Here we need to:
			// 1. Declare we have only one key now
			// 2. Replace routes list with secondClass routes
			
			// Set flag to one key
			twoKeys = false;
			// Map second key's routes to first key's
			routes = secondaryRoutes;
			
			// Publish that we have changed to a single key
			this._collector.emit("aggregateStream", new Values(Thread.currentThread().getId(), 0L,  "NEW-KEY", null, null, 0L));
		}
		
		if(twoKeys && !emptyRoute2){
			/*ADD TO BOTH KEYS*/
			List<Long> times = routes.get(routeIdKey1);
			if(times == null) {
				times = new ArrayList<Long>();
			}
			times.add(dropoffTime);
			
			routes.put(routeIdKey1, times);
		
			times = secondaryRoutes.get(routeIdKey2);
			if(times == null) {
				times = new ArrayList<Long>();
			}
			times.add(dropoffTime);
			
			secondaryRoutes.put(routeIdKey2, times);
			
		} else if(twoKeys){
			/*ADD TO SINGLE KEY*/
			// Here we have to formalize that the second key list
			// is getting the entry
			List<Long> times = secondaryRoutes.get(routeIdKey1);
			if(times == null) {
				times = new ArrayList<Long>();
			}
			times.add(dropoffTime);
			
			secondaryRoutes.put(routeIdKey1, times);
		} else if(!emptyRoute2){
			List<Long> times = routes.get(routeIdKey2);
			if(times == null) {
				times = new ArrayList<Long>();
			}
			times.add(dropoffTime);
			
			routes.put(routeIdKey2, times);
		} else {
			/*ADD TO SINGLE KEY*/
			List<Long> times = routes.get(routeIdKey1);
			if(times == null) {
				times = new ArrayList<Long>();
			}
			times.add(dropoffTime);
			
			routes.put(routeIdKey1, times);
		}
	}

	private long firstTupleTime = -1;
	private long counter = 0;
	
  	public void execute(Tuple tuple) {
		counter++;
		if(counter % 1000 == 0) {
			System.out.println("#Tuples="+counter);
		}

        if(firstTupleTime == -1) {
        	firstTupleTime = System.currentTimeMillis(); 
        	System.err.println("First tuple = "+firstTupleTime);
        }

    	String pickupTimeStr = tuple.getString(0);

    	// The end marker is forwarded and acked without touching the window state.
    	if(pickupTimeStr.equals("LAST-LINE")) {
    		System.out.println("All Processing done.");
    		System.err.println("Bolt 1 Last tuple = "+System.currentTimeMillis());
    		_collector.emit("aggregateStream", new Values( Thread.currentThread().getId(), 0L, pickupTimeStr, null, null, 0L));
    		_collector.ack(tuple);
    		return;
    	}
    	
    	//got a new tuple
    	handleNewRouteStream(tuple);
		_collector.ack(tuple);
	}
  
  	public void declareOutputFields(OutputFieldsDeclarer declarer) {
  		//top-10 
  		declarer.declareStream("aggregateStream", new Fields("threadId", "window", "pickupTime", "dropoffTime", "top10", "tupleTimestamp"));
  	}
}
