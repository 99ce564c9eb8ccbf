/*
 * Sets up a tab-navigation action bar whose tabs come from TABS, swaps a newly made fragment into
 * R.id.container on each tab selection according to the tab's position, and starts Sign_in from
 * the menu with the TYPE extra this activity was started with.
 */
package www.hunter.mu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The job seeker's home: one action bar tab per fragment, and a "Sign in" menu item. Choice starts
 * it with the extra TYPE, which is handed on to Sign_in.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * The order here is the tab position that onTabSelected's switch reads, so reordering titles
	 * without changing the cases shows the wrong fragment under a title.
	 */
	private static final String[] TABS = {"Latest jobs", "Search", "Categories", "Companies", "Locations"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String title : TABS) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A new fragment each time a tab is selected.
		Fragment fragment;
		switch (tab.getPosition()) {
		case 1:
			fragment = new JobSearchFragment();
			break;
		case 2:
			fragment = new Category();
			break;
		case 3:
			fragment = new Company();
			break;
		case 4:
			fragment = new LocationsFragment();
			break;
		// Position 0, the first tab, lands here along with any position the switch does not list.
		default:
			fragment = new LatestJobsFragment();
			break;
		}
		ft.replace(R.id.container, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sign_in) {
			Intent i = new Intent(this, Sign_in.class);
			// When the starting intent had no TYPE extra, this puts null under TYPE.
			i.putExtra("TYPE", getIntent().getStringExtra("TYPE"));
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
