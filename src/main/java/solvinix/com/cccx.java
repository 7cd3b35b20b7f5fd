package solvinix.com;

import com.sm.structs.TrainInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class cccx implements Runnable {
	// -1 while a lookup runs, then the number of trains found. Callers spin on it from other
	// threads, so it is volatile.
	public static volatile int RunOut = -1;
	String myTrain = "";
	int myPrefix, myAll;

	/**
	 * prefix 1 finds numbers that start with train, 0 that exact number; all 1 keeps every
	 * match, 0 the first only. The input is upper-cased as CheckCCVal does.
	 */
	public cccx(String train, int prefix, int all) {
		RunOut = -1;
		myTrain = train.trim().toUpperCase();
		myPrefix = prefix;
		myAll = all;
	}

	public void run() {
		ArrayList<String[]> ccList = new ArrayList<String[]>();
		ArrayList<ArrayList<String>> ccDetails = new ArrayList<ArrayList<String>>();
		ArrayList<Integer> found = new ArrayList<Integer>();
		int sCount = vars.dataLoader_ccdzzm[0].size();
		// ccdzzm.txt is sorted by number, so the matches come in that order: K1, K101, K11.
		for (int i = 0; i < sCount; i++) {
			String code = ((String) vars.dataLoader_ccdzzm[0].get(i)).trim();
			if (myPrefix == 1 ? !code.startsWith(myTrain) : !code.equals(myTrain))
				continue;
			int idx = (Integer) vars.dataLoader_ccdzzm[1].get(i);
			// A train with two numbers (T1/T4) is listed once, under the first one matched.
			if (found.contains(idx))
				continue;
			found.add(idx);
			ArrayList<String> stops = new ArrayList<String>();
			ccList.add(trainInfo(code, idx, stops));
			ccDetails.add(stops);
			if (myAll == 0)
				break;
		}
		solvinix_2.myCClist = ccList;
		solvinix_2.myCCdetails = ccDetails;
		RunOut = ccList.size();
	}

	/**
	 * Returns {name, "origin-terminus", class} and fills stops with the train's stops in running
	 * order as "train,stopNo,station,arrival,departure,km,dayOffset".
	 */
	private String[] trainInfo(String name, int idx, ArrayList<String> stops) {
		TrainInfo info = zzcx.getTraininfo(idx);
		for (int k = info.TrainInCCTKSYs; k <= info.TrainInCCTKSYe; k++) {
			int rec = (Integer) vars.dataLoader_cctksy[0].get(k);
			// cctk.dat: short train, short km, short arrival, short departure, short station,
			// byte day offset as an ASCII digit, byte spare.
			ByteBuffer st = ByteBuffer.wrap((byte[]) vars.bts_cctk.elementAt(rec));
			st.getShort();
			short km = st.getShort(), dd = st.getShort(), kd = st.getShort(), zm = st.getShort();
			int day = st.get() - '0';
			String station = vars.dataLoader_zmhzsy1.get(zm);
			stops.add(new StringBuilder(name).append(",").append(k - info.TrainInCCTKSYs + 1).append(",")
					.append(station).append(",").append(czcx.toTime(dd)).append(",")
					.append(czcx.toTime(kd)).append(",").append(km).append(",").append(day).toString());
		}
		String[] qszd = zzcx.getTrainSEinfo(info.TrainInCCTKSYs, info.TrainInCCTKSYe);
		return new String[] {name, qszd[0] + "-" + qszd[1], zzcx.lcdj(info.TrainDJ, info.TrainSFKT)};
	}
}
