/*
 * Shows a list of regions fetched from the server and opens a job list for the region the user
 * taps. onCreateView starts a PopulateListView task. The task's background step posts a request,
 * parses the returned array into maps keyed by region_id and title, and appends them to
 * locationList. That list is then handed to a CustomRowAdapterLocations on the main thread. A tap
 * reads the same list by position, so rows and list entries share one order.
 */
package www.hunter.mu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.hunter.mu.adapter.CustomRowAdapterLocations;
import www.hunter.mu.utils.JSONParser;

public class LocationsFragment extends Fragment {
	private ListView lstv_locations;
	/**
	 * Filled on the background thread and read by the adapter and the click handler; each entry
	 * holds exactly two keys, region_id and title.
	 */
	ArrayList<HashMap<String, String>> locationList;
	CustomRowAdapterLocations adapter;
	PopulateListView populateListView;
	/**
	 * Holds the array parsed from the latest response; it stays null until a response yields one.
	 */
	JSONArray jlocation_array = null;
	JSONParser jsonParser = new JSONParser();

	private static final String url_latest_jobs = "https://www.jobsite.example//mobile/filter.php";
	/**
	 * The field names below serve both as JSON keys in the response and as keys of each map in
	 * locationList.
	 */
	private static final String JN_NUMOPT = "numOpt";
	public static final String JN_LSTJOBS = "lstFilters";
	public static final String JN_TITLE = "title";
	private static final String JN_REGIONID = "region_id";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_locations,
				container, false);
		lstv_locations = (ListView) rootView.findViewById(R.id.lstv_location);
		// The list must exist before the task starts, because doInBackground appends to it.
		locationList = new ArrayList<HashMap<String, String>>();
		populateListView = new PopulateListView();
		populateListView.execute();

		lstv_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(),
						AllJobsBy.class);
				// The position indexes locationList directly, which matches because the adapter is
				// built over this same list; a row titled North opens with the title "Location:
				// North".
				i.putExtra("TITLE", "Location: "+locationList.get(position).get(
						JN_TITLE));
				// The region id is passed on as the string taken from the response.
				i.putExtra("region_id",
						locationList.get(position).get(JN_REGIONID));
				startActivity(i);
			}
		});

		return rootView;

	}

	// The dialog belongs to the activity's window, so it is closed before that window goes away,
	// as on rotation. The dismiss in onPostExecute then does nothing.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		populateListView.progBar.dismiss();
	}

	public class PopulateListView extends AsyncTask<String, String, String> {
		/**
		 * Created in onPreExecute, and only while the fragment is attached to an activity;
		 * otherwise it stays null.
		 */
		private ProgressDialog progBar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("PRE", "good");
			// The dialog needs the activity as its context, so it is shown only when the fragment
			// is attached.
			if (getActivity() != null) {
				progBar = new ProgressDialog(getActivity());
				progBar.setMessage("Processing...");
				progBar.setIndeterminate(false);
				progBar.setCancelable(false);
				progBar.show();
				progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
		}

		@Override
		protected String doInBackground(String... args) {
			// The request carries a single parameter, numOpt set to "2".
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(JN_NUMOPT, "2"));
			JSONObject json = jsonParser.makeHttpRequest(url_latest_jobs,
					"POST", params);
			try {
				// Each element must have region_id and title fields; a JSONException stops the
				// loop, and entries added before it stay in the list.
				jlocation_array = json.getJSONArray(JN_LSTJOBS);
				for (int i = 0; i < jlocation_array.length(); i++) {
					JSONObject temp = jlocation_array.getJSONObject(i);
					String id = temp.getString(JN_REGIONID);
					String title = temp.getString(JN_TITLE);

					HashMap<String, String> hm_location = new HashMap<String, String>();
					hm_location.put(JN_REGIONID, id);
					hm_location.put(JN_TITLE, title);

					locationList.add(hm_location);
				}
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
			catch (Exception e) {
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Log.i("Exception", "RUN");
							Toast.makeText(activity.getApplicationContext(),
									"No Internet connection",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			Log.i("background", "good");
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// When detached, only the dialog is closed and no adapter is bound.
			if(getActivity() == null){
				progBar.dismiss();
			}
			else{
				// onPostExecute already runs on the main thread, so this block runs at once,
				// binding a new adapter over the filled locationList.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Log.i("POST", "RUN");
						adapter = new CustomRowAdapterLocations(locationList,
								getActivity());
						lstv_locations.setAdapter(adapter);
					}
				});
				Log.i("POST", "GOOD");
				progBar.dismiss();
			}
		}
	}

}
