package solvinix.com;

import android.content.Context;
import android.widget.ArrayAdapter;

// SKELETON: to be filled (issue 3)
public class CityAdapter<T> extends ArrayAdapter<T> {
	public CityAdapter(Context context, int resource, String[] hz, String[] zm) {
		super(context, resource);
	}
}
