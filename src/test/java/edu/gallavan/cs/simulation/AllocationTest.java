/*
 * Checks the allocation solvers, which print their results. allocation captures System.out and
 * parses the last lines as one value per stage. assertBestAllocation then checks those values
 * against the constraints. FnMatrix's multiply is checked on a small worked product.
 */
package edu.gallavan.cs.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.MainOutput;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.ejml.simple.SimpleMatrix;
import org.junit.Test;

/** The allocation LPs over the stage graph, and FnMatrix's products. */
public class AllocationTest {

	/** Runs the job and returns the allocation it prints last, one value per stage. */
	private static double[] allocation(Runnable job, int stages) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			// Restores System.out in finally, so later tests print normally even when the job
			// throws.
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\n");
		double[] x = new double[stages];
		for (int i = 0; i < stages; i++)
			x[i] = Double.parseDouble(lines[lines.length - stages + i].trim());
		return x;
	}

	/** Checks every constraint, integrality, and that no integer allocation gives stage 0 more. */
	private static void assertBestAllocation(double[] x, int n, double[] ratios) {
		double sum = 0;
		for (int i = 0; i < x.length; i++) {
			assertEquals(Math.rint(x[i]), x[i], 1e-9);
			assertTrue(x[i] >= 1);
			// Each stage must get at least its ratio times stage 0's share. The small tolerance
			// absorbs floating-point error in the product.
			assertTrue(i == 0 || ratios[i] * x[0] <= x[i] + 1e-9);
			sum += x[i];
		}
		assertEquals(n, sum, 1e-9);
		double needed = x[0] + 1;
		for (int i = 1; i < x.length; i++)
			needed += Math.max(1, Math.ceil(ratios[i] * (x[0] + 1) - 1e-9));
		// If that cost exceeds n, stage 0's share cannot grow, so the allocation is the best one.
		assertTrue(needed > n);
	}

	@Test
	public void allocationSplitsThirtyUnitsAcrossTheStages() {
		Allocation a = new Allocation();
		a.N = 30;
		double[] x = allocation(() -> a.run(a.C[0]), 6);
		// getData is row-major and has six values, so coef is a single row of six.
		assertArrayEquals(new double[] { 0, 2, 1, 1, 4, 4 }, a.coef.getDDRM().getData(), 0);
		double[] ratios = new double[6];
		for (int i = 1; i < 6; i++)
			ratios[i] = a.C[0] * a.coef.get(0, i) / a.C[i];
		assertBestAllocation(x, 30, ratios);
		assertEquals(1, x[0], 0);
	}

	@Test
	public void allocationReportsWhenNoAllocationFits() throws Exception {
		// With its own settings, the main program ends by printing this message.
		assertTrue(MainOutput.run(Allocation.class)
				.endsWith("No allocation of 15 units meets the constraints\n"));
	}

	@Test
	public void allocation2FollowsTheEdgeFunctions() {
		Allocation2 a = new Allocation2();
		a.A = new Allocation().A;
		a.C = new double[] { 12, 4, 12, 12, 6, 12 };
		a.constList = new ArrayList<ElementIndex>(Arrays.asList(new ElementIndex(2, 3, new Constant(3.0)),
				new ElementIndex(1, 4, new Linear(0.5))));
		a.N = 40;
		double[] x = allocation(a::run, 6);
		double[] ratios = new double[6];
		for (int i = 1; i < 6; i++)
			ratios[i] = a.coef.get(0, i) / a.C[i];
		assertBestAllocation(x, 40, ratios);
	}

	@Test
	public void withoutAnIntegerAllocationTheContinuousOneIsPrinted() {
		Allocation2 a = new Allocation2();
		a.A = new double[][] { { 0, 1, 1 }, { 0, 0, 0 }, { 0, 0, 0 } };
		a.C = new double[] { 1, 2 / 3.0, 2 / 3.0 };
		a.constList = Collections.emptyList();
		a.N = 4;
		// The expected values sum to N = 4, yet two of them are 1.5. So no integer allocation was
		// found and the continuous solution is printed instead.
		assertArrayEquals(new double[] { 1, 1.5, 1.5 }, allocation(a::run, 3), 1e-6);
	}

	@Test
	public void edgeFunctionsReplaceTheMultiplicationByTheirEntry() {
		double[][] a = { { 0, 1, 1 }, { 0, 0, 1 }, { 0, 0, 0 } };
		FnMatrix fn = new FnMatrix(a, Arrays.asList(new ElementIndex(0, 1, new Constant(5.0)),
				new ElementIndex(1, 2, new Linear(0.5))));
		SimpleMatrix left = new SimpleMatrix(new double[][] { { 2, 4, 0 }, { 0, 4, 0 } });
		SimpleMatrix product = fn.multiply(left, fn);
		// In row 0, column 1, the left entry 2 goes through Constant(5.0) and gives 5, not 10.
		// Column 2 gives 2 * 1 + 0.5 * 4 = 4. In row 1, column 1 stays 0 under Constant because
		// the left entry is 0, and column 2 gives 0.5 * 4 = 2.
		assertArrayEquals(new double[] { 0, 5, 4, 0, 0, 2 }, product.getDDRM().getData(), 1e-9);
	}
}
