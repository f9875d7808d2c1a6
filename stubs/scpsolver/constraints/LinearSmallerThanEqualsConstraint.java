/*
 * Stand-in for the SCPSolver LP library (not served by any registry): c . x LEQ t.
 */
package scpsolver.constraints;

import org.apache.commons.math3.optim.linear.Relationship;

public class LinearSmallerThanEqualsConstraint extends LinearConstraint {
	public LinearSmallerThanEqualsConstraint(double[] c, double t, String name) {
		super(c, t, name, Relationship.LEQ);
	}
}
