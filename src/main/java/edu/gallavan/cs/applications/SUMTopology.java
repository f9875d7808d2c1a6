/*
 * Holds one int field marked with the AHEncType annotation.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.annotations.EncTypeAnnotation;

public class SUMTopology 
{
	@EncTypeAnnotation.AHEncType
	public int sumField;
}
