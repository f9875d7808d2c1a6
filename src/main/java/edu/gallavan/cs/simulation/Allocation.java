/*
 * Builds and solves a small integer linear program that splits N units across the stages of a
 * fixed six-stage graph. allocatePowMatrix sums row 0 of A, A², … A⁵ into coef, the count of paths
 * from stage 0 to each stage; createEqnMatrix packs the same equations into eqns; maximize turns
 * coef and the capacities C into solver constraints and maximizes the units given to stage 0.
 * printEquations must run before maximize, because numStages and coef start unset.
 */
package edu.gallavan.cs.simulation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.ejml.simple.SimpleMatrix;

import scpsolver.constraints.LinearBiggerThanEqualsConstraint;
import scpsolver.constraints.LinearEqualsConstraint;
import scpsolver.constraints.LinearSmallerThanEqualsConstraint;
import scpsolver.lpsolver.LinearProgramSolver;
import scpsolver.lpsolver.SolverFactory;
import scpsolver.problems.LinearProgram;

public class Allocation {

	// adjacency matrix of the stages
	double[][] A = new double[][] { //
			{ 0, 1, 1, 0, 0, 0 }, //
			{ 0, 0, 0, 0, 1, 0 }, //
			{ 0, 0, 0, 1, 1, 0 }, //
			{ 0, 1, 0, 0, 1, 0 }, //
			{ 0, 0, 0, 0, 0, 1 }, //
			{ 0, 0, 0, 0, 0, 0 } };

	int[] C = new int[] { 12, 4, 12, 12, 6, 12 }; // Capacity of resources
	int N = 15; // input

	Map<Integer, SimpleMatrix> list;

	SimpleMatrix coef, eqns;
	int genericEquationsStart = 2, maxPathLength = -1, numStages = -1;
	String varNameD1 = "K";

	public static void main(String[] args) {
		Allocation alloc = new Allocation();
		alloc.run(alloc.C[0]);
	}

	public void run(int max) {
		printEquations();
		maximize(max);
	}

	public void maximize(final int K) {
		System.out.println("Numstages:" + numStages);
		double[] init = new double[numStages];
		init[0] = 1;
		for (int i = 1; i < init.length; i++)
			init[i] = 0;
		LinearProgram lp = new LinearProgram(init);
		double[] eqn1 = new double[numStages];
		for (int i = 0; i < numStages; i++)
			eqn1[i] = 1;
		lp.addConstraint(new LinearEqualsConstraint(eqn1, N, "c0"));
		double[] lowerbound = null;
		for (int i = 0; i < numStages; i++) {
			lowerbound = new double[numStages];
			lowerbound[i] = 1;
			lp.addConstraint(new LinearBiggerThanEqualsConstraint(lowerbound,
					1, "b" + i));
		}
		for (int i = 1; i < numStages; i++) {
			double[] d = new double[numStages];
			// Row i reads K·coef_i·x0 ≤ C_i·x_i. Here coef = [0,2,1,1,4,4], so with K = 12 it
			// demands x1 ≥ 6·x0, x4 ≥ 8·x0, x5 ≥ 4·x0 and x2, x3 ≥ x0; with every x ≥ 1 that sums
			// to at least 21, above N = 15.
			d[0] = K * coef.get(0, i);
			d[i] = (-1) * C[i];

			System.out.println(i + "d=" + Arrays.toString(d));
			lp.addConstraint(new LinearSmallerThanEqualsConstraint(d, 0, "c"
					+ i));

		}

		lp.setMinProblem(false);
		LinearProgramSolver solver = SolverFactory.newDefault();
		for (int i = 0; i < numStages; i++) {
			lp.setInteger(i);
		}
		double[] sol = solver.solve(lp);
		// If the integer problem yields no solution, every integer flag is cleared and the relaxed
		// problem is tried once more.
		if (sol == null) {
			boolean[] b = new boolean[numStages];
			for (int i = 0; i < numStages; i++)
				b[i] = false;
			lp.setIsinteger(b);
			sol = solver.solve(lp);
		}
		if (sol == null) {
			System.out.println("No allocation of " + N + " units meets the constraints");
			return;
		}
		for (int i = 0; i < sol.length; i++) {
			System.out.println(sol[i] + " ");
		}
	}

	public void allocatePowMatrix() {
		maxPathLength = A.length - 1;
		numStages = A.length;
		coef = new SimpleMatrix(1, numStages);
		SimpleMatrix matrixA1 = new SimpleMatrix(A);
		SimpleMatrix temp = new SimpleMatrix(A);
		list = new HashMap<Integer, SimpleMatrix>();
		list.put(1, matrixA1);
		for (int j = 0; j < coef.numCols(); j++) {
			coef.set(0, j, matrixA1.get(0, j));
		}
		// sum the source row of A^i for every path length
		for (int i = 2; i <= maxPathLength; i++) {
			// Each step turns A^(i-1) into A^i, whose row 0 counts paths of length i from stage 0;
			// this graph has no cycles, so A^6 is zero and five powers cover every path.
			temp = (SimpleMatrix) temp.mult(matrixA1);
			list.put(i, temp);
			System.out.println("i=" + i + "\n" + temp.toString());
			for (int j = 0; j < coef.numCols(); j++) {
				double cvalue = coef.get(0, j) + temp.get(0, j);
				coef.set(0, j, cvalue);
			}
			System.out.println("Coefs So far" + i + "\n" + coef.toString());

		}

	}

	public void createEqnMatrix() {
		int noOfRows = numStages + 1, noOfCols = numStages + 1;
		eqns = new SimpleMatrix(noOfRows, noOfCols);
		for (int j = 0; j < noOfCols - 1; j++) {
			eqns.set(0, j, 1);
		}
		eqns.set(0, noOfCols - 1, N);
		int j = 1;
		// Row 1 stays zero because rows start at genericEquationsStart = 2; rows 2..6 pair coef_j
		// with −C_j for stages 1..5, without the K factor that maximize applies.
		for (int i = genericEquationsStart; i < noOfRows; i++) {
			eqns.set(i, 0, coef.get(0, j)); // source
			eqns.set(i, j, (-1) * C[j]);
			j++;
		}

	}

	public void printEquations() {
		if (maxPathLength < 0) {
			allocatePowMatrix();
			createEqnMatrix();
		}
	}
}
