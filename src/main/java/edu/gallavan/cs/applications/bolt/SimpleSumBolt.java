/*
 * Keeps a single running total of the integers in field 0 and emits it as a string on each tick
 * tuple. With encryption off, the total is a plain long. With encryption on, incoming BigInteger
 * ciphertexts are folded together with the Paillier scheme's evaluate, and the result is decrypted
 * only when it is emitted. The scheme field is transient, so updateSum and emitSum re-fetch it
 * whenever it is null, for example after the bolt is deserialized on a worker. prepare must run
 * first to set the collector.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.applications.util.TupleHelpers;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.storm.Config;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

public class SimpleSumBolt extends BaseRichBolt {

  private static final long serialVersionUID = 4931640198501530202L;
  /**
   * Emission interval used by the one-argument constructor, which gives one tick every 60 seconds.
   */
  private static final int DEFAULT_EMIT_FREQUENCY_IN_SECONDS = 60;
  private transient Paillier scheme = null;
  private final int emitFrequencyInSeconds;

  /**
   * Null until the first encrypted value arrives. emitSum uses that to report that nothing has
   * been added yet.
   */
  private BigInteger encsum;

  /**
   * Accumulates int values in a long. For example, 3 and then 4 give 7.
   */
  private long sum;

  private OutputCollector collector;

  protected boolean encryptionEnabled;

  public SimpleSumBolt(boolean encryptionEnabled) {
    this(DEFAULT_EMIT_FREQUENCY_IN_SECONDS, encryptionEnabled);
  }

  public SimpleSumBolt(int emitFrequencyInSeconds, boolean encryptionEnabled) {
    this.emitFrequencyInSeconds = emitFrequencyInSeconds;
    this.encryptionEnabled = encryptionEnabled;
    // This fetch is not relied on after serialization, because the transient field is lost and the
    // null checks below fetch the scheme again.
    this.scheme = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);

  }

  private void updateSum(Tuple tuple) {
    if (!encryptionEnabled) {
      sum += tuple.getInteger(0);
    } else {
      if (scheme == null) {
        scheme = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
      }
      BigInteger t = (BigInteger) tuple.getValue(0);
      // The first ciphertext is stored as it is. Every later one is combined with the running
      // value through evaluate.
      if (encsum == null) {
        encsum = t;
      } else {
        encsum = scheme.evaluate(t, encsum);
      }
    }
  }

  private void emitSum() {
    String out = "";
    if (!encryptionEnabled) {
      out = "" + sum;
      System.out.println("Sums so far5:" + out);
    } else {
      if (scheme == null) {
        scheme = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
      }
      // Before any encrypted input arrives, an empty string is emitted.
      if (encsum == null) {
        System.out.println("Nothing added so far");
        out = "";
      } else {
        // longValue keeps only the low 64 bits of the decrypted BigInteger.
        BigInteger ptsum = scheme.decrypt(encsum);
        System.out.println("Sum so far: dec: " + ptsum.longValue());
        out = "" + ptsum.longValue();
      }
    }
    this.collector.emit(new Values(out));
  }

  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("sum"));
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
  }

  @Override
  public void execute(Tuple tuple) {
    // Only non-tick tuples are acked. Tick tuples just trigger emission.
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
    // Unlike AbstractSumBolt, this class does not check the interval before passing it to Storm.
    conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, emitFrequencyInSeconds);
    return conf;
  }
}
