/*
 * Plaintext counterpart of the encrypted all-users bolt: keeps the latest BigInteger summary for
 * each day, week, month and year key. Tuples carry key/summary pairs by position: 0/1 day, 2/3
 * week, 4/5 month, 6/7 year. After each tuple it logs the current daily and weekly values and acks
 * the tuple; it emits nothing.
 */
package edu.gallavan.cs.hb;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Tuple;

public class HeartBeatAllUsersBolt extends BaseRichBolt {
	private OutputCollector collector;

	HashMap<String,BigInteger> weeklyTotal = new HashMap<String,BigInteger>();
	HashMap<String,BigInteger> dailyTotal = new HashMap<String,BigInteger>();
	HashMap<String,BigInteger> monthlyTotal = new HashMap<String,BigInteger>();
	HashMap<String,BigInteger> yearlyTotal = new HashMap<String,BigInteger>();

	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void execute(Tuple input) {
			String day = input.getString(0);
			BigInteger hbDailySummary = (BigInteger) input.getValue(1);

			addToMap(day, hbDailySummary, dailyTotal);

			String week = input.getString(2);
			BigInteger hbWeeklySummary = (BigInteger) input.getValue(3);

			addToMap(week, hbWeeklySummary, weeklyTotal);

			String month = input.getString(4);
			BigInteger hbMonthlySummary = (BigInteger) input.getValue(5);

			addToMap(month, hbMonthlySummary, monthlyTotal);

			String year = input.getString(6);
			BigInteger hbYearlySummary = (BigInteger) input.getValue(7);

			addToMap(year, hbYearlySummary, yearlyTotal);


			// Prints the stored values, not the ones just received, so after a -1 day summary it
			// shows the earlier total, or null if none was stored.
			System.out.println("New Values:"+day+":"+dailyTotal.get(day)+","+week+":"+weeklyTotal.get(week));
			collector.ack(input);

	}



	private void addToMap(String day, BigInteger newValue, HashMap<String, BigInteger> map) {
		// A summary is the running total of its period, sent again each tick, so the newest one
		// replaces the one before; -1 says the period has no heart beats yet.
		if(!newValue.equals(BigInteger.valueOf(-1))){
			map.put(day, newValue);
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {

	}

}
