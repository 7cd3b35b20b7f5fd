package solvinix.com;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

// SKELETON: to be filled (issue 3)
public class sDesk extends Activity {
	public static ArrayList<HashMap<String, Object>> lstImageItem;
}
