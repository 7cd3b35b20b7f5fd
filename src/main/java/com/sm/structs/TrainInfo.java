package com.sm.structs;

/**
 * Plain holder for one train's fields; every member is public and mutable.
 */
public class TrainInfo {
	public String TrainName;
	public String TrainXW;
	public int  TrainZXRQ;
	public int  TrainInCCTKSYs;
	public int  TrainInCCTKSYe;
	public boolean TrainGTJJ;
	public boolean TrainSFKT;
	public short   TrainSF;
	public short   TrainDJ;
	public short   TrainKXZQ;
	public short   TrainKXGL;
}
