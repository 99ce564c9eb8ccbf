/*
 * Fragment that loads job categories from the server's filter endpoint and shows them in a list,
 * where tapping a row opens AllJobsBy for that category. onCreateView creates the shared
 * categoryList, starts a PopulateListView task and sets the click handler. The task shows a
 * progress dialog, fills categoryList off the main thread from the lstFilters array, then binds it
 * to the list through CustomRowAdapterCategory. The click handler reads the same list by row
 * position, so each row matches its list entry.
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

import www.hunter.mu.adapter.CustomRowAdapterCategory;
import www.hunter.mu.utils.JSONParser;

public class Category extends Fragment
{
	
	private ListView lstv_categories;
	/**
	 * Rows filled by the background task and read by the click handler; each map holds the keys
	 * industry_id and title.
	 */
	ArrayList<HashMap<String, String>> categoryList; 
	CustomRowAdapterCategory adapter;
	/**
	 * Kept in a field so onDestroyView can reach the task's progress dialog.
	 */
	PopulateListView populateListView;
	
	// Populate the listview from the json object
	private static final String url_latest_jobs = "https://www.jobboard.example//mobile/filter.php";
	
	// for whole json object
	public static final String JN_TITLE = "title";
	public static final String JN_LSTJOBS = "lstFilters";
	
	// for items into listview
	private static final String JN_INDUSTRYID = "industry_id";
	/**
	 * Name of the request field, sent here with value 1; Company sends 3 to the same endpoint.
	 */
	private static final String JN_NUMOPT = "numOpt";
	
	
	JSONArray jcategory_array = null;
	
	//JSON parser
	JSONParser jsonParser = new JSONParser(); 
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
	lstv_categories = (ListView) rootView.findViewById(R.id.lstv_categories);
	
	// Created before the task starts, since doInBackground appends to it.
	categoryList = new ArrayList<HashMap<String,String>>();
	
	// populate the custom listview and adapter
	populateListView = new PopulateListView();
	populateListView.execute();
	
	lstv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Intent i = new Intent(getActivity(),AllJobsBy.class);
			// The literal keys match JN_TITLE and JN_INDUSTRYID, so a row titled Retail passes
			// "Category: Retail".
			i.putExtra("TITLE", "Category: " + categoryList.get(position).get("title"));
			i.putExtra("industry_id",categoryList.get(position).get("industry_id"));
			
			startActivity(i);
		}
		
	});
	
    return rootView;
	}
	
	// The dialog belongs to the activity's window, so it is closed before that window goes away,
	// as on rotation. The dismiss in onPostExecute then does nothing.
	public void onDestroyView()
	{
		super.onDestroyView();
		populateListView.progBar.dismiss();
	}
	

	public class PopulateListView extends AsyncTask<String,String,String>
	{
		private ProgressDialog progBar;
		
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("PRE", "good");
			
			// The fragment may already be detached when the task starts; then no dialog is
			// created.
			if(getActivity() != null)
			{
				progBar = new ProgressDialog(Category.this.getActivity());
				progBar.setMessage("Processing...");

				progBar.setIndeterminate(false);

				progBar.setCancelable(false);

				progBar.show();

				progBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
        }

		protected String doInBackground(String... arg0) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(JN_NUMOPT, "1"));
			
			//making http request
			JSONObject json = jsonParser.makeHttpRequest(url_latest_jobs, "POST", params);
			
			try 
			{
				// A null response from the parser throws NullPointerException here, which the
				// second catch turns into a toast.
				jcategory_array = json.getJSONArray(JN_LSTJOBS);
				
				for(int i=0;i<jcategory_array.length();i++)
				{
					JSONObject temp = jcategory_array.getJSONObject(i);
					
					String id = temp.getString(JN_INDUSTRYID);
					String title = temp.getString(JN_TITLE);
					
					// Holds one category row
					 
					HashMap<String, String> hm_category = new HashMap<String, String>();
					
					hm_category.put(JN_INDUSTRYID, id);
					hm_category.put(JN_TITLE, title);
					
					
					categoryList.add(hm_category);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			catch ( Exception ex)
			{
				// This runs on the worker thread, so the toast is posted to the main thread, and
				// only while an activity is still attached.
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.i("Exception", "RUN");
							Toast.makeText(activity.getApplicationContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			Log.i("background","good");
			return null;
		}
		
		protected void onPostExecute(String result) 
		{
            super.onPostExecute(result);
            
            // When the fragment is detached, the list is not bound and only the dialog is closed.
            if(getActivity() == null)
            {
            	progBar.dismiss();
            }else{
	            // onPostExecute already runs on the main thread, so runOnUiThread runs this at
	            // once, and the adapter sees every row added in doInBackground.
	            getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Log.i("POST", "RUN");
						adapter = new CustomRowAdapterCategory(categoryList, getActivity());
						lstv_categories.setAdapter(adapter);
					}
				});
	            
	            Log.i("POST", "GOOD");
	            progBar.dismiss();
            }
		}
		
	}

}
