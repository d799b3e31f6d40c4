/*
 * Logs each login outcome at info level. For example, account "x" with success false logs "Login
 * of x failed".
 */
package se.valtatix.android.otg.shared.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StatisticsHelper
{
	private static final Logger LOG = LoggerFactory.getLogger(StatisticsHelper.class);

	private StatisticsHelper()
	{
	}

	public static void logLogin(String accountName, boolean success)
	{
		LOG.info("Login of " + accountName + (success ? " succeeded" : " failed"));
	}
}
