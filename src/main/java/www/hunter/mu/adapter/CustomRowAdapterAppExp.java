/*
 * Binds a list of work-experience maps to rows of the custom_row_applicants_details layout. Each
 * row shows the employer, title and period values.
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

public class CustomRowAdapterAppExp extends BaseAdapter {
	Activity activity;
	/**
	 * Static, so one list serves every instance; the latest constructor call decides what all of
	 * them display.
	 */
	static ArrayList<HashMap<String, String>> items;
	LayoutInflater myInflater;

	public CustomRowAdapterAppExp(ArrayList<HashMap<String, String>> arraylist,
			Activity act) {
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
		// The row position doubles as the item id.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View temp = convertView;
		// A view is inflated only when the list offers none to recycle; the three texts below are
		// always rewritten so reused rows show current data.
		if (convertView == null) {
			temp = myInflater.inflate(R.layout.custom_row_applicants_details,
					null);
		}
		TextView txt1 = (TextView) temp.findViewById(R.id.txt1);
		TextView txt2 = (TextView) temp.findViewById(R.id.txt2);
		TextView txt3 = (TextView) temp.findViewById(R.id.txt3);
		HashMap<String, String> itemDetails = items.get(position);

		txt1.setText(itemDetails.get("employer"));
		txt2.setText(itemDetails.get("title"));
		txt3.setText(itemDetails.get("period"));

		return temp;
	}
}
