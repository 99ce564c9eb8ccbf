/*
 * Tests Sign_in reached from MainActivity's sign-in menu as a job seeker: a welcome on success,
 * field checks, a failed sign-in, no connection, and leaving while signing in.
 */
package www.hunter.mu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithJobBoard {

	/** Builds Sign_in as MainActivity's menu starts it, as a job seeker. */
	private ActivityController<Sign_in> open() {
		// TYPE 1 is the job seeker, as Choice's seeker button sends it.
		Intent seeker = new Intent().putExtra("TYPE", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, seeker).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_sign_in);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Checks that the menu path passes the type on before Sign_in is built from that intent.
		assertEquals("1", next.getStringExtra("TYPE"));
		return Robolectric.buildActivity(Sign_in.class, next).setup();
	}

	private static void signIn(Sign_in screen, String email, String password) {
		((EditText) screen.findViewById(R.id.etxtUsername)).setText(email);
		((EditText) screen.findViewById(R.id.etxtPwd)).setText(password);
		screen.findViewById(R.id.imgLogin).performClick();
	}

	@Test
	public void welcomesTheSeekerByFirstName() throws Exception {
		signIn(open().get(), "marie@mail.example", "marie123");
		settle();
		// The welcome uses the first name the server returns.
		assertEquals("Welcome Marie", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileSigningInClosesTheDialog() throws Exception {
		ActivityController<Sign_in> screen = open();
		// Held before the login tap, so the sign-in task waits until leave lets it go.
		CountDownLatch held = holdTasks();
		signIn(screen.get(), "marie@mail.example", "marie123");
		leave(screen, held);
	}

	@Test
	public void refusesEmptyFieldsAndWrongPasswordAndSaysWhenOffline() throws Exception {
		Sign_in screen = open().get();
		signIn(screen, "", "marie123");
		assertEquals("E-mail address required!",
				((EditText) screen.findViewById(R.id.etxtUsername)).getError().toString());
		signIn(screen, "marie@mail.example", "");
		assertEquals("Password required!", ((EditText) screen.findViewById(R.id.etxtPwd)).getError().toString());

		signIn(screen, "marie@mail.example", "wrong");
		settle();
		// A wrong password gets a toast here, where the dialogs in Choice and JobDetails set a
		// field error.
		assertEquals("Failed to login,Please try again", ShadowToast.getTextOfLatestToast());

		// With the server down the request fails, which Sign_in reports differently from a refused
		// sign-in.
		server.stop();
		signIn(screen, "marie@mail.example", "marie123");
		settle();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}
}
