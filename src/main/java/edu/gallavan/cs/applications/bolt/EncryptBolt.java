/*
 * Encrypts a group and a sum from each tuple and emits them as "encgroup" and "encsum". Field 0 is
 * the group as raw bytes and field 2 is an Integer sum. With encryption on, prepare builds the
 * deterministic and additive schemes. The group bytes are encrypted and carried as an ISO-8859-1
 * String, and the sum is encrypted as a BigInteger. With encryption off, the group is decoded with
 * the platform charset and the sum is widened to BigInteger.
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

public class EncryptBolt extends BaseRichBolt {

  /**
   * Transient, so these are rebuilt in prepare after the bolt is deserialized on a worker.
   */
  private transient AES det = null;
  private transient Paillier pal = null;
  private static final long serialVersionUID = 7284704610504493992L;
  private OutputCollector collector;
  private boolean encryptionEnabled;

  public EncryptBolt() {
    encryptionEnabled = true;

  }

  public EncryptBolt(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
  }

  @Override
  public final void execute(Tuple tuple) {
    byte[] group = (byte[]) tuple.getValue(0);
    // Fields 1 and 3 are read as Byte only and their values are discarded. A non-Byte value there
    // makes the cast fail.
    tuple.getByte(1).byteValue();
    Integer sumCol = tuple.getInteger(2);
    tuple.getByte(3).byteValue();
    if (encryptionEnabled) {
      byte[] encGroup = det.encrypt(group);
      // The Integer is converted through its decimal string, so 42 is encrypted as BigInteger 42.
      BigInteger encSum = pal.encrypt(new BigInteger(sumCol.toString()));
      // The ciphertext bytes become a String one character per byte, so none is lost.
      collector.emit(new Values(new String(encGroup, StandardCharsets.ISO_8859_1), encSum));
    } else {
      // Uses the platform default charset, unlike the ISO-8859-1 mapping in the encrypted branch.
      // Only this branch anchors the output to the input.
      collector.emit(tuple, new Values(new String(group), new BigInteger(sumCol.toString())));
    }
    this.collector.ack(tuple);

  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("encgroup", "encsum"));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    Map<String, Object> conf = new HashMap<String, Object>();
    return conf;
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
    // The schemes are created only when they will be used, and execute reads them only in the
    // encrypted branch.
    if (encryptionEnabled) {
      this.det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
      this.pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
    }
  }

}
