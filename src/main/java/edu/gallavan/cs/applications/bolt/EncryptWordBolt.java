/*
 * Encrypts each incoming word deterministically, or passes it through unchanged, and emits it as
 * the single field "word". The AES scheme is obtained in prepare only when encryption is enabled.
 * Because the field holding it is transient, it is never carried over when the bolt is serialized.
 * In the encrypted case the ciphertext travels as an ISO-8859-1 String, so downstream code can
 * recover the exact bytes.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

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

public class EncryptWordBolt extends BaseRichBolt {
  
  /**
   * Null until prepare runs, and stays null when encryption is disabled.
   */
  private transient AES det = null;
  
  private static final long serialVersionUID = 7284704610504493992L;
  
  private OutputCollector collector;

  private boolean encryptionEnabled;
  
  public EncryptWordBolt() {
    encryptionEnabled = true;
    
  }
  
  public EncryptWordBolt(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
  }
  
  @Override
  public final void execute(Tuple tuple) {
    String word = tuple.getString(0);
    if(encryptionEnabled) {
      // The word is turned into bytes with the platform default charset before encryption.
      byte[] enc = det.encrypt(word.getBytes());
      // The ciphertext bytes become a String one character per byte, so none is lost.
      collector.emit(new Values(new String(enc, StandardCharsets.ISO_8859_1)));
    }else {
      collector.emit(new Values(word));
    }
    // Each input tuple is acked after its single output is emitted, whichever branch ran.
    this.collector.ack(tuple);
  }
  
  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    declarer.declare(new Fields("word"));
  }
  
  @Override
  public Map<String, Object> getComponentConfiguration() {
    Map<String, Object> conf = new HashMap<String, Object>();
    return conf;
  }
  
  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
    if(encryptionEnabled) {
      this.det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
    }
  }


}
