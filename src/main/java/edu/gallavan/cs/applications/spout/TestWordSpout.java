/*
 * Streams words read from a dump of tweet text, one word per tuple, optionally replacing each word
 * with its DET ciphertext. nextTuple opens the reader on its first call and buffers the
 * alphanumeric words of the next line that has any. It then hands those words out in order, using
 * ctr as the cursor, and refills the buffer once it is exhausted. nextTuple1 is a separate
 * generator of random fixed names that reuses ctr as a throttle counter, so calling both on one
 * instance disturbs each one's position. main drives 1000 calls of nextTuple with a collector that
 * prints each word.
 */
package edu.gallavan.cs.applications.spout;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.applications.util.TwitterFileDumpReader;
import edu.gallavan.cs.enc.HomomorphicScheme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.storm.Config;
import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestWordSpout extends BaseRichSpout {

  public static Logger LOG = LoggerFactory.getLogger(TestWordSpout.class);
  boolean _isDistributed;
  SpoutOutputCollector _collector;
  public static long counter = 0;
  /**
   * Transient, and created on the first nextTuple call from the two path constants joined by a
   * slash.
   */
  transient TwitterFileDumpReader tdr = null;
  String[] words = null;
  int ctr = 0;
  private static final String home = "/home/ec2-user";
  private static final String fname = "phestorm/data/twitter/sciencebig";
  transient HomomorphicScheme scheme = null;
  boolean encrypted = false;

  public TestWordSpout(boolean encrypted, boolean isDistributed) {
    this.encrypted = encrypted;
    _isDistributed = isDistributed;
  }

  @Override
  public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
    _collector = collector;

  }

  public void close() {

  }

  @Override
  public void nextTuple() {

    if (tdr == null)
      tdr = new TwitterFileDumpReader(home + "/" + fname);

    // Refills when no buffer exists yet or when ctr has moved past the last buffered word.
    if (words == null || ctr >= words.length) {

      // read lines until one yields at least one word
      List<String> wordList = null;
      while (true) {
        String line = tdr.getNextLine();
        wordList = tdr.getAlphaNumWords(line);
        // A null word list is treated like an empty one, and that line is skipped.
        if (wordList != null && wordList.size() != 0)
          break;
      }
      words = new String[wordList.size()];
      wordList.toArray(words);
      // Restarting the cursor at 0 sends the new line's words from its first one.
      ctr = 0;
    }

    // The refill above guarantees ctr < words.length at this point.
    String wordToSend = words[ctr];
    ctr++;
    if (encrypted) {
      // Fetched once, on the first encrypted tuple, and reused for every later word.
      if (scheme == null) {
        scheme = HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET);
      }
      // Ciphertext bytes become a String through the platform default charset.
      String encword = new String(scheme.encrypt(wordToSend.getBytes()));
      _collector.emit(new Values(encword));
    } else {

      _collector.emit(new Values(wordToSend));
    }

  }

  public void nextTuple1() {
    // ctr starts at 0, so the first call sleeps. After that, every 10000th call sleeps 100 ms and
    // restarts the count.
    if (ctr % 10000 == 0) {
      Utils.sleep(100);
      ctr = 0;
    }
    ctr++;
    String[] words = new String[] { "nathan", "mike", "jackson", "golda", "bertels" };
    Random rand = new Random();
    String word = words[rand.nextInt(words.length)];
    _collector.emit(new Values(word));

  }

  @Override
  public void ack(Object msgId) {

  }

  @Override
  public void fail(Object msgId) {

  }

  @Override
  public void declareOutputFields(OutputFieldsDeclarer declarer) {
    // Both modes emit one field, so a single declaration covers plain and encrypted words.
    declarer.declare(new Fields("word"));
  }

  @Override
  public Map<String, Object> getComponentConfiguration() {
    // In local mode this caps the component at one task; null adds no settings.
    if (!_isDistributed) {
      Map<String, Object> ret = new HashMap<String, Object>();
      ret.put(Config.TOPOLOGY_MAX_TASK_PARALLELISM, 1);
      return ret;
    } else {
      return null;
    }
  }

  public static void main(String[] args) {
    TestWordSpout ts = new TestWordSpout(false, true);
    // open is given null conf and context, which it does not read. The anonymous collector
    // overrides emit(List), the overload that nextTuple's emit(Values) calls, and prints the first
    // field.
    ts.open(null, null, new SpoutOutputCollector(null) {
      @Override
      public List<Integer> emit(List<Object> tuple) {
        System.out.println(tuple.get(0));
        return null;
      }
    });
    for (int i = 0; i < 1000; i++) {
      ts.nextTuple();
    }
  }
}
