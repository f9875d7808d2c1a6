/*
 * Reads the EncOperations annotation from the StyxSumVertex class by reflection and prints each
 * operation it lists to standard output, each followed by two commas.
 */
package edu.gallavan.cs.annotations.processors;

import edu.gallavan.cs.annotations.EncOperationsAnnotation;
import edu.gallavan.cs.styx.StyxSumVertex;

import java.lang.annotation.Annotation;

public class EncOperationProcessor
{
	   public static void main(String[] args) 
	   {
		    
		    Class aClass = StyxSumVertex.class;
		    // getAnnotation returns null when the class lacks this annotation, and instanceof is
		    // false for null, so nothing at all is printed then.
		    Annotation annotation = aClass.getAnnotation(EncOperationsAnnotation.EncOperations.class);
		    if(annotation instanceof EncOperationsAnnotation.EncOperations){
		       EncOperationsAnnotation.EncOperations myAnnotation = (EncOperationsAnnotation.EncOperations) annotation;
		        // print its properties
		         System.out.print("\nname: ");
		         System.out.print("\nvalue: ");
		       for(String string : myAnnotation.operations() ) 
		       {
		         System.out.print(string+",,");
		      }
		    }
		  }

}
