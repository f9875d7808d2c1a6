/*
 * Emits one (userid, heartbeat) tuple per call after a 120 ms pause. It alternates between the two
 * user ids in order and attaches a random rate in [50, 70).
 */
package edu.gallavan.cs.hb;

import java.util.Map;
import java.util.Random;

import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

/**
 * Plaintext twin of EncHeartBeatSpout: heart rates in [50, 70) of the users the plaintext load
 * testers ask for, taken in turn.
 */
public class HeartBeatSpout extends BaseRichSpout
{
	private static final long serialVersionUID = 1L;
	SpoutOutputCollector _collector;
	Random random = new Random();
	String[] userIds = { "user@website.com", "tester@mail.example" };
	int next = 0;
	long sleepTime = 120;

	@SuppressWarnings("rawtypes")
	public void open(Map conf, TopologyContext context,
			SpoutOutputCollector collector)
	{
		_collector = collector;
	}

	public void nextTuple()
	{
		// The pause limits the stream to about eight tuples per second.
		Utils.sleep(sleepTime);
		// simulated heart rate in [50, 70)
		int generatedNum = random.nextInt(20)+50;
		// No message id is passed, so Storm neither tracks nor replays these tuples.
		_collector.emit(new Values(userIds[next++ % userIds.length], generatedNum));
	}

	public void declareOutputFields(OutputFieldsDeclarer declarer)
	{
		declarer.declare(new Fields("userid", "heartbeat"));
	}
}
