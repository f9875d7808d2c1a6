/*
 * Forwards one field of each tuple as "col1" and counts how many tuples carry "testString" in
 * field 0. The count lives in a static field, so all instances in the same JVM share it, and it is
 * printed at every 10000th match. prepare must run first so that the collector exists.
 */
package edu.gallavan.cs.applications.bolt;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

public class CompareBolt extends BaseRichBolt {

  /**
   * Static and unsynchronized, so it is shared by every instance in the JVM.
   */
  private static int dummyComparison = 0;
  private static final long serialVersionUID = 7284704610504493992L;
  private OutputCollector collector;
  private boolean encryptionEnabled;
  /**
   * Position, counting from 1, of the field to forward. It must be between 1 and the tuple's field
   * count.
   */
  private int noOfFields = 2;

  public CompareBolt() {
    encryptionEnabled = true;

  }

  public CompareBolt(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
    this.noOfFields = 2;
  }

  public CompareBolt(boolean encryptionEnabled, int noOfFields) {
    this.encryptionEnabled = encryptionEnabled;
    this.noOfFields = noOfFields;

  }

  @Override
  public final void execute(Tuple tuple) {
    String col1 = (String) tuple.getValue(0);
    // Checking the constant against col1 stays safe when field 0 is null. Any non-String value
    // there makes the cast above fail.
    if("testString".equals(col1)) {
      dummyComparison++;
      if(dummyComparison % 10000 == 0)
      System.out.println("NoOfComps:" + dummyComparison);
    }
 
    // Forwards the field at index noOfFields - 1. With the default of 2, that is field 1.
    collector.emit(new Values(tuple.getValue(this.noOfFields - 1)));
    this.collector.ack(tuple);
  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("col1"));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    Map<String, Object> conf = new HashMap<String, Object>();
    return conf;
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
  }

}
