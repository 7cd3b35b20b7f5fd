package solvinix.com;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggests station names for the typed text. hz and zm are paired by index in zm.txt order
 * (sorted by pinyin code), so PY_S/PY_E of the first letter give the range of codes to look at.
 * Text that starts with a latin letter is read as a pinyin code prefix, anything else as the start
 * of a Chinese name.
 */
public class CityAdapter<T> extends ArrayAdapter<T> {
	String[] hz, zm;
	Filter filter;

	public CityAdapter(Context context, int resource, String[] hz, String[] zm) {
		super(context, resource);
		this.hz = hz;
		this.zm = zm;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<String> names = new ArrayList<String>();
				String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				if (typed.length() > 0) {
					char c = typed.charAt(0);
					if (c >= 'a' && c <= 'z') {
						for (int i = zdxs.myVars.PY_S[c - 'a']; i <= zdxs.myVars.PY_E[c - 'a']; i++)
							if (zm[i].trim().startsWith(typed)) names.add(hz[i]);
					} else {
						for (int i = 0; i < hz.length; i++)
							if (hz[i].startsWith(typed)) names.add(hz[i]);
					}
				}
				FilterResults results = new FilterResults();
				results.values = names;
				results.count = names.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				setNotifyOnChange(false);
				clear();
				for (String name : (ArrayList<String>) results.values) add((T) name);
				notifyDataSetChanged();
			}
		};
		return filter;
	}
}
