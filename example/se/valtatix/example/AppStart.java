/*
 * Runs the whole app inside Robolectric from a plain main method. main puts the username and
 * password into system properties and runs the start test through JUnit, which reads them back.
 * The test starts a local sign-in server, points the app's API client at it and opens the startup
 * screen. If that screen asked AccountManager for a new account, the test calls the app's
 * authenticator through its binder, fills in and submits the login screen, and opens whatever
 * screen the login hands back. The visible texts of every screen it opens are printed.
 */
package se.valtatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import signin.SignInServer;

/**
 * Starts the app in its host here, Robolectric, and does the host's part and no more: it starts
 * the sign-in stand-in on loopback with the one user alice (password secret) and launches the
 * app's launcher. Where the app asks AccountManager to add an account, it does what AccountManager
 * does, and types the username and password given to it into the login screen. It prints what
 * each screen shows.
 *
 * mvn -q test-compile exec:exec@run -Dmain=se.valtatix.example.AppStart -Dargs="alice secret"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	/**
	 * args must hold the username at index 0 and the password at index 1. Fewer arguments throw
	 * ArrayIndexOutOfBoundsException before anything runs.
	 */
	public static void main(String[] args)
	{
		// System properties carry the values across, because JUnit builds its own AppStart
		// instance and calls start with no arguments.
		System.setProperty("appstart.username", args[0]);
		System.setProperty("appstart.password", args[1]);
		// Each failure's stack trace is printed to stderr. The exit code is 0 only when every test
		// passed, and 1 otherwise.
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
		{
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		// The app's base URL is read from the running server rather than built from the 0 passed
		// in here.
		HttpServer server = SignInServer.start(0, "alice:secret");
		// This must be set before any screen opens, since getAPIClient reads the property on every
		// call and builds its client from it.
		System.setProperty(ValtatixApplication.SERVER_PROPERTY, SignInServer.url(server));
		Application app = RuntimeEnvironment.getApplication();
		show(new Intent(Intent.ACTION_MAIN).setClass(app, CacheLoaderActivity.class));

		// This holds the options of the last addAccount call. It is null when the startup screen
		// found an account and asked for none, and then the login steps are skipped.
		Bundle addAccountOptions = shadowOf(AccountManager.get(app)).getNextAddAccountOptions();
		if (addAccountOptions != null)
		{
			Response response = new Response();
			// Passing on the options CacheLoaderActivity gave to addAccount carries its from-share
			// flag to the authenticator. The authenticator answers through response.
			authenticator(app).addAccount(response, AuthenticationService.ACCOUNT_TYPE, null, null, addAccountOptions);
			// The authenticator's answer is expected to hold the login screen's intent under
			// KEY_INTENT.
			Activity login = show(response.result.getParcelable(AccountManager.KEY_INTENT));
			((EditText) login.findViewById(R.id.login_username)).setText(System.getProperty("appstart.username"));
			((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("appstart.password"));
			View loginButton = login.findViewById(R.id.login_button);
			// The click starts the login on a background thread, and its outcome is posted to the
			// main thread.
			loginButton.performClick();
			// Stops at whichever comes first: the screen finishing, its button being enabled
			// again, or awaitMain's ten seconds running out.
			awaitMain(() -> login.isFinishing() || loginButton.isEnabled());
			print(login);
			// response is only read for a second intent when the screen has finished.
			if (login.isFinishing())
			{
				// The login screen hands its result to the response as it finishes.
				show(response.result.getParcelable(AccountManager.KEY_INTENT));
			}
		}
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	/** The authenticator as AccountManager reaches it: through the binder of the bound service. */
	public static IAccountAuthenticator authenticator(Context context)
	{
		// The ACCOUNT_MANAGER permission is granted to the app first, as it would be held by the
		// system's caller of an authenticator.
		shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		// The service is created and bound with the authenticator action, and its binder is
		// wrapped as IAccountAuthenticator. Calls therefore go through the same interface
		// AccountManager would use.
		return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticationService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
	}

	/** Runs what the main thread has been handed, until done or ten seconds have passed. */
	public static void awaitMain(BooleanSupplier done) throws InterruptedException
	{
		// done is checked before each pass, so nothing runs when it already holds. A timeout
		// returns silently, and callers check the state themselves.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
		{
			// The pause gives background threads time to post their results.
			Thread.sleep(10);
			// Runs the tasks posted to the main looper, such as a presenter's handler posts or
			// runOnUiThread calls.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Activity show(Intent intent) throws ClassNotFoundException
	{
		// The intent must name an explicit component, whose class is loaded by name. setup drives
		// the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		print(activity);
		return activity;
	}

	private static void print(Activity activity)
	{
		// "(finished)" marks a screen that has already called finish.
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		// A hidden view is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// EditText is left out, so typed input such as the password is never printed. Empty texts
		// are also skipped. Buttons are TextViews, so their labels print.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0)
		{
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			// Children are walked depth-first, in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** What AccountManager hears from the authenticator: the last result. */
	public static class Response extends IAccountAuthenticatorResponse.Stub
	{
		/**
		 * Stays null until the authenticator answers. A later answer replaces an earlier one.
		 */
		public Bundle result;

		@Override
		public void onResult(Bundle value)
		{
			result = value;
		}

		/**
		 * Nothing is recorded here, because the answer is expected later through onResult or
		 * onError.
		 */
		@Override
		public void onRequestContinued()
		{
		}

		@Override
		public void onError(int errorCode, String errorMessage)
		{
			// An error becomes a bundle holding only the message. The result is then non-null but
			// has no KEY_INTENT.
			result = new Bundle();
			result.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
		}
	}
}
