package com.sm.structs;

/**
 * Plain holder for one transfer station and the shortest direct legs to and from it.
 */
public class TransferInfo {
	public short CHstationIdx;
	public int Distance1;
	public int Counter1;
	public int Distance2;
	public int Counter2;
}
