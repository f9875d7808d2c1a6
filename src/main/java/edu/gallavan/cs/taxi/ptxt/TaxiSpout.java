/*
 * Reads trip records from a fixed CSV in the user's home directory, one line per nextTuple call.
 * It emits each line's two times and its pickup and dropoff coordinates on "newRouteStream".
 */
package edu.gallavan.cs.taxi.ptxt;

import edu.gallavan.cs.PheStormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Scanner;

import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;

public class TaxiSpout extends BaseRichSpout {
	private static final long serialVersionUID = 1L;
	SpoutOutputCollector _collector;
	Scanner in = null;

	@Override
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		
		_collector = collector;
		String inputPath = System.getProperty("user.home") + "/100gmount/taxi-data/small.csv";
		try {
			in = new Scanner(new File(inputPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void nextTuple() {
		// Once the file is exhausted the call returns without emitting; Storm keeps calling it, so
		// the spout idles instead of ending.
		if(!in.hasNextLine()) {
			return;
		}
		String line = in.nextLine();
		String[] tokens = line.split(",");
		// split(",") drops trailing empty strings, so a line whose last fields are empty yields
		// fewer than 17 tokens and is rejected.
		if(tokens.length!=17) {
			throw new PheStormException("Invalid number of items in line");
		}
		String pickupTime = tokens[0];
		String dropoffTime = tokens[1];
		
		String pX = tokens[2];
		String pY = tokens[3];
		String dX = tokens[4];
		String dY = tokens[5];

		// Emitted without a message id, so these tuples are not tracked by the ackers and are
		// never replayed.
		this._collector.emit("newRouteStream", new Values(pickupTime, dropoffTime, pX, pY, dX, dY));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream("newRouteStream", new Fields("pickupTime", "dropoffTime", "pX", "pY", "dX", "dY"));		
	}
}
