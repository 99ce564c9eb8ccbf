/*
 * Binds a list of job maps to rows of the custom_row_latestjobs layout. Each row shows the entry's
 * jobtitle, company and region values.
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

public class CustomRowAdapterAllJobs extends BaseAdapter {
	Activity activity;
	/**
	 * Static, so all instances share one list; constructing any adapter of this class replaces the
	 * list that existing instances read.
	 */
	static ArrayList<HashMap<String, String>> items;
	LayoutInflater myInflater;

	public CustomRowAdapterAllJobs(ArrayList<HashMap<String, String>> arraylist,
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
		// The id is just the row position, so it follows the position rather than the entry if the
		// list changes.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View temp = convertView;
		// A recycled row is reused as is; a new one is inflated only when none is given, and all
		// three texts are set each time so no stale values remain.
		if (convertView == null) {
			temp = myInflater.inflate(R.layout.custom_row_latestjobs, null);
		}
		TextView txt_title = (TextView) temp.findViewById(R.id.txt_title);
		TextView txt_company = (TextView) temp.findViewById(R.id.txt_company);
		TextView txt_region = (TextView) temp.findViewById(R.id.txt_region);
		HashMap<String, String> itemDetails = items.get(position);

		// A key absent from the map yields null here.
		txt_title.setText(itemDetails.get("jobtitle"));
		txt_company.setText(itemDetails.get("company"));
		txt_region.setText(itemDetails.get("region"));

		return temp;
	}
}
