/*
 * Stand-in for the SCPSolver LP library (not served by any registry).
 */
package scpsolver.lpsolver;

import scpsolver.problems.LinearProgram;

public interface LinearProgramSolver {
	/** The optimal values of the variables, or null when the program has no solution. */
	double[] solve(LinearProgram lp);
}
