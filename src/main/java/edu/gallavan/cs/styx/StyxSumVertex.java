package edu.gallavan.cs.styx;

import edu.gallavan.cs.annotations.EncOperationsAnnotation;
import edu.gallavan.cs.topology.StyxVertex;

/**
 * The sum vertex, declaring the encrypted operation it performs for EncOperationProcessor.
 */
@EncOperationsAnnotation.EncOperations(operations = {"{sum}"})
public abstract class StyxSumVertex extends StyxVertex {
	private static final long serialVersionUID = 1L;
}
