/*
 * Stand-in for the SCPSolver LP library (not served by any registry): c . x GEQ t.
 */
package scpsolver.constraints;

import org.apache.commons.math3.optim.linear.Relationship;

public class LinearBiggerThanEqualsConstraint extends LinearConstraint {
	public LinearBiggerThanEqualsConstraint(double[] c, double t, String name) {
		super(c, t, name, Relationship.GEQ);
	}
}
