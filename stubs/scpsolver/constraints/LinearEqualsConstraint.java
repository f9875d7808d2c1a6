/*
 * Stand-in for the SCPSolver LP library (not served by any registry): c . x EQ t.
 */
package scpsolver.constraints;

import org.apache.commons.math3.optim.linear.Relationship;

public class LinearEqualsConstraint extends LinearConstraint {
	public LinearEqualsConstraint(double[] c, double t, String name) {
		super(c, t, name, Relationship.EQ);
	}
}
