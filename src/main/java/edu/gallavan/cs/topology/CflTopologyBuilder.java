/*
 * Extends Storm's TopologyBuilder so that each spout added through the CflBaseRichSpout overload
 * of setSpout is followed by an automatically created encryption bolt. Callers then wire their own
 * bolts to that bolt's name rather than to the raw spout.
 */
package edu.gallavan.cs.topology;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.topology.BoltDeclarer;
import org.apache.storm.topology.IRichBolt;
import org.apache.storm.topology.SpoutDeclarer;
import org.apache.storm.topology.TopologyBuilder;

public class CflTopologyBuilder extends TopologyBuilder {

	private boolean reliability = false;

	public CflTopologyBuilder(boolean reliability) {
		this.reliability = reliability;
	}

	/**
	 * Maps each spout id to the name of its encryption bolt.
	 */
	Map<String, String> spoutNameMap = new HashMap<String, String>();

	String boltPrefix = "encbolt";
	/**
	 * Per-builder counter giving the names encbolt0, encbolt1 and so on, in the order spouts are
	 * added.
	 */
	int counter = 0;

	public CflSpoutDeclarer setSpout(String id, CflBaseRichSpout spout,
			Number parallelism_hint) {
		SpoutDeclarer spoutDec = super.setSpout(id, spout, parallelism_hint);

		EncTypes types = spout.outputFieldEncryptions();
		String encboltName = boltPrefix + counter++;

		spoutNameMap.put(id, encboltName);
		// The bolt gets the spout's parallelism, is shuffle-grouped on the spout, and takes its
		// reliable flag from this builder's constructor.
		super.setBolt(
				encboltName,
				new AutoEncBolt(types, spout.getDeclaredFieldNames(),
						reliability), parallelism_hint).shuffleGrouping(id);

		return new CflSpoutDeclarer(spoutDec, encboltName);
	}

	public BoltDeclarer setBolt(String id, IRichBolt bolt,
			Number parallelism_hint) {
		return super.setBolt(id, bolt, parallelism_hint);

	}
}
