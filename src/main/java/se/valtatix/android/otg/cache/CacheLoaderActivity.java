/*
 * The startup screen, which picks one of two paths depending on whether an account of the app's
 * type exists. Without an account, it hands AccountManager an add request carrying its from-share
 * flag and finishes at once. With one, it loads the first account's stored extension key into
 * ValtatixApplication and shows the account name. When it was opened from a share, it also
 * finishes.
 */
package se.valtatix.android.otg.cache;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.account.AuthenticationService;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * The startup screen. It loads the logged-in account that AuthenticationService.createAccount
 * stored, or, with no account, asks AccountManager to add one. From the share flow it finishes once
 * loaded.
 */
public final class CacheLoaderActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cacheloaderlayout);

		// Defaults to false when the intent has no such extra.
		boolean fromShare = getIntent().getBooleanExtra(AuthenticationService.EXTRA_FROM_SHARE, false);
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType(AuthenticationService.ACCOUNT_TYPE);
		if (accounts.length == 0)
		{
			// AccountManager starts the login screen, and after it the intent that the login answers.
			Bundle options = new Bundle();
			options.putBoolean(AuthenticationService.EXTRA_FROM_SHARE, fromShare);
			// Passing this activity lets AccountManager start the login intent from it. No
			// callback or handler is given, so the outcome is not reported back here.
			accountManager.addAccount(AuthenticationService.ACCOUNT_TYPE, null, null, options, this, null, null);
			// Finishing right away keeps the startup screen from staying behind the login.
			finish();
			return;
		}

		// Only the first account is used. Its "ExtensionEntityKey" user data is wrapped as given,
		// even when it is null.
		ValtatixApplication.setLoggedInKey(new ExtensionEntityKey(accountManager.getUserData(accounts[0], "ExtensionEntityKey")));
		TextView status = findViewById(R.id.cache_status);
		// The name fills the format of the logged_in_as string, which the tests read as "Logged in
		// as <name>".
		status.setText(getString(R.string.logged_in_as, accounts[0].name));
		if (fromShare)
		{
			finish();
		}
	}
}
