/*
 * Consumes tuples and, when encryption is enabled, runs the ElGamal scheme's evaluate on the two
 * byte[][] values in fields 0 and 1, then discards the result. Every tuple is acked. No output
 * fields are declared and nothing is emitted. The scheme is fetched lazily on the first execute,
 * even when encryption is off.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.ElGamal;
import edu.gallavan.cs.enc.HomomorphicScheme;

import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Tuple;

public class SopSumBolt extends BaseRichBolt {

  private static final long serialVersionUID = 3602965712291687249L;

  private static final Logger LOG = Logger.getLogger(SopSumBolt.class);

  private boolean encryptionEnabled = true;

  private ElGamal scheme;

  private OutputCollector collector;

  public SopSumBolt(boolean encryptionEnabled) {
    this.encryptionEnabled = encryptionEnabled;
  }

  @Override
  public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
    this.collector = collector;
  }

  @Override
  public void execute(Tuple tuple) {
    // Fetched here instead of in prepare, and only once per instance, because the check is for
    // null.
    if (scheme == null) {
      scheme = (ElGamal) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.MHE, 1);
    }

    if (encryptionEnabled) {
      byte val1[][] = (byte[][]) tuple.getValue(0);
      byte[][] val2 = (byte[][]) tuple.getValue(1);
      // The return value of evaluate is not kept or emitted.
      scheme.evaluate(val1, val2);
    }
    // Acked whether or not encryption is enabled.
    collector.ack(tuple);
  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
  }
}
