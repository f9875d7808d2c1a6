/*
 * Generates a stream of simulated encrypted heart-beat readings for one fixed encrypted user id.
 * Each nextTuple call sleeps 120 ms and emits the id with a fresh encrypted value, so one spout
 * produces at most about eight tuples a second.
 */
package edu.gallavan.cs.hb;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.Map;
import java.util.Random;

import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

public class EncHeartBeatSpout extends BaseRichSpout
{
	private static final long serialVersionUID = -5324669907184115769L;
	SpoutOutputCollector _collector;
	Random random = new Random();
	DET userId = null;
	long sleepTime = 120;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void open(Map conf, TopologyContext context,
			SpoutOutputCollector collector)
	{
		_collector = collector;
		// Encrypted once and reused, so every tuple carries the same id and the bolt files all
		// readings under one user.
		userId = new DET("tester@example.com".getBytes()).encrypt();
	}

	public void nextTuple()
	{
		Utils.sleep(sleepTime);
		// simulated heart rate in [50, 70)
		int generatedNum = random.nextInt(20)+50;
		Additive hb = new Additive(BigInteger.valueOf(generatedNum)).encrypt();
		// Emitted without a message id, so Storm does not track these tuples and the empty ack and
		// fail are never relied on.
		_collector.emit(new Values(userId,hb));
	}

	public void ack(Object id) {}

	public void fail(Object id) {}

	public void declareOutputFields(OutputFieldsDeclarer declarer)
	{
		declarer.declare(new Fields("userid", "heartbeat"));
	}


}
