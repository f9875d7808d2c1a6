/*
 * Stand-in for the SCPSolver LP library (not served by any registry): a linear program over
 * unbounded real variables, maximized unless set to minimize, with per-variable integrality.
 */
package scpsolver.problems;

import java.util.ArrayList;
import java.util.List;

import scpsolver.constraints.LinearConstraint;

public class LinearProgram {
	private final double[] objective;
	private final List<LinearConstraint> constraints = new ArrayList<LinearConstraint>();
	private boolean minProblem = false;
	private boolean[] isinteger;

	public LinearProgram(double[] objective) {
		this.objective = objective;
		this.isinteger = new boolean[objective.length];
	}

	public void addConstraint(LinearConstraint constraint) {
		constraints.add(constraint);
	}

	public void setMinProblem(boolean minProblem) {
		this.minProblem = minProblem;
	}

	public void setInteger(int index) {
		isinteger[index] = true;
	}

	public void setIsinteger(boolean[] isinteger) {
		this.isinteger = isinteger;
	}

	public double[] getC() {
		return objective;
	}

	public List<LinearConstraint> getConstraints() {
		return constraints;
	}

	public boolean isMinProblem() {
		return minProblem;
	}

	public boolean[] getIsinteger() {
		return isinteger;
	}
}
