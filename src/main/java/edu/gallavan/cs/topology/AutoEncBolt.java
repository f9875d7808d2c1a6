/*
 * Encrypts each incoming tuple column by column inside a Storm bolt. The constructor fixes an
 * ordered list of encryption types, one per input column. prepare fetches the AES, Paillier, RSA
 * and order-preserving schemes, and it must run before execute uses them. execute walks the type
 * list, reads the matching column, encrypts it with the scheme for its type and emits the results
 * in the same order, under the field names given at construction.
 */
package edu.gallavan.cs.topology;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.OPEOld;
import edu.gallavan.cs.enc.Paillier;
import edu.gallavan.cs.enc.RSA;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/*
 * this bolt will automatically encrypt 
 * cfltuple, given the info about encryption in
 * each fields
 */
public class AutoEncBolt extends BaseRichBolt {
	private static final long serialVersionUID = 599129271471996342L;
	/**
	 * The scheme fields stay null until prepare runs on the worker, so they are not built when the
	 * bolt is constructed.
	 */
	private AES det;
	private Paillier pal;
	private RSA rsa;
	private OPEOld ope;
	/**
	 * Entry i names the encryption applied to input column i.
	 */
	private List<Constants.HomomorphicProperty> types = null;
	private boolean reliableMode = true;
	private List<String> fieldName = null;

	private OutputCollector collector;

	public AutoEncBolt(EncTypes types, boolean reliableMode) {
		this.types = types.toList();
		this.reliableMode = reliableMode;
	}

	public AutoEncBolt(EncTypes types, List<String> fieldNames,
			boolean reliableMode) {
		this.types = types.toList();
		this.reliableMode = reliableMode;
		this.fieldName = fieldNames;
	}

	@Override
	public final void execute(Tuple tuple) {
		Values values = new Values();

		// colCounter advances only in the four handled cases, so a type that falls to default adds
		// no output value and consumes no input column.
		int colCounter = 0;
		for (Constants.HomomorphicProperty type : types) {
			switch (type) {
			case AHE:
				BigInteger cal = (BigInteger) tuple.getValue(colCounter);
				colCounter++;

				BigInteger valOut = pal.encrypt(cal);
				values.add(valOut);
				break;
			case DET:
				String detStr = (String) tuple.getValue(colCounter);
				colCounter++;
				String detStrOut = null;
				try {
					// ISO-8859-1 maps each byte to exactly one char, so the ciphertext bytes
					// survive the conversion into a String.
					detStrOut = new String(det.encrypt(detStr.getBytes()),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				values.add(detStrOut);
				break;

			case MHE:
				BigInteger valRas = (BigInteger) tuple.getValue(colCounter);
				colCounter++;
				BigInteger rsaOut = rsa.encrypt(valRas);
				values.add(rsaOut);
				break;
			case OPE:
				BigInteger opeVal = (BigInteger) tuple.getValue(colCounter);
				colCounter++;
				BigInteger opeOut = ope.encrypt(opeVal);
				values.add(opeOut);
				break;
			default:
				break;
			}
		}

		// In reliable mode the output is anchored to the input and the input is acked. Otherwise
		// the emit is unanchored and the input is not acked here.
		if (reliableMode) {
			collector.emit(tuple, values);
			collector.ack(tuple);
		} else {
			collector.emit(values);
		}

	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {

		// Field names are set only by the second constructor, and they should line up one-to-one
		// with the values execute emits.
		Fields f = new Fields(fieldName);
		declarer.declare(f);

	}

	@Override
	public void prepare(Map stormConf, TopologyContext context,
			OutputCollector collector) {
		this.collector = collector;
		// All four schemes are fetched with index 1, whatever types this bolt actually uses.
		det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
		pal = (Paillier) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE, 1);
		rsa = (RSA) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.MHE, 1);
		ope = (OPEOld) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.OPE, 1);
	}

}
