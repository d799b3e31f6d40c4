/*
 * Stores the current time in milliseconds under one fixed key in the default shared preferences.
 * apply changes the value in memory at once and writes it to disk in the background.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;

public final class SubscriberErrorHandler
{
	private static final String LAST_OK_REQUEST = "tvx-last-ok-request";

	private SubscriberErrorHandler()
	{
	}

	/** Records the time of the last request that the service answered well. */
	public static void okRequest(Context context)
	{
		Utils.getSharedPreferencesEditor(context).putLong(LAST_OK_REQUEST, System.currentTimeMillis()).apply();
	}
}
