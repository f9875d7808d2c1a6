/*
 * Abstract Storm bolt base that adds nothing to BaseRichBolt; subclasses supply all behaviour.
 */
package edu.gallavan.cs.topology;

import org.apache.storm.topology.base.BaseRichBolt;

public abstract class StyxVertex extends BaseRichBolt{
}
