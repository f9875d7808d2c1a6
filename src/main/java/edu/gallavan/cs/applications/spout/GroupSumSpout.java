/*
 * Emits an endless stream of randomly chosen (group, value) pairs, where each of five fixed group
 * names is tied to one integer: the first to 10, the second to 20, and so on up to 50. With enc
 * false, nextTuple emits the plain name bytes and the value, each followed by a constant byte tag.
 * With enc true it emits the name under the DET scheme and the value under the AHE scheme; both
 * schemes are fetched lazily through getScheme. declareOutputFields branches on the same enc flag,
 * so enc must be fixed before the topology is declared or the field count will not match the
 * tuples.
 */
package edu.gallavan.cs.applications.spout;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.storm.Config;
import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSumSpout extends BaseRichSpout {
  private static final long serialVersionUID = -9128956858581529486L;
  /**
   * Incremented on every emit and passed as the message id, so each tuple is anchored. ack and
   * fail do nothing with it, so a failed tuple is not re-emitted.
   */
  private long count = 0;
  public static Logger LOG = LoggerFactory.getLogger(GroupSumSpout.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;

  /**
   * Transient, so these are not serialized with the spout; the getters fetch them on first use in
   * the worker.
   */
  private transient AES det = null;
  private transient Paillier pal = null;

  boolean enc = false;

  public GroupSumSpout() {
    this(true);
  }

  /**
   * Delegates to this(true), which leaves _isDistributed true, then records enc, which both
   * nextTuple and declareOutputFields branch on.
   */
  public GroupSumSpout(boolean isDist, boolean enc) {
    this(true);
    this.enc = enc;
  }

  public GroupSumSpout(boolean isDistributed) {
    _isDistributed = isDistributed;
  }

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void close() {
  }

  private String getStr(int i) {
    if (det == null) {
      det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
    }

    // All five ciphertexts are computed on each call and the one at index i is returned. new
    // String(bytes) uses the platform default charset.
    String[] stringVals =
        new String[] {new String(det.encrypt("nathan".getBytes())),
            new String(det.encrypt("mike".getBytes())),
            new String(det.encrypt("jackson".getBytes())),
            new String(det.encrypt("golda".getBytes())),
            new String(det.encrypt("bertels".getBytes()))};

    return stringVals[i];
  }

  private BigInteger getInt(int i) {
    if (pal == null) {
      pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
    }
    // Position i matches intvalues[i] in nextTuple, so i = 3 yields the AHE encryption of 40.
    BigInteger[] intvalues =
        new BigInteger[] { pal.encrypt(new BigInteger("10")),
            pal.encrypt(new BigInteger("20")), pal.encrypt(new BigInteger("30")),
            pal.encrypt(new BigInteger("40")), pal.encrypt(new BigInteger("50")) };

    return intvalues[i];
  }

  private void init() {

    det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
    pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
  }

  public void nextTuple() {
    String[] groups = new String[] { "nathan", "mike", "jackson", "golda",
        "bertels" };
    int[] intvalues = new int[] { 10, 20, 30, 40, 50 };

    LOG.debug("Tuple Out Test");
    Random rand = new Random();
    // One index in [0, 5) selects both the name and its value, which keeps each pair consistent.
    int i = rand.nextInt(groups.length);
    String word = groups[i];

    if (!enc) {
      // Four fields in the order declared (group, groupenc, value, valueenc), with the constant
      // bytes 1 and 2 in the two tag slots.
      _collector.emit(new Values(word.getBytes(), (byte)1, intvalues[i],(byte)2),
          this.count++);
    } else {
      _collector.emit(new Values(getStr(i), getInt(i)), this.count++);
    }

  }

  public void ack(Object msgId) {

  }

  public void fail(Object msgId) {

  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {

    if (!enc) {
      declarer.declare(new Fields("group","groupenc","value","valueenc"));
    } else {
      declarer.declare(new Fields("group", "value"));
    }
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // In local mode this caps the component at one task. Returning null adds no component-level
    // settings.
    if (!_isDistributed) {
      Map<String, Object> ret = new HashMap<String, Object>();
      ret.put(Config.TOPOLOGY_MAX_TASK_PARALLELISM, 1);
      return ret;
    }

    return null;
  }

}
