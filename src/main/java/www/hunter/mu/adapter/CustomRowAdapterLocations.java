package www.hunter.mu.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one region title per row, as CustomRowAdapterCategory shows categories. The rows are the
 * static list of CustomRowAdapterCategory, so this shares the latest constructor's list with it.
 */
public class CustomRowAdapterLocations extends CustomRowAdapterCategory {

	public CustomRowAdapterLocations(
			ArrayList<HashMap<String, String>> arraylist, Activity act) {
		super(arraylist, act);
	}
}
