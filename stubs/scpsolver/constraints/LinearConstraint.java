/*
 * Stand-in for the SCPSolver LP library (not served by any registry): a linear constraint
 * c . x (relation) t, handed on to commons-math3.
 */
package scpsolver.constraints;

import org.apache.commons.math3.optim.linear.Relationship;

public abstract class LinearConstraint {
	private final double[] c;
	private final double t;
	private final String name;
	private final Relationship relationship;

	protected LinearConstraint(double[] c, double t, String name, Relationship relationship) {
		this.c = c;
		this.t = t;
		this.name = name;
		this.relationship = relationship;
	}

	public org.apache.commons.math3.optim.linear.LinearConstraint toMath3() {
		return new org.apache.commons.math3.optim.linear.LinearConstraint(c, relationship, t);
	}

	public String getName() {
		return name;
	}
}
