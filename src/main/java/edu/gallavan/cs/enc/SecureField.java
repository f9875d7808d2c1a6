/*
 * Marks serializable values that can print their own state for debugging.
 */
package edu.gallavan.cs.enc;

import java.io.Serializable;

public interface SecureField extends Serializable {
    void debug();
}
