/*
 * Merges the per-executor top-10 rankings that TaxiBolt1 sends on "aggregateStream" into one
 * global top 10 per window. It prints a DELAY line whenever that ranking changes. For each tuple
 * it stores the sender's latest ranking under (window, thread), concatenates every stored ranking
 * for that window by count, and keeps the first ten route ids. "LAST-LINE" instead asks Nimbus to
 * kill the topology named "taxi", and "NEW-KEY" is only logged.
 */
package edu.gallavan.cs.taxi.ptxtKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.storm.generated.KillOptions;
import org.apache.storm.generated.Nimbus;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.thrift.TException;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.utils.NimbusClient;
import org.apache.storm.utils.Utils;

public class TaxiBolt2 extends BaseRichBolt{

    	OutputCollector _collector;
	String previousTop10 ="";

	/**
	 * Keyed by window start in ms, then by sending thread id, then by that thread's latest ranking
	 * of count to route ids; entries are never removed.
	 */
	Map<Long, Map<Long, Map<Integer, List<String>>>> routes = new HashMap<Long, Map<Long, Map<Integer, List<String>>>>();
	SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
	
  	@SuppressWarnings("rawtypes")
	public void prepare(Map conf, TopologyContext context, OutputCollector collector) {
		_collector = collector;
	}

	boolean lastLineSeen = false;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(Tuple tuple) {
		//get the thread id and top-n
		long thread = tuple.getLong(0);	//this is the thread id
		long window = tuple.getLong(1);
		String pickupTime = tuple.getString(2);
		String dropoffTime = tuple.getString(3);
	
		if(pickupTime.equals("LAST-LINE")) {
			lastLineSeen=true;
			System.err.println("Last tuple = "+System.currentTimeMillis());			
            _collector.ack(tuple);

            Map conf = Utils.readStormConfig();
            Nimbus.Client client = NimbusClient.getConfiguredClient(conf).getClient();

			KillOptions killOpts = new KillOptions();
			// Storm deactivates the spouts and waits this many seconds before killing, so
			// in-flight tuples can still drain.
			killOpts.set_wait_secs(10); // time to wait before killing
			
			try {
				client.killTopologyWithOpts("taxi", killOpts);
			} catch (TException e) {
				e.printStackTrace();
			}
			
            return;
        }

		// Sent by TaxiBolt1 when its second key replaces the first; it carries no ranking, so it
		// returns before the merge.
		if(pickupTime.equals("NEW-KEY")) {
			System.err.println("Key Change at time = "+System.currentTimeMillis());
			_collector.ack(tuple);
            return;
        }
	
		Map<Long, Map<Integer, List<String>>> windowMap = routes.get(window);
		if(windowMap == null) {
			windowMap = new HashMap<Long, Map<Integer, List<String>>>();
		}
		// A later tuple from the same thread for the same window replaces that thread's earlier
		// ranking instead of adding to it.
		windowMap.put(thread, (Map)tuple.getValue(4));
		routes.put(window, windowMap);
		Map<Integer, List<String>> combinedLocalTop10 = new TreeMap<Integer, List<String>>(Collections.reverseOrder());
		
		// Counts are not summed across threads; equal counts are concatenated, e.g. A {5:[r1],
		// 3:[r2]} and B {5:[r3]} give {5:[r1, r3], 3:[r2]}.
		for(Long threadId : windowMap.keySet()) {
			Map<Integer, List<String>> localTop = windowMap.get(threadId);
			if(localTop == null) continue;
			Iterator<Map.Entry<Integer, List<String>>> iter = localTop.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Integer, List<String>> me = iter.next();
				List<String> frequencyList = combinedLocalTop10.get(me.getKey());
				if(frequencyList == null) {
					frequencyList = new ArrayList<String>();
				}
				for(String value: me.getValue()) {
					frequencyList.add(value);
				}
				combinedLocalTop10.put(me.getKey(), frequencyList);
			}
		}
		
		//now find the top 10
		Map<Integer, List<String>> globalTop10 = new TreeMap<Integer, List<String>>();
		String top10String = "";
		int count = 0;	//to keep track of routes
		Iterator<Map.Entry<Integer, List<String>>> iter = combinedLocalTop10.entrySet().iterator();
		while(iter.hasNext() && count < 10) {
			Map.Entry<Integer, List<String>> me = iter.next();
			List<String> routes= new ArrayList<String>();	
			for(String value : me.getValue()) {
				routes.add(value);
				top10String += me.getKey() + ":" + value + " ";
				count++;
				if(count == 10) 
					break;
			}
			globalTop10.put(me.getKey(), routes);
		}
		// Compared with the last printed ranking, not the last one for this window, so an
		// identical ranking from another window prints nothing.
		if(!top10String.equals(previousTop10)) {
			Date now = new Date();
			String strTime = sdfTime.format(now);
			long tupleTimestamp = tuple.getLong(5);
                        long delay = System.currentTimeMillis() - tupleTimestamp;
			// The fields are the pickup and dropoff strings TaxiBolt1 held for the window, the
			// wall-clock time, and the delay in ms since the timestamp TaxiBolt1 attached.
			System.out.println("DELAY,"+pickupTime+", "+dropoffTime+", "+strTime+", "+delay);
			previousTop10 = top10String;
		}
		if(lastLineSeen) {
			System.err.println("Last tuple = "+System.currentTimeMillis());
		}
		
		_collector.ack(tuple);
	}

  public void declareOutputFields(OutputFieldsDeclarer declarer) {
  
  }
}
