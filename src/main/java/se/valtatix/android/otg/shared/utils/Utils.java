/*
 * Small helpers used across the app: access to the default shared preferences, the intent for the
 * startup screen, and a check of the device maker.
 */
package se.valtatix.android.otg.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import se.valtatix.android.otg.cache.CacheLoaderActivity;

public final class Utils
{
	private Utils()
	{
	}

	public static SharedPreferences getSharedPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor(Context context)
	{
		// Each call returns a new Editor, and its changes take effect only after apply or commit
		// on that editor.
		return getSharedPreferences(context).edit();
	}

	/** The screen that the app starts on, which loads the logged-in account. */
	public static Intent getStartupIntent(Context context)
	{
		return new Intent(context, CacheLoaderActivity.class);
	}

	public static boolean isSonySmartPhone()
	{
		// With the constant first, a null MANUFACTURER gives false. Case is ignored.
		return "Sony".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
