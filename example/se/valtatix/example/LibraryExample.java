/*
 * Sends every command-line argument through every helper, for phone numbers, callability, dates
 * and durations, and prints each answer indented under the argument. One value therefore shows how
 * each helper treats it, whatever kind of value it is.
 */
package se.valtatix.example;

import java.util.Date;

import se.valtatix.commons.util.DateUtils;
import se.valtatix.commons.util.PhoneNumberUtils;
import se.valtatix.commons.util.StringUtils;
import se.valtatix.commons.util.ValidationUtils;

/**
 * Runs a few of the library's calls on each argument given and prints the results:
 *
 * mvn -q test-compile exec:exec@run -Dargs="0701234567 +4520123456 2026-12-24 90061"
 */
public class LibraryExample
{
	public static void main(String[] args)
	{
		for (String arg : args)
		{
			System.out.println(arg);
			System.out.println("  E.164 in Sweden: " + PhoneNumberUtils.convertToE164(arg, "SE"));
			System.out.println("  Swedish mobile: " + PhoneNumberUtils.isValidMobileNumber(arg, "SE"));
			System.out.println("  callable: " + ValidationUtils.validHumanCallableAnumber(arg));
			// The date lines are printed only when parseDate returns a non-null Date.
			Date date = DateUtils.parseDate(arg);
			if (date != null)
			{
				System.out.println("  date: " + DateUtils.getTextualDateTime(date) + ", " + DateUtils.dateToFullMonthString(date));
			}
			// Only arguments that StringUtils.isNumeric accepts are parsed as a count of seconds,
			// for both duration formats.
			if (StringUtils.isNumeric(arg))
			{
				System.out.println("  as seconds: " + DateUtils.getDurationString(Long.parseLong(arg)) + " (" + DateUtils.formatDuration(Long.parseLong(arg)) + ")");
			}
		}
	}
}
