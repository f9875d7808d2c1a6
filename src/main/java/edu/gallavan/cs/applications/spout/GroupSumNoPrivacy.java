package edu.gallavan.cs.applications.spout;

import java.math.BigInteger;
import java.util.Map;
import java.util.Random;

import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;

/**
 * Plaintext twin of GroupSumSpout: emits a random one of five fixed (group, value) pairs per call,
 * as the String group and BigInteger value that SumBolt reads.
 */
public class GroupSumNoPrivacy extends BaseRichSpout {

  private static final long serialVersionUID = 1L;

  private long count = 0;

  SpoutOutputCollector _collector;

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void nextTuple() {
    String[] groups = new String[] { "nathan", "mike", "jackson", "golda", "bertels" };
    int[] intvalues = new int[] { 10, 20, 30, 40, 50 };
    int i = new Random().nextInt(groups.length);
    _collector.emit(new Values(groups[i], BigInteger.valueOf(intvalues[i])), this.count++);
  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("group", "value"));
  }
}
