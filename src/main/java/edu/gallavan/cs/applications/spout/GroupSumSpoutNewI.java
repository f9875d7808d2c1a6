/*
 * Emits a random (group, value) pair about every 100 ms, with the value given as a BigInteger
 * taken from 10, 20, 30, 40 or 50 according to the chosen name. The tuples are always plaintext.
 * Instead of encrypting, the spout describes its fields to the CflBaseRichSpout layer:
 * outputFieldEncryptions returns DET and AHE, and getDeclaredFieldNames lists group and value in
 * the same order as declareOutputFields. These three methods must be kept in step when fields
 * change.
 */
package edu.gallavan.cs.applications.spout;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.topology.CflBaseRichSpout;
import edu.gallavan.cs.topology.EncTypes;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.storm.Config;
import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSumSpoutNewI extends CflBaseRichSpout {

  private static final long serialVersionUID = -9128956858581529486L;
  private long count = 0;
  public static Logger LOG = LoggerFactory.getLogger(GroupSumSpoutNewI.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;
  List<String> outFieldNames = new ArrayList<String>();

  public GroupSumSpoutNewI() {
    this(true);
  }

  public GroupSumSpoutNewI(boolean isDistributed) {
    _isDistributed = isDistributed;
  }

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void close() {

  }

  public void nextTuple() {
    // Blocks 100 ms per call, which limits each task to roughly ten tuples per second.
    Utils.sleep(100);
    String[] groups = new String[] { "nathan", "mike", "jackson", "golda", "bertels" };
    int[] intvalues = new int[] { 10, 20, 30, 40, 50 };

    Random rand = new Random();
    // The index selects both the name and its value from parallel five-element arrays.
    int i = rand.nextInt(groups.length);
    String word = groups[i];

    // For example, index 1 emits the second name with BigInteger 20. count serves as the message
    // id, and ack and fail ignore it.
    _collector.emit(new Values(word, BigInteger.valueOf(intvalues[i])), this.count++);

  }

  public void ack(Object msgId) {

  }

  public void fail(Object msgId) {

  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {

    declarer.declare(new Fields("group", "value"));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // In local mode this caps the component at one task; null means no component-level overrides.
    if (!_isDistributed) {
      Map<String, Object> ret = new HashMap<String, Object>();
      ret.put(Config.TOPOLOGY_MAX_TASK_PARALLELISM, 1);
      return ret;
    }

    return null;
  }

  @Override
  public EncTypes outputFieldEncryptions() {
    return new EncTypes(Constants.HomomorphicProperty.DET, Constants.HomomorphicProperty.AHE);
  }

  @Override
  public List<String> getDeclaredFieldNames() {
    // Filled on the first call only. Later calls return the same list instance, so a caller that
    // modifies it changes what later calls see.
    if (outFieldNames.size() == 0) {
      outFieldNames.add("group");
      outFieldNames.add("value");
    }
    return outFieldNames;
  }

}
