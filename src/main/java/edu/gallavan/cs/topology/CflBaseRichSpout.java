/*
 * Spout base that tells the topology builder each output field's encryption type and the field
 * names.
 */
package edu.gallavan.cs.topology;

import java.util.List;

import org.apache.storm.topology.base.BaseRichSpout;

public abstract class CflBaseRichSpout extends BaseRichSpout {

	public abstract EncTypes outputFieldEncryptions();

	public abstract List<String> getDeclaredFieldNames();
}
