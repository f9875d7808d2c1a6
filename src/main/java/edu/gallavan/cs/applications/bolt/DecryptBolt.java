/*
 * Turns tuples carrying a group and a sum into the plain group and sum, emitted as "decgroup" and
 * "decsum". Field 0 is the group, held as a String whose characters map one-to-one onto ciphertext
 * bytes. Field 2 is an Integer sum. When encryption is enabled, prepare builds the deterministic
 * and additive schemes and execute decrypts with them. Otherwise the values pass through, with the
 * sum widened to BigInteger.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

public class DecryptBolt extends BaseRichBolt {

  /**
   * Transient, so these are not serialized with the bolt and must be rebuilt in prepare on the
   * worker.
   */
  private transient AES det = null;
  private transient Paillier pal = null;
  private static final long serialVersionUID = 7284704610504493992L;
  private OutputCollector collector;
  private boolean encryptionEnabled;

  public DecryptBolt() {
    encryptionEnabled = true;

  }

  public DecryptBolt(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
  }

  @Override
  public final void execute(Tuple tuple) {
    String group = (String) tuple.getValue(0);
    // Fields 1 and 3 are read as Byte and then dropped. A non-Byte value there makes the cast
    // fail.
    tuple.getByte(1).byteValue();
    Integer sumCol = tuple.getInteger(2);
    tuple.getByte(3).byteValue();
    if (encryptionEnabled) {
      // ISO-8859-1 turns each character back into exactly one byte, which undoes the encoding
      // applied on the encrypting side. The decrypted bytes are then decoded with the platform
      // default charset.
      String decGroup = new String(det.decrypt(group.getBytes(StandardCharsets.ISO_8859_1)));
      // The Integer passes through its decimal string to become the BigInteger the scheme
      // decrypts. For example, 42 becomes "42" and then 42.
      BigInteger decSum = pal.decrypt(new BigInteger(sumCol.toString()));
      collector.emit(new Values(decGroup, decSum));
    } else {
      // Only this branch anchors the output to the input tuple.
      collector.emit(tuple, new Values(group, new BigInteger(sumCol.toString())));
    }
    this.collector.ack(tuple);

  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("decgroup", "decsum"));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    Map<String, Object> conf = new HashMap<String, Object>();
    return conf;
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
    // The scheme fields stay null when encryption is off, and execute does not touch them in that
    // case.
    if (encryptionEnabled) {
      this.det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
      this.pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
    }
  }

}
