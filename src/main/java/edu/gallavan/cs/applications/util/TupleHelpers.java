/*
 * Tells Storm tick tuples apart from data: a tick tuple comes from the system component on the
 * system tick stream.
 */
package edu.gallavan.cs.applications.util;

import org.apache.storm.Constants;
import org.apache.storm.tuple.Tuple;

public final class
TupleHelpers 
{
    private TupleHelpers() 
    {
    }

    public static boolean 
    isTickTuple(Tuple tuple) 
    {
        return tuple.getSourceComponent().
        		equals(Constants.SYSTEM_COMPONENT_ID)
        		&& tuple.getSourceStreamId().
        		equals(Constants.SYSTEM_TICK_STREAM_ID);
    }
}
