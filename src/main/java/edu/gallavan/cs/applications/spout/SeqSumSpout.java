/*
 * Emits two-field tuples that pair a random group name with the value 10, either as plaintext or,
 * with enc true, as the DET-encrypted name and the AHE-encrypted value. Each ciphertext array is
 * built once, on first use, and cached, so repeated tuples for one index carry the same cached
 * name and value objects. Tuples have no message id, so Storm does not track them. Both branches
 * declare col1 and col2, which keeps the schema independent of enc.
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

public class SeqSumSpout extends BaseRichSpout {
  private static final long serialVersionUID = -9128956858581529486L;
  private long count = 0;
  public static Logger LOG = LoggerFactory.getLogger(GroupSumSpout.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;

  private transient Paillier pal = null;
  private transient AES det = null;
  /**
   * Not transient, so the cache can outlive deserialization even though det and pal do not; the
   * getters recheck the schemes.
   */
  private String[] stringVals = null;
  boolean enc = false;
  /**
   * Five encryptions of 10, one for each index, cached after the first encrypted tuple.
   */
  private BigInteger[] encIntVals = null;

  public SeqSumSpout() {
    this(true);
  }

  public SeqSumSpout(boolean isDist, boolean enc) {
    this(true);
    this.enc = enc;
  }

  public SeqSumSpout(boolean isDistributed) {
    _isDistributed = isDistributed;
  }

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void close() {
  }

  private BigInteger getInt(int i) {
    // Rebuilds both the scheme and the array if either is missing, for example when
    // deserialization leaves pal null but encIntVals intact. This keeps the cached values tied to
    // the pal fetched in the same step.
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
    /*
     * input includes strings and ints
     */
    Integer[] intvalues = new Integer[] { 10, 10, 10, 10, 10 };
    String[] groups = new String[] { "nathan", "mike", "jackson", "golda", "bertels" };
    Random rand = new Random();
    // The index is drawn over intvalues but is also used for groups and both caches; all four have
    // five entries.
    int i = rand.nextInt(intvalues.length);

    if (!enc) {
      // Plain mode emits a String and an Integer, while encrypted mode emits a String and a
      // BigInteger, so downstream types differ by mode.
      _collector.emit(new Values(groups[i], intvalues[i]));
    } else {
      // The value getter runs before getStr; each getter initializes its own scheme on its first
      // call.
      BigInteger toSend = getInt(i);
      _collector.emit(new Values(getStr(i), toSend));
    }

  }

  @Override
  public void ack(Object msgId) {

  }

  @Override
  public void fail(Object msgId) {

  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {

    if (!enc) {
      declarer.declare(new Fields("col1", "col2"));
    } else {
      declarer.declare(new Fields("col1", "col2"));
    }
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // In local mode this caps the component at one task; null adds no settings.
    if (!_isDistributed) {
      Map<String, Object> ret = new HashMap<String, Object>();
      ret.put(Config.TOPOLOGY_MAX_TASK_PARALLELISM, 1);
      return ret;
    }

    return null;
  }

  private String getStr(int i) {
    if (det == null) {
      det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
    }
    // Filled once, in the same order as groups, so index i yields the ciphertext of groups[i].
    // Bytes become text through the platform default charset.
    if (stringVals == null) {
      stringVals =
          new String[] { new String(det.encrypt("nathan".getBytes())),
              new String(det.encrypt("mike".getBytes())),
              new String(det.encrypt("jackson".getBytes())),
              new String(det.encrypt("golda".getBytes())),
              new String(det.encrypt("bertels".getBytes())) };
    }

    return stringVals[i];
  }
}
