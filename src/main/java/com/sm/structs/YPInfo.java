package com.sm.structs;

/**
 * Store informations about ticket numbers.
 * such as:
 * TrainNo, First class seat, second class seat, Soft sleeper, Hard sleeper and so on.
 */
public class YPInfo {
	public String yd;
	public String ed;
	public String rw;	
	public String yw;
	public String rz;
	public String yz;
	public String wz;
	/**
	 * Train number these ticket counts belong to; every count is kept as a string.
	 */
	public String TrainNo;
}
