package edu.gallavan.cs.topology;

import edu.gallavan.cs.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The encryption of each output field of a spout, in field order.
 */
public class EncTypes implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Constants.HomomorphicProperty> types;

	public EncTypes(Constants.HomomorphicProperty... types) {
		this.types = new ArrayList<Constants.HomomorphicProperty>(Arrays.asList(types));
	}

	public List<Constants.HomomorphicProperty> toList() {
		return types;
	}
}
