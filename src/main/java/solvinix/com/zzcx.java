package solvinix.com;

import com.sm.structs.TrainInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Station to station search over the timetable that dataLoader put in vars.
 * A cctk record is 12 bytes: short train, short km, short arrival, short departure, short station,
 * then the day offset and a spare, both as ASCII digits. Times are stored as h*100+m.
 */
public class zzcx {
	// 1 = start station unknown, 2 = end unknown, 3 = both, 0 otherwise; set by every search.
	public static int ErrCode = 0;

	// Class names by the DJ code of cc.dat: 0 普客 ... 5 高铁.
	static final String[] DJs = {"普客", "普快", "快速", "特快", "动车", "高铁"};

	// Seat keys in the order of their rates below; the first seven are sold by ordinary trains,
	// d2 and d1 only by trains with GTJJ set.
	static final String[] Seats = {"yz", "rz", "yws", "ywz", "ywx", "rws", "rwx", "d2", "d1"};

	// Fare per km in 1/1000 yuan for each seat of Seats.
	static final int[] SeatRates = {61, 96, 106, 110, 115, 168, 177, 300, 480};

	/**
	 * Returns {first, last} record of the station's stops in vars.bts_cctk (first > last when it
	 * has none), or null for an unknown name. Only mode 0, the stops columns of zmhzsy2.dat, is
	 * used.
	 */
	public static int[] getstation(String name, int mode) {
		int idx = vars.dataLoader_zmhzsy1.indexOf(name);
		if (idx < 0) return null;
		return new int[] {(Integer) vars.dataLoader_zmhzsy2[0].get(idx),
				(Integer) vars.dataLoader_zmhzsy2[1].get(idx)};
	}

	public static TrainInfo getTraininfo(int idx) {
		ByteBuffer bb = ByteBuffer.wrap(vars.dataLoader_ccData.elementAt(idx));
		TrainInfo info = new TrainInfo();
		info.TrainName = vars.dataLoader_cc.get(idx);
		info.TrainXW = String.valueOf(bb.get());
		info.TrainZXRQ = bb.getInt();
		info.TrainInCCTKSYs = bb.getInt();
		info.TrainInCCTKSYe = bb.getInt();
		info.TrainGTJJ = bb.get() != 0;
		info.TrainSFKT = bb.get() != 0;
		info.TrainSF = bb.getShort();
		info.TrainDJ = bb.getShort();
		info.TrainKXZQ = bb.getShort();
		info.TrainKXGL = bb.getShort();
		return info;
	}

	/**
	 * An air-conditioned train gets "空调" before its class, so 3 gives "特快" or "空调特快".
	 */
	public static String lcdj(short dj, boolean sfkt) {
		return sfkt ? "空调" + DJs[dj] : DJs[dj];
	}

	/**
	 * The names of the stations at cctksy records s and e, the train's first and last stop.
	 */
	public static String[] getTrainSEinfo(int s, int e) {
		return new String[] {stationName(cctksy(s)), stationName(cctksy(e))};
	}

	/**
	 * One row per train that stops at fz and later at dz, ordered by departure from fz. Unknown
	 * names set ErrCode and give an empty list, as does a pair with no direct train.
	 */
	public static ArrayList<HashMap<String, Object>> search(String fz, String dz) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		int fzIdx = vars.dataLoader_zmhzsy1.indexOf(fz);
		int dzIdx = vars.dataLoader_zmhzsy1.indexOf(dz);
		ErrCode = (fzIdx < 0 ? 1 : 0) + (dzIdx < 0 ? 2 : 0);
		if (ErrCode != 0) return rows;

		for (int[] pair : directStops(fzIdx, dzIdx)) {
			byte[] f = cctk(pair[0]), d = cctk(pair[1]);
			int train = short_(f, 0);
			TrainInfo info = getTraininfo(train);
			String[] sezd = getTrainSEinfo(info.TrainInCCTKSYs, info.TrainInCCTKSYe);
			int km = short_(d, 2) - short_(f, 2);
			// Minutes from the departure at fz to the arrival at dz, the day offsets included.
			int minutes = minutes(short_(d, 4), d[10]) - minutes(short_(f, 6), f[10]);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cc", info.TrainName);
			map.put("dj", lcdj(info.TrainDJ, info.TrainSFKT));
			map.put("kd", czcx.toTime(short_(f, 6)));
			map.put("dd", czcx.toTime(short_(f, 4)));
			map.put("dd1", czcx.toTime(short_(d, 4)));
			map.put("lc", String.valueOf(km));
			map.put("ls", zdxs.myVars.time2humanTime(
					String.format("%02d%02d", minutes / 60, minutes % 60)));
			map.put("fz", fz);
			map.put("dz", dz);
			map.put("sfz", sezd[0]);
			map.put("zdz", sezd[1]);
			for (int i = 0; i < Seats.length; i++) {
				// Fares are rounded half up to whole yuan.
				boolean sold = (i >= 7) == info.TrainGTJJ;
				map.put(Seats[i], sold ? String.valueOf((km * SeatRates[i] + 500) / 1000) : "-");
			}
			map.put("ksrq", info.TrainZXRQ);
			map.put("kxzq", (int) info.TrainKXZQ);
			rows.add(map);
		}
		return zdxs.myVars.bubbleSort(rows, 0);
	}

	/**
	 * {shortest km over the direct trains fz to dz, number of those trains}; {0, 0} when none.
	 */
	public static int[] getMinDistance(String fz, String dz) {
		ArrayList<int[]> pairs = directStops(vars.dataLoader_zmhzsy1.indexOf(fz),
				vars.dataLoader_zmhzsy1.indexOf(dz));
		int min = 0;
		for (int[] pair : pairs) {
			int km = short_(cctk(pair[1]), 2) - short_(cctk(pair[0]), 2);
			if (min == 0 || km < min) min = km;
		}
		return new int[] {min, pairs.size()};
	}

	/**
	 * The stations, other than fz and dz, that some train reaches from fz and from which some
	 * train reaches dz.
	 */
	public static HashSet<Short> searchByTransfer(String fz, String dz) {
		int fzIdx = vars.dataLoader_zmhzsy1.indexOf(fz);
		int dzIdx = vars.dataLoader_zmhzsy1.indexOf(dz);
		HashSet<Short> fromFz = new HashSet<Short>(), toDz = new HashSet<Short>();
		if (fzIdx < 0 || dzIdx < 0) return fromFz;
		for (int[] pair : stopsAround(fzIdx, true)) fromFz.add((short) short_(cctk(pair[1]), 8));
		for (int[] pair : stopsAround(dzIdx, false)) toDz.add((short) short_(cctk(pair[1]), 8));
		fromFz.retainAll(toDz);
		fromFz.remove((short) fzIdx);
		fromFz.remove((short) dzIdx);
		return fromFz;
	}

	public static String getZMHZSYByCCTKSY(short idx) {
		return vars.dataLoader_zmhzsy1.get(idx);
	}

	/**
	 * Pairs {record at fz, record at dz} in vars.bts_cctk, one per train that stops at fz and
	 * later at dz.
	 */
	private static ArrayList<int[]> directStops(int fzIdx, int dzIdx) {
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		for (int[] pair : stopsAround(fzIdx, true))
			if (dzIdx >= 0 && short_(cctk(pair[1]), 8) == dzIdx) pairs.add(pair);
		return pairs;
	}

	/**
	 * Pairs {record at the station, record of another stop of that train}, for each train that
	 * stops there and each of its stops after (after = true) or before the station.
	 */
	private static ArrayList<int[]> stopsAround(int station, boolean after) {
		ArrayList<int[]> pairs = new ArrayList<int[]>();
		if (station < 0) return pairs;
		int first = (Integer) vars.dataLoader_zmhzsy2[0].get(station);
		int last = (Integer) vars.dataLoader_zmhzsy2[1].get(station);
		for (int r = first; r <= last; r++) {
			TrainInfo info = getTraininfo(short_(cctk(r), 0));
			boolean passed = false;
			for (int i = info.TrainInCCTKSYs; i <= info.TrainInCCTKSYe; i++) {
				int rec = cctksy(i);
				if (rec == r) {
					passed = true;
				} else if (passed == after) {
					pairs.add(new int[] {r, rec});
				}
			}
		}
		return pairs;
	}

	private static byte[] cctk(int rec) {
		return (byte[]) vars.bts_cctk.elementAt(rec);
	}

	private static int cctksy(int i) {
		return (Integer) vars.dataLoader_cctksy[0].get(i);
	}

	private static String stationName(int rec) {
		return vars.dataLoader_zmhzsy1.get(short_(cctk(rec), 8));
	}

	private static int short_(byte[] bts, int pos) {
		return ByteBuffer.wrap(bts).getShort(pos);
	}

	// h*100+m and the day offset digit to minutes from the first day's midnight.
	private static int minutes(int time, byte day) {
		return (day - '0') * 1440 + time / 100 * 60 + time % 100;
	}
}
