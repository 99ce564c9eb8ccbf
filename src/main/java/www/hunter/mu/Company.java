/*
 * Fragment that loads companies from the same filter endpoint as Category, sending numOpt 3, and
 * lists them; tapping a row opens AllJobsBy for that company. onCreateView creates companyList,
 * starts the PopulateListView task and sets the click handler, which reads the list by position.
 * The task fills the list off the main thread and binds it through CustomRowAdapterCompany, with
 * no progress dialog.
 */
package www.hunter.mu;

import android.app.Activity;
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

import www.hunter.mu.adapter.CustomRowAdapterCompany;
import www.hunter.mu.utils.JSONParser;

public class Company extends Fragment
{
	
	private ListView lstv_company;
	/**
	 * Each map holds company_id and title; the task writes it and the click handler reads it.
	 */
	ArrayList<HashMap<String, String>> companyList; 
	CustomRowAdapterCompany adapter;
	
	// Populate the listview from the json object
	private static final String url_latest_jobs = "https://www.jobboard.example//mobile/filter.php";
	
	// for whole json object
	public static final String JN_TITLE = "title";
	public static final String JN_LSTJOBS = "lstFilters";
	
	// for items into listview
	
	private static final String JN_COMPANYID = "company_id";
	private static final String JN_NUMOPT = "numOpt";
	
	
	JSONArray jcompanies_array = null;
	
	//JSON parser
	JSONParser jsonParser = new JSONParser(); 
		
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	View rootView = inflater.inflate(R.layout.fragment_companies, container, false);
	lstv_company = (ListView) rootView.findViewById(R.id.lstv_company);
	
	// Created before the task starts because doInBackground appends to it.
	companyList = new ArrayList<HashMap<String,String>>();
	
	// populate the custom listview and adapter
	new PopulateListView().execute();
	
	lstv_company.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Intent i = new Intent(getActivity(),AllJobsBy.class);
			// The literal keys match JN_TITLE and JN_COMPANYID; the title follows "Company:" with
			// no space.
			i.putExtra("TITLE", "Company:" + companyList.get(position).get("title"));
			i.putExtra("company_id",companyList.get(position).get("company_id"));
			
			startActivity(i);
		}
		
	});
	
    return rootView;
	}
	

	public class PopulateListView extends AsyncTask<String,String,String>
	{
		
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("PRE", "good");
        }

		protected String doInBackground(String... arg0) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair(JN_NUMOPT, "3"));
			
			//making http request
			JSONObject json = jsonParser.makeHttpRequest(url_latest_jobs, "POST", params);
			
			try 
			{
				// A null response throws NullPointerException here and is handled by the second
				// catch.
				jcompanies_array = json.getJSONArray(JN_LSTJOBS);
				
				for(int i=0;i<jcompanies_array.length();i++)
				{
					JSONObject temp = jcompanies_array.getJSONObject(i);
					
					String id = temp.getString(JN_COMPANYID);
					String title = temp.getString(JN_TITLE);
					
					// Holds one company row
					 
					HashMap<String, String> hm_company = new HashMap<String, String>();
					
					hm_company.put(JN_COMPANYID, id);
					hm_company.put(JN_TITLE, title);
					
					
					companyList.add(hm_company);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			catch ( Exception ex)
			{
				// Shows the toast only while an activity is attached, posting it to the main
				// thread from this worker thread.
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
            // Skips binding when the fragment was detached while the request ran.
            if(getActivity() != null)
            {
	            // runOnUiThread runs this at once because onPostExecute is on the main thread, and
	            // every row added in doInBackground is visible here.
	            getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Log.i("POST", "RUN");
						adapter = new CustomRowAdapterCompany(companyList, getActivity());
						lstv_company.setAdapter(adapter);
					}
				});
	            
	            Log.i("POST", "GOOD");
            }
		}
		
	}

}
