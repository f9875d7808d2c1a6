/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package edu.gallavan.cs.applications.bolt;

public class SummingBolt {
}
