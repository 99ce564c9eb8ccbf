/*
 * Binds a list of maps to single-line rows of the custom_row_category layout, showing each entry's
 * title value. getTitle gives the same value by index without touching a view.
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

public class CustomRowAdapterCategory extends BaseAdapter {
	Activity activity;
	/**
	 * Static: one list for all instances, replaced by each constructor call.
	 */
	static ArrayList<HashMap<String, String>> items;
	LayoutInflater myInflater;

	public CustomRowAdapterCategory(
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
		return index;
	}

	/**
	 * Reads the title straight from the shared list; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getTitle(int index) {
		return items.get(index).get("title");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View temp = convertView;
		// A recycled row is reused; a new one is inflated only when none is supplied, and the
		// title is reset every call.
		if (convertView == null) {
			temp = myInflater.inflate(R.layout.custom_row_category, null);
		}
		TextView txt_title = (TextView) temp.findViewById(R.id.txt_title);
		HashMap<String, String> itemDetails = items.get(position);
		txt_title.setText(itemDetails.get("title"));
		return temp;
	}
}
