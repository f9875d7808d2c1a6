/*
 * Keeps, for each day, week, month and year key, the latest encrypted all-users summary sent by
 * the heart-beat bolt. Each tuple carries four key/summary pairs by position: 0/1 day, 2/3 week,
 * 4/5 month, 6/7 year. addToMap stores every summary except the plaintext minus-one placeholder.
 * The maps are only written here; the bolt declares no output fields and emits nothing.
 */
package edu.gallavan.cs.hb;

import edu.gallavan.cs.type.Additive;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Tuple;

public class EncHeartBeatAllUsersBolt extends BaseRichBolt {
	private OutputCollector collector;

	HashMap<String,Additive> weeklyTotal = new HashMap<String,Additive>();
	HashMap<String,Additive> dailyTotal = new HashMap<String,Additive>();
	HashMap<String,Additive> monthlyTotal = new HashMap<String,Additive>();
	HashMap<String,Additive> yearlyTotal = new HashMap<String,Additive>();

	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void execute(Tuple input) {
			String day = input.getString(0);
			Additive hbDailySummary = (Additive) input.getValue(1);

			addToMap(day, hbDailySummary, dailyTotal);

			String week = input.getString(2);
			Additive hbWeeklySummary = (Additive) input.getValue(3);

			addToMap(week, hbWeeklySummary, weeklyTotal);

			String month = input.getString(4);
			Additive hbMonthlySummary = (Additive) input.getValue(5);

			addToMap(month, hbMonthlySummary, monthlyTotal);

			String year = input.getString(6);
			Additive hbYearlySummary = (Additive) input.getValue(7);

			addToMap(year, hbYearlySummary, yearlyTotal);


			// The tuple is acked only after all four updates; a failed cast above throws before
			// the ack is reached.
			collector.ack(input);

	}



	private void addToMap(String day, Additive newValue, HashMap<String, Additive> map) {
		// A summary is the running total of its period, sent again each tick, so the newest one
		// replaces the one before; the plaintext -1 says the period has no heart beats yet.
		if(!newValue.equals(Additive.PT_MINUSONE)){
			map.put(day, newValue);
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {

	}

}
