/*
 * Comparable item pairing an object with a count, and copyable.
 */
package edu.gallavan.cs.applications.tools;

public interface 
Rankable extends Comparable<Rankable> {
  Object getObject();
  long getCount();
  Rankable copy();
}
