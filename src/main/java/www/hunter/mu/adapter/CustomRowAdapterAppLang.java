/*
 * Binds a list of language maps to rows of the custom_row_applicants_lang layout, showing each
 * entry's language value in one text view.
 */
package www.hunter.mu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import www.hunter.mu.R;

public class CustomRowAdapterAppLang extends BaseAdapter {
	Activity activity;
	/**
	 * Static: all instances share this list, and each constructor call replaces it for all of
	 * them.
	 */
	static ArrayList<HashMap<String, String>> items;
	LayoutInflater myInflater;

	public CustomRowAdapterAppLang(
			ArrayList<HashMap<String, String>> arraylist, Activity act) {
		items = arraylist;
		activity = act;

		myInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id equals the row position.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View temp = convertView;
		// Reuses a recycled row when given one and inflates only otherwise; the text is reset on
		// every call.
		if (convertView == null) {
			temp = myInflater.inflate(R.layout.custom_row_applicants_lang, null);
		}
		TextView txt1 = (TextView) temp.findViewById(R.id.txt1);
		HashMap<String, String> itemDetails = items.get(position);
		txt1.setText(itemDetails.get("language"));

		return temp;
	}
}
