/*
 * Emits single-field tuples holding one of five fixed group names picked at random, either as
 * plaintext or, when enc is true, as its DET ciphertext converted to a String. The ciphertexts are
 * computed once, on the first encrypted tuple, and cached in stringVals. The scheme sits in a
 * transient field and is fetched lazily. Tuples are emitted without a message id, so Storm does
 * not track them, and ack and fail are not called for them.
 */
package edu.gallavan.cs.applications.spout;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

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

public class SeqCompOnlySpout extends BaseRichSpout {
  private static final long serialVersionUID = -9128956858581529486L;
  public static Logger LOG = LoggerFactory.getLogger(GroupSumSpout.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;

  private transient AES det = null;
  /**
   * Not transient, unlike det, so a filled cache survives serialization while the scheme does not;
   * getStr checks each of them separately.
   */
  private String[] stringVals = null;

  boolean enc = false;

  public SeqCompOnlySpout() {
    this(true);
  }

  public SeqCompOnlySpout(boolean isDist, boolean enc) {
    this(true);
    this.enc = enc;
  }

  public SeqCompOnlySpout(boolean isDistributed) {
    _isDistributed = isDistributed;
  }

  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;
  }

  public void close() {
  }

  private void init() {
  }

  public void nextTuple() {
    String[] groups = new String[] { "nathan", "mike", "jackson", "golda", "bertels" };

    Random rand = new Random();
    // The index is in [0, 5) and also addresses the five cached ciphertexts in getStr.
    int i = rand.nextInt(groups.length);

    // Both branches emit exactly one field, which matches the single col1 declaration.
    if (!enc) {
      _collector.emit(new Values(groups[i]));
    } else {

      _collector.emit(new Values(getStr(i)));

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
      // Both branches declare the same single field, so the schema does not depend on enc.
      declarer.declare(new Fields("col1"));
    } else {
      declarer.declare(new Fields("col1"));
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
    // Built once, in the same order as groups in nextTuple, so i selects the ciphertext of the
    // name the plain branch would send. Conversion uses the platform default charset.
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
