/*
 * Keeps app-wide state in static fields: the API client for the server currently in use, and the
 * key of the logged-in extension. The server comes from the system property when it is set,
 * otherwise from the build's base server, so a run can point the app elsewhere without a rebuild.
 */
package se.valtatix.android.otg;

import android.app.Application;

import se.valtatix.api.APIClient;
import se.valtatix.api.internal.entity.ExtensionEntityKey;

public class ValtatixApplication extends Application
{
	/** System property naming another server than BuildConfig.BASE_SERVER, as for runs on this machine. */
	public static final String SERVER_PROPERTY = "valtatix.server";

	private static APIClient sAPIClient;
	/**
	 * Set by CacheLoaderActivity at startup, and null until then.
	 */
	private static ExtensionEntityKey sLoggedInKey;

	/**
	 * One client for the server in use. A new one is made only when the server setting changes.
	 */
	public static synchronized APIClient getAPIClient()
	{
		String server = System.getProperty(SERVER_PROPERTY, BuildConfig.BASE_SERVER);
		// Comparing the base URLs means that changing the property between calls brings a new
		// client, while the same string keeps the old one.
		if (sAPIClient == null || !sAPIClient.getBaseUrl().equals(server))
		{
			sAPIClient = new APIClient(server);
		}
		return sAPIClient;
	}

	public static void setLoggedInKey(ExtensionEntityKey loggedInKey)
	{
		sLoggedInKey = loggedInKey;
	}

	public static ExtensionEntityKey getLoggedInKey()
	{
		return sLoggedInKey;
	}
}
