/*
 * Binds a list of a company's job maps to rows of the custom_row_latestjobs layout. Each row shows
 * the title with its applicant count in brackets, plus the closing value and job type. An icon is
 * shown only when the count is not zero.
 */
package www.hunter.mu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import www.hunter.mu.R;

public class CustomRowAdapterCompanyJobs extends BaseAdapter {
	Activity activity;
	/**
	 * Static: every instance reads this one list, and each new adapter of this class replaces it.
	 */
	static ArrayList<HashMap<String, String>> jobs;
	LayoutInflater myInflater;

	public CustomRowAdapterCompanyJobs(
			ArrayList<HashMap<String, String>> arraylist, Activity act) {
		jobs = arraylist;
		activity = act;

		myInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int index) {
		return jobs.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View temp = convertView;
		// Inflates only when no recycled row is offered; all fields, including the icon's
		// visibility, are reset below so reused rows keep nothing from earlier entries.
		if (temp == null) {
			temp = myInflater.inflate(R.layout.custom_row_latestjobs, null);
		}
		TextView txt_title = (TextView) temp.findViewById(R.id.txt_title);
		// The view with id txt_company shows the closing value, and the one with id txt_region
		// shows the job type.
		TextView txt_closing = (TextView) temp.findViewById(R.id.txt_company);
		TextView txt_jobtype = (TextView) temp.findViewById(R.id.txt_region);
		ImageView img_details = (ImageView) temp.findViewById(R.id.icon);
		HashMap<String, String> jobDetails = jobs.get(position);
		// A jobtitle of Engineer with numapplicants "3" shows "Engineer [3]".
		txt_title
				.setText(jobDetails.get("jobtitle") + " ["
						+ jobDetails.get("numapplicants") + "]");
		txt_jobtype.setText(jobDetails.get("jobtype"));
		txt_closing.setText(jobDetails.get("closing"));
		// numapplicants must be a decimal integer string, since Integer.parseInt throws on
		// anything else, null included. Both branches set visibility because a recycled row keeps
		// its previous state; INVISIBLE keeps the icon's space, so row layout does not shift.
		if (Integer.parseInt(jobDetails.get("numapplicants")) == 0) {
			img_details.setVisibility(View.INVISIBLE);
		} else {
			img_details.setVisibility(View.VISIBLE);
		}
		return temp;
	}
}
