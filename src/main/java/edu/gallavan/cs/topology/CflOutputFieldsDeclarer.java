/*
 * Storm OutputFieldsDeclarer that can also report the field names declared through it.
 */
package edu.gallavan.cs.topology;

import java.util.List;

import org.apache.storm.topology.OutputFieldsDeclarer;

public interface CflOutputFieldsDeclarer extends OutputFieldsDeclarer{
	public List<String> getDeclaredFieldNames();
}
