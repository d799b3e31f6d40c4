/*
 * Exposes the app's account authenticator to the Android account manager and creates accounts
 * after a login. One static AccountAuthenticator is built under a lock in onCreate and its binder
 * is returned from onBind, so every bind shares that instance. The authenticator allows at most
 * one account of ACCOUNT_TYPE and answers new-account and update-credentials requests with an
 * intent to AuthenticationActivity. createAccount is a static entry point. It stores the account
 * with its password and login key, sets contact sync, and clears cached images and chat messages.
 * When contacts are shown, it also starts a full contact sync and records the app version in
 * preferences.
 */
package se.valtatix.android.otg.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.FileUtils;
import se.valtatix.android.otg.shared.utils.Utils;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public final class AuthenticationService extends Service
{
    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationService.class);

    /**
     * Guards the null check and creation of sAccountAuthenticator so that only one instance is
     * built.
     */
    private static final Object sAuthenticatorCreateLock = new Object();
	private static  AccountAuthenticator sAccountAuthenticator;
	public static final String ACCOUNT_TYPE = "se.qall.android.account"; // Account-type needs to match whatever is used in XML-files
    public static final String EXTRA_FROM_SHARE = "EXTRA_FROM_SHARE";
    /**
     * Extra set to true in the login result when authentication succeeded.
     */
    public static final String EXTRA_AUTHENTICATION_SUCCESSFUL = "se.qall.android.AUTH";

	private static final class AccountAuthenticator extends AbstractAccountAuthenticator
	{
		private final Context mContext;
		private final Handler mHandler;

		private AccountAuthenticator(final Context context)
		{
			super(context);
			mContext = context;
			// The Handler binds to the looper of the thread that builds the authenticator, the
			// main thread when built from onCreate, so work posted to it runs there.
			mHandler = new Handler();
		}

		/**
		 * @see AbstractAccountAuthenticator#addAccount(AccountAuthenticatorResponse,
		 *      String, String, String[], Bundle)
		 */
		@Override
		public Bundle addAccount(
				final AccountAuthenticatorResponse response,
				final String accountType,
				final String authTokenType,
				final String[] requiredFeatures,
				final Bundle options
		)
				throws NetworkErrorException
		{
			LOG.info("AccountAuthenticator in addAccount");
            AccountManager accountManager = AccountManager.get(mContext);
			Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
			final Bundle reply = new Bundle();

			// Only one account of this type is allowed: with none present the reply holds a login
			// intent, otherwise it holds an error message and a toast is shown.
			if(accounts.length==0) {
				// Creates an intent that is executed afterwards
				final Intent i = new Intent(mContext, AuthenticationActivity.class);
				i.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
				// The response travels with the intent so the activity can hand its result back to
				// the account manager.
				i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                // Forwards the caller's share flag, false when absent, which decides where the
                // activity goes after login.
                i.putExtra(EXTRA_FROM_SHARE, options.getBoolean(EXTRA_FROM_SHARE, false));
				reply.putParcelable(AccountManager.KEY_INTENT, i);
			} else {
				// Authenticator calls arrive on a binder thread, so the toast is posted to the
				// handler's thread.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(mContext, R.string.only_one_account, Toast.LENGTH_SHORT).show();
					}
				});

				reply.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.only_one_account));
			}
			return reply;
		}

		/**
		 * @see AbstractAccountAuthenticator#confirmCredentials(AccountAuthenticatorResponse,
		 *      Account, Bundle)
		 */
		@Override
		public Bundle confirmCredentials(
			final AccountAuthenticatorResponse response,
			final Account account,
			final Bundle options
		)
			throws NetworkErrorException
		{
			LOG.info("AccountAuthenticator in confirmCredentials");
			return null;
		}

		/**
		 * @see AbstractAccountAuthenticator#editProperties(AccountAuthenticatorResponse,
		 *      String)
		 */
		@Override
		public Bundle editProperties(final AccountAuthenticatorResponse r, final String s)
		{
			LOG.info("AccountAuthenticator: in editProperties");
			return null;
		}

		/**
		 * @see AbstractAccountAuthenticator#getAuthToken(AccountAuthenticatorResponse,
		 *      Account, String, Bundle)
		 */
		@Override
		public Bundle getAuthToken(
				final AccountAuthenticatorResponse response,
				final Account account,
				final String authTokenType,
				final Bundle loginOptions
		)
				throws NetworkErrorException
		{
			LOG.info("AccountAuthenticator: in getAuthToken");
			return null;
		}

		/**
		 * @see AbstractAccountAuthenticator#getAuthTokenLabel(String)
		 */
		@Override
		public String getAuthTokenLabel(final String authTokenType)
		{
			LOG.info("AccountAuthenticator in getAuthTokenLabel");
			return null;
		}

		/**
		 * @see AbstractAccountAuthenticator#hasFeatures(AccountAuthenticatorResponse,
		 *      Account, String[])
		 */
		@Override
		public Bundle hasFeatures(
				final AccountAuthenticatorResponse response,
				final Account account,
				final String[] features
		)
				throws NetworkErrorException
		{
			LOG.info("AccountAuthenticator: in hasFeatures");
			final Bundle result = new Bundle();
			// Reports false for any requested feature list.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}

		/**
		 * @see AbstractAccountAuthenticator#updateCredentials(AccountAuthenticatorResponse, Account, String, Bundle)
		 */
		@Override
		public Bundle updateCredentials(
				final AccountAuthenticatorResponse response,
				final Account account,
				final String authTokenType,
				final Bundle loginOptions
		) throws NetworkErrorException
		{
			LOG.info("AccountAuthenticator: in updateCredentials");
			// The account name and the credentials warning make AuthenticationActivity open in
			// update mode, with the username locked and the warning shown.
			final Intent i = new Intent(mContext, AuthenticationActivity.class);
			i.putExtra(AuthenticationActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
			i.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
			i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			i.putExtra(AuthenticationActivity.EXTRA_ERRORMESSAGE, mContext.getString(R.string.warning_credentials));
			final Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, i);
			return bundle;
		}

		/**
		 * @see AbstractAccountAuthenticator#getAccountRemovalAllowed(AccountAuthenticatorResponse, Account)
		 */
		@Override
		public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
			LOG.debug("AccountAuthenticator is this called...");
			final Bundle resultBundle = new Bundle();
			// Always permits removing the account.
			resultBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
			return resultBundle;
		}
	}

	@Override
	public void onCreate()
	{
		LOG.info("AuthenticationService: in onCreate");
		super.onCreate();

		// onCreate runs for each new service instance, but they all share one static
		// authenticator, which is built only while the field is still null.
		synchronized(sAuthenticatorCreateLock) {
			if (sAccountAuthenticator == null) {
				sAccountAuthenticator = new AccountAuthenticator(this);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		LOG.info("AuthenticationService: in onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		LOG.info("AuthenticationService: in onBind");
		// Android calls onCreate before onBind, so the authenticator exists here.
		return sAccountAuthenticator.getIBinder();
	}

	/**
	 * Registers the account directly through the account manager without any screen. loginKey must
	 * be non-null because its key is read and stored as user data.
	 */
	public static void createAccount(Context pContextWrapper, String userName, String password, boolean showContact, ExtensionEntityKey loginKey) {
        LOG.info("AuthenticationService in createAccount");

        AccountManager accountManager = AccountManager.get(pContextWrapper);
        Account account = new Account(userName, AuthenticationService.ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists or cannot be added.
        boolean addSuccess = accountManager.addAccountExplicitly(account, password, null);

        // Only when the Utils phone check holds, on API 22 or later where removeAccountExplicitly
        // exists, is a failed add retried after removing the old account.
        if(Utils.isSonySmartPhone() && !addSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean success = accountManager.removeAccountExplicitly(account);

            LOG.info("AuthenticationService Removed old account: " + success);
            //remove was not successful, add a trailing newline..
            // creates another account
            if(!success) {
                // If removal fails, a trailing newline gives the Account a different name so the
                // add can succeed; e.g. "user" becomes "user" followed by a newline.
                account = new Account(userName+"\n", AuthenticationService.ACCOUNT_TYPE);
            }

            addSuccess = accountManager.addAccountExplicitly(account, password, null);
            LOG.info("AuthenticationService. Readded account: " + addSuccess);
        }

        // User data is written to the current account, which after the retry may be the
        // newline-suffixed one; these calls run whatever addSuccess holds.
        accountManager.setUserData(account, "se.valtatix.android.otg.account.marker", "");
        accountManager.setUserData(account, "ExtensionEntityKey", loginKey.getKey());
        ValtatixApplication.setLoggedInKey(loginKey);

        // Automatic contact sync for this account is turned on or off to match showContact.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, showContact);

        // Clear cached images and chat messages
        FileUtils.deleteCachedImages(pContextWrapper);
        FileUtils.deleteCachedChatMessages(pContextWrapper);

        if(showContact){
            //call syncing app
            Bundle bundle = new Bundle();
            // Passes FORCE_FULL to the sync adapter, and the manual flag makes the request run
            // even when automatic sync is off.
            bundle.putString("FORCE_FULL", "FORCE_FULL");
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);

            // Stays 0 if the package lookup throws NameNotFoundException.
            int version = 0;
            try {
                version = pContextWrapper.getPackageManager().getPackageInfo(pContextWrapper.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e){

            }
            //Store version
            SharedPreferences.Editor editor = Utils.getSharedPreferencesEditor(pContextWrapper);
            // clear() removes every key in this preferences file before the version is written,
            // and commit saves synchronously on the calling thread.
            editor.clear();
            editor.putInt("tvx-app-version", version);
            editor.commit();
        }

        LOG.info("Finished create account in AuthenticationService");
    }
}
