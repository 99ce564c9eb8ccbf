package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jobboard.JobBoardServer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import www.hunter.mu.utils.JSONParser;

/**
 * Runs each test against a fresh stand-in job board on the seed data, and fails it if a task
 * crashed on its own thread, as that ends the app on a device.
 */
public abstract class WithJobBoard {
	JobBoardServer server;
	final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
	Thread.UncaughtExceptionHandler crashHandler;

	@Before
	public void startJobBoard() throws Exception {
		server = JobBoardServer.start(Paths.get(JobBoardServer.SEED), 0);
		System.setProperty(JSONParser.SERVER_PROPERTY, server.address());
		crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopJobBoard() {
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		System.clearProperty(JSONParser.SERVER_PROPERTY);
		server.stop();
		assertEquals(List.of(), crashes);
	}

	/**
	 * Lets the queued AsyncTasks finish on their own thread, then runs what they post to the main
	 * thread, again while that starts more tasks.
	 */
	static void settle() throws Exception {
		for (int round = 0; round < 4; round++) {
			awaitTasks();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the AsyncTasks queued so far have finished on their own thread. */
	static void awaitTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(20, TimeUnit.SECONDS);
	}

	/** Builds the screen with the extras its caller sends. */
	static <T extends Activity> ActivityController<T> build(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent);
	}

	/** Opens the screen with the extras its caller sends. */
	static <T extends Activity> T open(Class<T> screen, String... extras) throws Exception {
		T activity = build(screen, extras).setup().get();
		settle();
		return activity;
	}

	/** Holds the tasks' thread, so the tasks started next wait until the latch is let go. */
	static CountDownLatch holdTasks() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> {
			held.await();
			return null;
		}));
		return held;
	}

	/**
	 * Lets the held tasks run, then leaves the screen before it gets their results: no dialog may
	 * outlive it.
	 */
	static void leave(ActivityController<?> screen, CountDownLatch held) throws Exception {
		held.countDown();
		awaitTasks();
		screen.get().finish();
		screen.pause().stop().destroy();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		settle();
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
