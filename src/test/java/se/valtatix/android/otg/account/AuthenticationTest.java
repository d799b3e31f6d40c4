package se.valtatix.android.otg.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static se.valtatix.android.otg.account.AuthenticationService.ACCOUNT_TYPE;
import static se.valtatix.android.otg.account.AuthenticationService.EXTRA_FROM_SHARE;
import static se.valtatix.example.AppStart.authenticator;
import static se.valtatix.example.AppStart.awaitMain;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.SignInStandIn;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;
import se.valtatix.example.AppStart.Response;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest
{
	private Application app;
	private AccountManager accountManager;

	@Before
	public void setUp() throws Exception
	{
		SignInStandIn.use();
		app = RuntimeEnvironment.getApplication();
		accountManager = AccountManager.get(app);
	}

	private Bundle addAccount(Bundle options) throws Exception
	{
		Response response = new Response();
		authenticator(app).addAccount(response, ACCOUNT_TYPE, null, null, options);
		// Read straight after the call, so the helper expects addAccount to answer before it
		// returns.
		return response.result;
	}

	private static AuthenticationActivity login(Intent intent, String username, String password) throws Exception
	{
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are filled.
		AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(username);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		View button = activity.findViewById(R.id.login_button);
		button.performClick();
		// A disabled button right after the click shows the request has started and the form is
		// locked while it runs.
		assertFalse(button.isEnabled());
		// Success finishes the activity and failure enables the button again, so waiting for
		// either keeps the assertions from racing the sign-in request.
		awaitMain(() -> activity.isFinishing() || button.isEnabled());
		return activity;
	}

	private static String status(Activity activity)
	{
		TextView status = activity.findViewById(R.id.login_errormessage);
		// A hidden message reads as null, so tests can tell no message apart from an empty one.
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
	}

	@Test
	public void addAccountAnswersTheLoginScreenOrOnlyOneAccount() throws Exception
	{
		Bundle options = new Bundle();
		// With the share flag set, the answer is an intent to the login screen that keeps the flag
		// and carries the authenticator response for the later reply.
		options.putBoolean(EXTRA_FROM_SHARE, true);
		Intent login = addAccount(options).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(EXTRA_FROM_SHARE, false));
		assertNotNull(login.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

		// Once any account of this type exists, a second addAccount answers an error message and
		// no intent, so at most one account gets added this way.
		accountManager.addAccountExplicitly(new Account("alice", ACCOUNT_TYPE), "secret", null);
		Bundle reply = addAccount(new Bundle());
		assertNull(reply.getParcelable(AccountManager.KEY_INTENT));
		assertEquals(app.getString(R.string.only_one_account), reply.getString(AccountManager.KEY_ERROR_MESSAGE));
	}

	@Test
	public void loginAddsTheAccountAndAnswersTheStartupScreen() throws Exception
	{
		AuthenticationActivity activity = login(new Intent(), "alice", "secret");

		assertTrue(activity.isFinishing());
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		assertEquals(1, accounts.length);
		assertEquals("alice", accounts[0].name);
		assertEquals("1001", accountManager.getUserData(accounts[0], "ExtensionEntityKey"));
		assertFalse(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("alice", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(ACCOUNT_TYPE, result.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
		assertFalse(result.getStringExtra(AccountManager.KEY_AUTHTOKEN).isEmpty());
		// The result also carries the next screen to open: the cache loader in a new task, without
		// the share flag since none was given.
		Intent next = result.getParcelableExtra(AccountManager.KEY_INTENT);
		assertEquals(CacheLoaderActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra(EXTRA_FROM_SHARE));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void failedLoginShowsTheMessageAndEnablesTheInputs() throws Exception
	{
		// Wrong password, empty username and empty password each get the same message, and the
		// inputs are enabled again for another try; none may leave an account behind.
		for (String[] credentials : new String[][] { { "alice", "wrong" }, { "", "secret" }, { "alice", "" } })
		{
			AuthenticationActivity activity = login(new Intent(), credentials[0], credentials[1]);
			assertFalse(activity.isFinishing());
			assertEquals("Wrong username or password", status(activity));
			assertTrue(activity.findViewById(R.id.login_username).isEnabled());
			assertTrue(activity.findViewById(R.id.login_password).isEnabled());
		}
		assertEquals(0, accountManager.getAccountsByType(ACCOUNT_TYPE).length);

		// With no service to answer there is no message, and the credentials warning shows.
		SignInStandIn.useStopped();
		assertEquals(app.getString(R.string.warning_credentials), status(login(new Intent(), "alice", "secret")));
	}

	@Test
	public void loginFromTheShareFlowAnswersTheCacheLoader() throws Exception
	{
		// The share flag given to the login screen is passed on to the cache loader intent.
		AuthenticationActivity activity = login(new Intent().putExtra(EXTRA_FROM_SHARE, true), "alice", "secret");

		Intent next = shadowOf(activity).getResultIntent().getParcelableExtra(AccountManager.KEY_INTENT);
		assertEquals(CacheLoaderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(EXTRA_FROM_SHARE, false));
	}

	@Test
	public void updateCredentialsLocksTheUsernameAndWarns() throws Exception
	{
		Response response = new Response();
		// updateCredentials answers an intent rather than a result; starting it shows the account
		// name filled in and locked, only the password editable, and the credentials warning at
		// once.
		authenticator(app).updateCredentials(response, new Account("alice", ACCOUNT_TYPE), null, null);
		Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
		AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();

		EditText username = activity.findViewById(R.id.login_username);
		assertEquals("alice", username.getText().toString());
		assertFalse(username.isEnabled());
		assertTrue(activity.findViewById(R.id.login_password).isEnabled());
		assertEquals(app.getString(R.string.warning_credentials), status(activity));
	}

	@Test
	public void noFeaturesAndRemovalAllowed() throws Exception
	{
		Account account = new Account("alice", ACCOUNT_TYPE);
		Response response = new Response();
		authenticator(app).hasFeatures(response, account, new String[] { "any" });
		// The default passed to getBoolean is the opposite of the expected value, so a missing key
		// fails the assertion instead of passing.
		assertFalse(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, true));
		authenticator(app).getAccountRemovalAllowed(response, account);
		assertTrue(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false));
	}

	@Test
	public void rightButtonFlipsTheKeyboardAndTheUsernameStaysAcrossPause() throws Exception
	{
		AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		EditText username = activity.findViewById(R.id.login_username);
		View rightButton = activity.findViewById(R.id.right_button);
		// Each click flips the username keyboard between phone input and text email-address input,
		// so two clicks bring it back.
		rightButton.performClick();
		assertEquals(InputType.TYPE_CLASS_PHONE, username.getInputType());
		rightButton.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, username.getInputType());

		username.setText("carol");
		// Pausing stores the typed username in shared preferences, so a newly built activity
		// starts with it.
		activity.onPause();
		EditText next = Robolectric.buildActivity(AuthenticationActivity.class).setup().get().findViewById(R.id.login_username);
		assertEquals("carol", next.getText().toString());
		// An empty username on pause removes the stored key rather than keeping an empty value.
		username.setText("");
		activity.onPause();
		assertFalse(Utils.getSharedPreferences(app).contains("tvx-temp-username"));
	}

	@Test
	public void createAccountStoresTheKeyAndSyncsContactsWhenShown() throws Exception
	{
		// Files in the images and chat cache folders and an unrelated preference show which parts
		// of the app state createAccount clears.
		File images = new File(app.getCacheDir(), "images/a.png");
		File chat = new File(app.getCacheDir(), "chat/1.json");
		images.getParentFile().mkdirs();
		chat.getParentFile().mkdirs();
		assertTrue(images.createNewFile() && chat.createNewFile());
		SharedPreferences preferences = Utils.getSharedPreferences(app);
		preferences.edit().putString("other", "x").commit();

		// With the flag false, createAccount stores the key as user data, makes it the logged-in
		// key, leaves contact sync off with no request, deletes both cache folders and keeps the
		// preferences.
		AuthenticationService.createAccount(app, "alice", "secret", false, new ExtensionEntityKey("1001"));
		Account alice = new Account("alice", ACCOUNT_TYPE);
		assertEquals("1001", accountManager.getUserData(alice, "ExtensionEntityKey"));
		assertEquals("", accountManager.getUserData(alice, "se.valtatix.android.otg.account.marker"));
		assertEquals("1001", ValtatixApplication.getLoggedInKey().getKey());
		assertFalse(ContentResolver.getSyncAutomatically(alice, ContactsContract.AUTHORITY));
		// The true argument makes the shadow create an empty status when none exists, so no sync
		// reads as zero requests instead of failing on null.
		assertEquals(0, ShadowContentResolver.getStatus(alice, ContactsContract.AUTHORITY, true).syncRequests);
		assertFalse(images.getParentFile().exists() || chat.getParentFile().exists());
		assertTrue(preferences.contains("other"));

		// With the flag true for a second account, sync is turned on with one forced full request,
		// the logged-in key moves to the new account, the unrelated preference is gone and the app
		// version preference is set.
		AuthenticationService.createAccount(app, "bob", "pw", true, new ExtensionEntityKey("1002"));
		Account bob = new Account("bob", ACCOUNT_TYPE);
		assertEquals("1002", ValtatixApplication.getLoggedInKey().getKey());
		assertTrue(ContentResolver.getSyncAutomatically(bob, ContactsContract.AUTHORITY));
		ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(bob, ContactsContract.AUTHORITY);
		assertEquals(1, sync.syncRequests);
		assertEquals("FORCE_FULL", sync.syncExtras.getString("FORCE_FULL"));
		assertFalse(preferences.contains("other"));
		assertEquals(502, preferences.getInt("tvx-app-version", -1));
	}
}
