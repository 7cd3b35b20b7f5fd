package solvinix.com;

import com.sm.structs.TrainInfo;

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
			// {train, km, arrival, departure, station, day offset, spare}
			String[] st = czcx.CCTKinfo((byte[]) vars.bts_cctk.elementAt(rec));
			String station = vars.dataLoader_zmhzsy1.get(Integer.parseInt(st[4]));
			stops.add(name + "," + (k - info.TrainInCCTKSYs + 1) + "," + station + "," + st[2] + ","
					+ st[3] + "," + st[1] + "," + st[5]);
		}
		String[] qszd = zzcx.getTrainSEinfo(info.TrainInCCTKSYs, info.TrainInCCTKSYe);
		return new String[] {name, qszd[0] + "-" + qszd[1], zzcx.lcdj(info.TrainDJ, info.TrainSFKT)};
	}
}
