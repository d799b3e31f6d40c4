/*
 * Robolectric tests for the password-reset screen and the startup screen. The reset test goes from
 * the login screen's forgotten-password link to the reset screen, then checks the message shown
 * for a known user, an unknown user, an empty name and a server that no longer answers. The
 * startup tests cover both paths of CacheLoaderActivity. With an account stored, it loads the key
 * and shows the name, and finishes only when opened from a share. With no account, it asks
 * AccountManager to add one and finishes.
 */
package se.valtatix.android.otg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static se.valtatix.example.AppStart.awaitMain;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import se.valtatix.android.otg.account.AuthenticationActivity;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.android.otg.accountreset.ResetPasswordActivity;
import se.valtatix.android.otg.cache.CacheLoaderActivity;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

@RunWith(RobolectricTestRunner.class)
public class ResetAndStartupTest
{
	@Before
	public void setUp() throws Exception
	{
		// Runs before each test, so every test starts from what SignInStandIn.use sets up.
		SignInStandIn.use();
	}

	/**
	 * Types the name, clicks, and returns the status text once the screen has enabled its button
	 * again after the answer.
	 */
	private static String reset(Activity screen, String username) throws Exception
	{
		((EditText) screen.findViewById(R.id.reset_username)).setText(username);
		screen.findViewById(R.id.reset_button).performClick();
		// The button must be disabled right after the click, so the wait below waits for a real
		// change and does not return at once.
		assertFalse(screen.findViewById(R.id.reset_button).isEnabled());
		awaitMain(() -> screen.findViewById(R.id.reset_button).isEnabled());
		return ((TextView) screen.findViewById(R.id.reset_status)).getText().toString();
	}

	@Test
	public void forgottenPasswordOpensTheResetScreenWhichShowsTheAnswer() throws Exception
	{
		Activity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		login.findViewById(R.id.login_forgotten_password).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), started.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(ResetPasswordActivity.class, started).setup().get();
		// The padded name checks that only the trimmed name is sent.
		assertEquals("A new password has been sent to alice", reset(screen, " alice "));
		assertEquals("Unknown user: carol", reset(screen, "carol"));
		// An empty field is still sent, and the service's answer is shown as it comes.
		assertEquals("Unknown user: ", reset(screen, ""));
		SignInStandIn.useStopped();
		// With nothing answering, APIClient gives a null message, so the screen shows the
		// no-connection text.
		assertEquals(screen.getString(R.string.no_connection), reset(screen, "alice"));
	}

	@Test
	public void startupLoadsTheStoredKeyAndShowsWhoIsLoggedIn()
	{
		// createAccount stores the key as the account's user data, where the startup screen reads
		// it back.
		AuthenticationService.createAccount(RuntimeEnvironment.getApplication(), "alice", "secret", false, new ExtensionEntityKey("1001"));
		// Cleared first, so the check below proves that startup set the key.
		ValtatixApplication.setLoggedInKey(null);

		Activity screen = Robolectric.buildActivity(CacheLoaderActivity.class).setup().get();
		assertEquals("1001", ValtatixApplication.getLoggedInKey().getKey());
		assertEquals("Logged in as alice", ((TextView) screen.findViewById(R.id.cache_status)).getText().toString());
		// Without the share flag, the screen stays open.
		assertFalse(screen.isFinishing());

		Intent fromShare = new Intent().putExtra(AuthenticationService.EXTRA_FROM_SHARE, true);
		// The same stored account with the share flag set makes the screen finish once it has
		// loaded.
		assertTrue(Robolectric.buildActivity(CacheLoaderActivity.class, fromShare).setup().get().isFinishing());
	}

	@Test
	public void startupWithNoAccountAsksToAddOne()
	{
		Activity screen = Robolectric.buildActivity(CacheLoaderActivity.class).setup().get();

		ShadowAccountManager accountManager = shadowOf(AccountManager.get(screen));
		// The screen passes its from-share flag, false by default, in the add options.
		assertFalse(accountManager.getNextAddAccountOptions().getBoolean(AuthenticationService.EXTRA_FROM_SHARE));
		// Robolectric's shadow keeps the pending add request in a private static field, read here
		// through reflection to check the requested account type.
		Object request = ReflectionHelpers.getStaticField(ShadowAccountManager.class, "pendingAddFuture");
		assertEquals(AuthenticationService.ACCOUNT_TYPE, ReflectionHelpers.getField(request, "accountType"));
		// The startup screen finishes as soon as it has asked for the account.
		assertTrue(screen.isFinishing());
	}
}
