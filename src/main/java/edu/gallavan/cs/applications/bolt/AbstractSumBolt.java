/*
 * Keeps running sums per string group and periodically emits them as one string, leaving
 * subclasses to decide how an incoming tuple updates those sums. The constructor picks the sum
 * store, either an encrypted or a plain one, and Storm's tick tuples, whose interval is set in
 * getComponentConfiguration, drive emission. execute routes each tuple: ticks trigger emitSum, and
 * any other tuple goes to the subclass's updateSum and is then acked. prepare must run before
 * execute, because emitSum and the ack both use the collector it stores.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.applications.tools.EncGroupSum;
import edu.gallavan.cs.applications.tools.GroupSum;
import edu.gallavan.cs.applications.tools.SimpleGroupSum;
import edu.gallavan.cs.applications.util.TupleHelpers;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.storm.Config;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * A bolt that keeps per-group sums and emits them on every tick tuple
 */
public abstract class AbstractSumBolt extends BaseRichBolt {

  private static final long serialVersionUID = 4931640198501530202L;
  private static final int DEFAULT_EMIT_FREQUENCY_IN_SECONDS = 10;
  /**
   * Seconds between tick tuples. The constructor rejects values below 1.
   */
  private final int emitFrequencyInSeconds;
  /**
   * Shared with subclasses through getSum, so the state they update is the state emitSum reports.
   */
  private GroupSum<String> sum;
  private OutputCollector collector;
  protected boolean encryptionEnabled;

  public AbstractSumBolt(boolean encryptionEnabled) {
    this(DEFAULT_EMIT_FREQUENCY_IN_SECONDS, encryptionEnabled);
  }

  public AbstractSumBolt(int emitFrequencyInSeconds, boolean encryptionEnabled) {
    if (emitFrequencyInSeconds < 1) {
      throw new IllegalArgumentException(
          "The emit frequency must be >= 1 seconds (you requested " + emitFrequencyInSeconds
              + " seconds)");
    }
    this.emitFrequencyInSeconds = emitFrequencyInSeconds;
    this.encryptionEnabled = encryptionEnabled;
    // The store type is fixed at construction and is never switched later.
    if (this.encryptionEnabled) {
      sum = new EncGroupSum<String>(1);
    } else {
      sum = new SimpleGroupSum<String>();
    }
  }
  
  protected GroupSum<String> getSum(){
    return sum;
  }

  /**
   * Called once for each non-tick tuple, before that tuple is acked. Subclasses must not ack it
   * themselves.
   */
  abstract void updateSum(Tuple tuple);

  /**
   * Emits the string from debugSum as a single "sum" field. It is not anchored to any input tuple.
   */
  private void emitSum() {
    String out = sum.debugSum();
    getLogger().debug("Sums so far5:" + out);
    this.collector.emit(new Values(out));
  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("sum"));
  }

  abstract Logger getLogger();

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
  }

  @Override
  public void execute(Tuple tuple) {
    // Tick tuples are only used to trigger emission and are not acked here.
    if (TupleHelpers.isTickTuple(tuple)) {
      //if timer asks to emit the online sum
      emitSum();
    } else {
      //if any bolt wants to update the sum
      updateSum(tuple);
      collector.ack(tuple);
    }
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    Map<String, Object> conf = new HashMap<String, Object>();
    // Asks Storm to send this bolt a tick tuple every emitFrequencyInSeconds seconds, for example
    // every 10 with the default.
    conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, emitFrequencyInSeconds);
    return conf;
  }
}
