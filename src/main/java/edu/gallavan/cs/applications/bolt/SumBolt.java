/*
 * Specializes AbstractSumBolt for tuples whose field 0 is a String group and field 1 a BigInteger
 * value, and adds each value to the group store that the base class created and later emits.
 * Logging in emitSum goes through this class's logger.
 */
package edu.gallavan.cs.applications.bolt;

import edu.gallavan.cs.annotations.EncOperationsAnnotation;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.apache.storm.tuple.Tuple;

@EncOperationsAnnotation.EncOperations(operations = {"{sum}", "{sum}", "{filter}",})
public class SumBolt extends AbstractSumBolt {

  private static final long serialVersionUID = 3602965712291687249L;

  private static final Logger LOG = Logger.getLogger(SumBolt.class);

  public SumBolt(boolean encryptionEnabled) {
    super(encryptionEnabled);
    this.encryptionEnabled = encryptionEnabled;
  }

  @Override
  Logger getLogger() {
    return LOG;

  }

 @Override
  void updateSum(Tuple tuple) {
    // Both casts fail if upstream sends any other types. For example, EncryptBolt's String group
    // and BigInteger sum match them.
    String group = (String) tuple.getValue(0);
    BigInteger sum = (BigInteger) tuple.getValue(1);
    super.getSum().addToSum(group, sum);
  }
}
