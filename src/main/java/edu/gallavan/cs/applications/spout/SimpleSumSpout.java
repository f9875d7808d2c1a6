/*
 * Emits single-field tuples that carry the value 10, as an int in plain mode or as a cached AHE
 * ciphertext when enc is true. The random index only chooses which of five cached encryptions of
 * 10 is sent. The two-argument constructor forwards isDist and then sets enc. Tuples have no
 * message id, so ack and fail are not invoked for them.
 */
package edu.gallavan.cs.applications.spout;

import edu.gallavan.cs.Constants;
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

public class SimpleSumSpout extends BaseRichSpout {
  private static final long serialVersionUID = -9128956858581529486L;
  private long count = 0;
  public static Logger LOG = LoggerFactory.getLogger(GroupSumSpout.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;

  private transient Paillier pal = null;
  boolean enc = false;
  /**
   * Not transient, so it can survive serialization while pal, which is transient, is lost; getInt
   * therefore checks both.
   */
  private BigInteger[] encIntVals = null;

  public SimpleSumSpout() {
    this(true);
  }

  public SimpleSumSpout(boolean isDist, boolean enc) {
    this(isDist);
    this.enc = enc;
  }

  public SimpleSumSpout(boolean isDistributed) {
    _isDistributed = isDistributed;
  }

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void close() {
  }

  private BigInteger getInt(int i) {
    // Rebuilds the scheme and all five ciphertexts whenever either field is null, so the cache
    // always comes from the pal fetched together with it.
    if (pal == null || encIntVals == null) {
      pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
      encIntVals = new BigInteger[] { pal.encrypt(new BigInteger("10")),
          pal.encrypt(new BigInteger("10")), pal.encrypt(new BigInteger("10")),
          pal.encrypt(new BigInteger("10")), pal.encrypt(new BigInteger("10")) };
    }
    return encIntVals[i];
  }

  private void init() {

    pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
  }

  public void nextTuple() {
    int[] intvalues = new int[] { 10, 10, 10, 10, 10 };
    Random rand = new Random();
    // Any of the five indices gives the value 10 in plain mode; in encrypted mode the index
    // chooses among the cached ciphertexts.
    int i = rand.nextInt(intvalues.length);

    if (!enc) {
      // The int is boxed to Integer here, while the encrypted branch sends a BigInteger.
      _collector.emit(new Values(intvalues[i]));
    } else {
      BigInteger toSend = getInt(i);
      _collector.emit(new Values(toSend));
    }

  }

  @Override
  public void ack(Object msgId) {

  }

  @Override
  public void fail(Object msgId) {

  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {

    // The field name is the same in both modes; only the runtime type of the value differs.
    if (!enc) {
      declarer.declare(new Fields("value"));
    } else {
      declarer.declare(new Fields("value"));
    }
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // In local mode this caps the component at one task; null adds no component-level settings.
    if (!_isDistributed) {
      Map<String, Object> ret = new HashMap<String, Object>();
      ret.put(Config.TOPOLOGY_MAX_TASK_PARALLELISM, 1);
      return ret;
    }

    return null;
  }

}
