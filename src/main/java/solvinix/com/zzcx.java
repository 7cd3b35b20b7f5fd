package solvinix.com;

import com.sm.structs.TrainInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

// SKELETON: to be filled (issue 3)
public class zzcx {
	public static int ErrCode = 0;

	public static int[] getstation(String name, int mode) { return null; }

	public static TrainInfo getTraininfo(int idx) { return null; }

	public static String lcdj(short dj, boolean sfkt) { return null; }

	public static String[] getTrainSEinfo(int s, int e) { return null; }

	public static ArrayList<HashMap<String, Object>> search(String fz, String dz) { return null; }

	public static int[] getMinDistance(String fz, String dz) { return null; }

	public static HashSet<Short> searchByTransfer(String fz, String dz) { return null; }

	public static String getZMHZSYByCCTKSY(short idx) { return null; }
}
