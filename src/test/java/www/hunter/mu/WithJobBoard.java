package www.hunter.mu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jobboard.JobBoardServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import www.hunter.mu.utils.JSONParser;

/** Runs each test against a fresh stand-in job board on the seed data. */
public abstract class WithJobBoard {
	JobBoardServer server;

	@Before
	public void startJobBoard() throws Exception {
		server = JobBoardServer.start(Paths.get(JobBoardServer.SEED), 0);
		System.setProperty(JSONParser.SERVER_PROPERTY, server.address());
	}

	@After
	public void stopJobBoard() {
		System.clearProperty(JSONParser.SERVER_PROPERTY);
		server.stop();
	}

	/**
	 * Lets the queued AsyncTasks finish on their own thread, then runs what they post to the main
	 * thread, again while that starts more tasks.
	 */
	static void settle() throws Exception {
		for (int round = 0; round < 4; round++) {
			FutureTask<Void> marker = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			marker.get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the screen with the extras its caller sends. */
	static <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Fills the sign_in dialog and taps its sign-in button. */
	static void fill(Dialog dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.txt_email)).setText(email);
		((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
		dialog.findViewById(R.id.btnLogin).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view in the list's row at position, as its adapter draws it. */
	static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
