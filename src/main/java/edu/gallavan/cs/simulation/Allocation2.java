/*
 * Solves the same allocation program as Allocation, but over a graph and capacities supplied by
 * the caller: A, C and constList start null, so they must be set before run, which builds coef and
 * eqns through printEquations and then calls maximize. Powers of the graph come from
 * FnMatrix.multiply, built with constList, instead of plain matrix products, and the path weights
 * enter the constraints without a K factor.
 */
package edu.gallavan.cs.simulation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ejml.simple.SimpleMatrix;

import scpsolver.constraints.LinearBiggerThanEqualsConstraint;
import scpsolver.constraints.LinearEqualsConstraint;
import scpsolver.constraints.LinearSmallerThanEqualsConstraint;
import scpsolver.lpsolver.LinearProgramSolver;
import scpsolver.lpsolver.SolverFactory;
import scpsolver.problems.LinearProgram;

public class Allocation2 {

     double A[][] =null;
    double[] C = null;
    int N = 16; // input

    Map<Integer,SimpleMatrix> list;

    SimpleMatrix coef, eqns;
    int genericEquationsStart=2,maxPathLength=-1,numStages=-1;
    String varNameD1="K";
    List<ElementIndex> constList; 
    
    public void run() {
        printEquations();
        maximize();
    }    
    
    public void maximize()
    {
        System.out.println("Numstages:"+ numStages);
        double[] init = new double[numStages];
        // Objective vector: only x0, the units given to stage 0, is maximized.
        init[0]=1;
        for(int i=1;i<init.length;i++)
            init[i]=0;

        LinearProgram lp = new LinearProgram(init);
        double[] eqn1 = new double[numStages];
        for(int i=0;i<numStages;i++)
            eqn1[i] = 1;
        // c0 makes the allocations sum to exactly N, and each b row keeps every stage at one unit
        // or more.
        lp.addConstraint(new LinearEqualsConstraint(eqn1,N, "c0"));        
        double[] lowerbound=null;
        for(int i=0;i<numStages;i++)
        {
            lowerbound=new double[numStages];
            lowerbound[i]=1;
            lp.addConstraint(new LinearBiggerThanEqualsConstraint(lowerbound, 1, "b"+i));
        }
        for (int i=1;i<numStages;i++)
        {
                double[] d = new double[numStages];
                // Row i reads coef_i·x0 − C_i·x_i ≤ 0; for example coef_i = 4 and C_i = 8 force
                // x_i ≥ x0/2.
                d[0] = coef.get(0,i);
                d[i]=(-1.0) * C[i];
                System.out.println(i+"d="+Arrays.toString(d));
                lp.addConstraint(new LinearSmallerThanEqualsConstraint(d, 0, "c"+i));
           
        }
	
      lp.setMinProblem(false);
        LinearProgramSolver solver  = SolverFactory.newDefault(); 
        for(int i=0;i<numStages;i++)
            lp.setInteger(i);
        double[] sol = solver.solve(lp);
        // A null result from the integer solve triggers one retry with all integer flags cleared;
        // a second null ends the run with a message.
        if(sol==null)
        {
            boolean[] b=new boolean[numStages];
            for(int i=0;i<numStages;i++)
                b[i]=false;
            lp.setIsinteger(b);
            sol = solver.solve(lp);        
        } 
        if(sol==null)
        {
            System.out.println("No allocation of " + N + " units meets the constraints");
            return;
        }
        for (int i = 0; i < sol.length; i++) {
            System.out.println(sol[i] + " ");
        }  
        
    }
    public void allocatePowMatrix()
    {
        maxPathLength = A.length -1 ;
        numStages = A.length;
        coef=new SimpleMatrix(1,numStages);
        // temp starts as A and each loop step multiplies it through fnAn; row 0 of each result is
        // added into coef, so coef collects contributions from lengths 1 up to numStages − 1.
        SimpleMatrix matrixA1 = new SimpleMatrix(A), temp=new SimpleMatrix(A);
        FnMatrix fnAn = new FnMatrix(A, constList);
        list= new HashMap<Integer,SimpleMatrix>();
        list.put(1, matrixA1);
        for(int j=0;j < coef.numCols();j++)
        {
            coef.set(0,j,matrixA1.get(0,j));
        }
        for(int i=2;i<=maxPathLength;i++)
        {
            temp = fnAn.multiply(temp, fnAn);
            list.put(i,temp);
            System.out.println("i="+i+"\n"+temp.toString());
            for(int j=0;j < coef.numCols();j++)
            {
               double cvalue = coef.get(0,j)+ temp.get(0,j);
                coef.set(0,j, cvalue );
            }
            System.out.println("Coefs So far"+i+"\n"+coef.toString());
                
        }
        
        
    }
    public void createEqnMatrix()
    {
        int noOfRows = numStages + 1, noOfCols = numStages + 1;
        eqns = new SimpleMatrix(noOfRows,noOfCols);
        for (int j=0;j<noOfCols-1;j++)
        { 
        eqns.set(0, j,1 );
        }
        eqns.set(0,noOfCols-1, N);
        int j=1;
        // Rows 2..numStages hold coef_j and −C_j for stages 1..numStages−1; row 1 is left zero.
        for(int i=genericEquationsStart;i < noOfRows;i++)
        {
            eqns.set(i, 0, coef.get(0,j)); // source
            eqns.set(i, j , (-1.0)*C[j]);
            j++;
        }
        
    }   
    public void printEquations()
    {
        // maxPathLength stays −1 until allocatePowMatrix runs, so the build happens once per
        // instance.
        if(maxPathLength < 0)
        {    
        allocatePowMatrix();
        createEqnMatrix();
        }
    }
}
