/*
 * Pairs the login screen with its presenter. The view passes the user's input to the Presenter,
 * and the Presenter calls back on the View with the outcome of the login.
 */
package se.valtatix.android.otg.account;

import se.valtatix.api.APIClient;

public interface AuthenticationContract
{
	interface View
	{
		/** errorMessage is the service's message, or null where there is none. */
		void loginFailed(String errorMessage);

		/**
		 * authToken is the token the service returned for this login.
		 */
		void loginSuccess(String accountName, String authToken);
	}

	interface Presenter
	{
		/** The device id and name go with each login. */
		void initClient(APIClient client, String deviceId, String deviceName);

		void loginRequested(String username, String password);

		void userInteracted(long timeMillis);
	}
}
