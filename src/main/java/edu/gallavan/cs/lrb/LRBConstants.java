/*
 * Shared fixed values; MAX_VEH_ID spaces out vehicle ids when LRTuple offsets a copied input
 * stream.
 */
package edu.gallavan.cs.lrb;

public class LRBConstants
{
	public static final int    MAX_SEGMENTS = 10;

	public static final int    BASE_TOLL = 10;
	public static final int    REPLYBY_TIME = 5;
	public static final int    MAX_VEH_ID = 137100;

	public static final boolean FULL_ACKS = true;
	public static final long TRUSTEDNODE_DELAY=20;
}
