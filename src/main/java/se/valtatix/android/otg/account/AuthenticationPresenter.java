/*
 * Runs logins against the service for the screen that created it. initClient must be called before
 * loginRequested, which reads the client and device details it stores. Each request runs the
 * network call on a new thread and posts the outcome back through a main-looper handler. All View
 * callbacks therefore arrive on the main thread.
 */
package se.valtatix.android.otg.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.api.APIClient;

/**
 * Sends the login off the main thread. Back on the main thread, a success creates the account
 * before the view hears of it.
 */
public final class AuthenticationPresenter implements AuthenticationContract.Presenter
{
	private static final Logger LOG = LoggerFactory.getLogger(AuthenticationPresenter.class);

	private final AuthenticationContract.View mView;
	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private APIClient mClient;
	private String mDeviceId;
	private String mDeviceName;
	private long mLastInteraction;

	/**
	 * The view must be both a Context and a View. Only its application context is kept, for
	 * creating the account.
	 */
	public <V extends Context & AuthenticationContract.View> AuthenticationPresenter(V view)
	{
		mView = view;
		mContext = view.getApplicationContext();
	}

	@Override
	public void initClient(APIClient client, String deviceId, String deviceName)
	{
		mClient = client;
		mDeviceId = deviceId;
		mDeviceName = deviceName;
	}

	@Override
	public void loginRequested(final String username, final String password)
	{
		// Each request starts its own thread, and nothing here stops two requests from running at
		// once.
		new Thread(() -> {
			try
			{
				APIClient.LoginResult result = mClient.login(username, password, mDeviceId, mDeviceName);
				mMainHandler.post(() -> {
					// The account is created on the main thread before loginSuccess runs, so the
					// view only hears of success once the account exists.
					AuthenticationService.createAccount(mContext, username, password, result.showContacts, result.key);
					mView.loginSuccess(username, result.authToken);
				});
			}
			catch (APIClient.APIException e)
			{
				LOG.info("Login failed: " + e.getMessage());
				// The message is null when the service could not be reached or sent no error text.
				mMainHandler.post(() -> mView.loginFailed(e.getMessage()));
			}
		}).start();
	}

	@Override
	public void userInteracted(long timeMillis)
	{
		mLastInteraction = timeMillis;
	}
}
