/*
 * SecureField that carries no value; debug only prints a fixed marker.
 */
package edu.gallavan.cs.type;

import edu.gallavan.cs.enc.SecureField;

public class NullField implements SecureField {
	private static final long serialVersionUID = -470565338864891964L;

	@Override
	public void debug() {
		System.out.println("Null Field");
	}
}
