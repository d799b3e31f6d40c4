/*
 * Supplies static date helpers on top of the commons-lang DateUtils base: formatting to fixed
 * patterns, parsing strings by trying a list of formats, duration text, localized month and
 * weekday names, and relative "time ago" text. Month and weekday names come from adding an offset
 * to a fixed Monday in January and formatting the result with the requested locale; the overloads
 * without a locale use Translator.DEFAULT_LOCALE. parseDate walks the DATE_FORMAT enum in
 * declaration order, and relative text combines millisecond bands with a calendar-day
 * classification in getTextualDay. Conversions go through Joda DateTime or SimpleDateFormat in the
 * JVM default time zone.
 */
package se.valtatix.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.chrono.LenientChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.commons.exceptions.MonthOutOfBoundsException;
import se.valtatix.commons.exceptions.WeekdayOutOfBoundsException;
import se.valtatix.commons.translation.Translatable;
import se.valtatix.commons.translation.TranslatableContainer;
import se.valtatix.commons.translation.Translator;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils
{

	/**
	 * Used as the zero point for name lookups: plusMonths(n) lands in month n+1 and plusDays(n)
	 * lands on weekday n, counting Monday as 0.
	 */
	private static final DateTime A_MONDAY_IN_JANUARY = new DateTime(2001, 1, 1, 0, 0, 0, 0); //2001-01-01 is a Monday!

	private static final Logger LOG = LoggerFactory.getLogger(DateUtils.class);
	/**
	 * Shared by getPrettyDate, both stringToDateTime overloads and the DATE_TIME_SECONDS parse
	 * format.
	 */
	private static final String STANDARD_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String ISO_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	/**
	 * Joda formatters are immutable, so this single instance can be shared across threads.
	 */
	private static final DateTimeFormatter DF_STANDARD_DATE = DateTimeFormat.forPattern(STANDARD_DATE_PATTERN);
	private static final String ONLY_YEAR_PATTERN = "YYYY";
	private static final String DAY_OF_WEEK_WITH_DATE_PATTERN = "EEEE d/M";
	private static final String DAY_OF_WEEK_PATTERN = "EEEE";
	private static final String YEAR_MONTH_DAY_PATTERN = "yyyy-MM-dd";

	public static String getPrettyDate(Date date)
	{
		return getPrettyDate(date, null);
	}

	public static String getPrettyDate(Date date, String nullDefaultValue)
	{
		if (date == null)
		{
			// A null date yields the caller's default, or a zero placeholder when that default is
			// also null.
			return nullDefaultValue == null ? "0000-00-00 00:00:00" : nullDefaultValue;
		}
		DateTime dateTime = new DateTime(date.getTime());
		return dateTime.toString(STANDARD_DATE_PATTERN);
	}
	
	public static String getISOFormattedDateString(Date date)
	{
		// A new SimpleDateFormat is built on each call because instances of that class are not
		// thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_DATE_PATTERN);
		return dateFormat.format(date);
	}

	public static Date parseDate(String dateString)
	{
		// Order matters: the ISO8601 regex also matches strings that carry seconds, so
		// ISO8601_SECONDS has to be tried first. For example, "2020-05-01" only passes the DATE
		// regex and parses with yyyy-MM-dd.
		for (DATE_FORMAT dateFormat : DATE_FORMAT.values())
		{
			if (dateFormat.matches(dateString))
			{
				try
				{
					return dateFormat.parseDate(dateString);
				}
				catch (ParseException e)
				{
					// try next
				}
			}
		}
		LOG.warn(String.format("Could not parse the date '%s'", dateString));
		// Callers get null, not an exception, when no format both matches and parses.
		return null;
	}
	
	public static String getYearMonthDay(Date date)
	{
		if (date == null)
		{
			return "0000-00-00";
		}
		DateTime dateTime = new DateTime(date.getTime());
		return dateTime.toString(YEAR_MONTH_DAY_PATTERN);
	}
	
	public static String getYearMonthDay(Date date, String nullDefaultValue)
	{
		// The substitute is used only when the date is null and a default was given; a null
		// default falls back to the zero placeholder.
		if (date == null && nullDefaultValue != null)
		{
			return nullDefaultValue;
		}
		return getYearMonthDay(date);
	}

	public static int getSecondsFromTimeStamp(String timeStamp) throws NumberFormatException
	{
		String[] parts = timeStamp.split(":");
		// Expects at least three colon-separated integer parts, for example "01:02:03" gives 3600
		// + 120 + 3 = 3723. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric
		// parts throw NumberFormatException.
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
	}

	/**
	 * Greedy breakdown from the largest unit down, with a year fixed at 365 days. For example,
	 * 90061 becomes "1 day, 1 hour, 1 minute, 1 second", and units that come out as zero are left
	 * out.
	 */
	public static String getDurationString(long seconds)
	{
		String str = "";
		if (seconds < 1)
			return "0 seconds";

		int year = 60 * 60 * 24 * 365;
		if (seconds >= year)
		{
			long y = seconds / year;
			seconds -= y * year;
			if (y > 0)
				str += y + " year" + (y > 1 ? "s" : "") + ", ";
		}

		int week = 60 * 60 * 24 * 7;
		if (seconds >= week)
		{
			long w = seconds / week;
			seconds -= w * week;
			if (w > 0)
				str += w + " week" + (w > 1 ? "s" : "") + ", ";
		}

		int day = 60 * 60 * 24;
		if (seconds >= day)
		{
			long d = seconds / day;
			seconds -= d * day;
			if (d > 0)
				str += d + " day" + (d > 1 ? "s" : "") + ", ";
		}

		int hour = 60 * 60;
		if (seconds >= hour)
		{
			long h = seconds / hour;
			seconds -= h * hour;
			if (h > 0)
				str += h + " hour" + (h > 1 ? "s" : "") + ", ";
		}

		int minute = 60;
		if (seconds >= minute)
		{
			long m = seconds / minute;
			seconds -= m * minute;
			if (m > 0)
				str += m + " minute" + (m > 1 ? "s" : "") + ", ";
		}

		if (seconds > 0)
			str += seconds + " second" + (seconds > 1 ? "s" : "") + ", ";

		// Cuts the trailing ", " left by the last unit; for seconds of 1 or more at least one unit
		// has been appended, so the string is long enough.
		return str.substring(0, str.length() - 2);
	}

	public static String formatDuration(long seconds)
	{
		// Hours do not wrap at 24. For example, 3725 gives h=1, m=2, s=5, so the result is
		// "01:02:05", and 360000 gives "100:00:00".
		long h = seconds / 3600;
		long m = (seconds - (h * 3600)) / 60;
		long s = (seconds - (h * 3600) - (m * 60));

		return StringUtils.leftPad(Long.toString(h), 2, "0") + ":" + StringUtils.leftPad(Long.toString(m), 2, "0") + ":" + StringUtils.leftPad(Long.toString(s), 2, "0");
	}
	
	public static String formatDuration(long seconds, String formatString)
	{
		long h = seconds / 3600;
		long m = (seconds - (h * 3600)) / 60;
		long s = (seconds - (h * 3600) - (m * 60));

		// formatString gets the padded hours, minutes and seconds as three string arguments in
		// that order, for example "%s:%s:%s".
		return String.format(formatString, StringUtils.leftPad(Long.toString(h), 2, "0"), StringUtils.leftPad(Long.toString(m), 2, "0"), StringUtils.leftPad(Long.toString(s), 2, "0"));
	}

	public static DateTime stringToDateTime(String dateString)
	{
		// Strict parse against yyyy-MM-dd HH:mm:ss; input that does not fit makes Joda throw
		// IllegalArgumentException.
		return DF_STANDARD_DATE.parseDateTime(dateString);
	}
	
	public static DateTime stringToDateTime(String dateString, boolean isLenientDueToForeignDateFormats)
	{
		DateTimeFormatter formatter = DateTimeFormat.forPattern(STANDARD_DATE_PATTERN);
		if(isLenientDueToForeignDateFormats)
		{			
			// A lenient chronology rolls out-of-range field values over into the next unit instead
			// of rejecting them, for example month 13 becomes January of the following year.
			formatter = formatter.withChronology(LenientChronology.getInstance(new DateTime().getChronology()));
		}
		return formatter.parseDateTime(dateString);
	}

	public static String monthIntToString(int monthOfYear)
	{
		return monthIntToString(monthOfYear, Translator.DEFAULT_LOCALE);
	}
	
	public static String monthIntToString(int monthOfYear, Locale locale)
	{
		
		// Month index is zero-based, 0 to 11; anything else throws MonthOutOfBoundsException.
		if(monthOfYear > 11 || monthOfYear <0 )
		{
			throw new MonthOutOfBoundsException(monthOfYear, new RuntimeException());
		}
		// For example, index 1 gives February 2001, formatted with "MMM" as the locale's short
		// month name.
		return A_MONDAY_IN_JANUARY.plusMonths(monthOfYear).toString(DateTimeFormat.forPattern("MMM").withLocale(locale));
	}
	
	public static String monthIntToFullString(int monthOfYear)
	{
		return monthIntToFullString(monthOfYear,Translator.DEFAULT_LOCALE);
	}
	
	public static String monthIntToFullString(int monthOfYear, Locale locale)
	{
		if(monthOfYear > 11 || monthOfYear <0 )
		{
			throw new MonthOutOfBoundsException(monthOfYear, new RuntimeException());
		}
		return A_MONDAY_IN_JANUARY.plusMonths(monthOfYear).toString(DateTimeFormat.forPattern("MMMM").withLocale(locale));
	}
	
	public static String dateToMonthString(Date date)
	{
		return dateToMonthString(date, Translator.DEFAULT_LOCALE);
	}
	
	public static String dateToMonthString(Date date, Locale locale)
	{
		// Joda months run 1 to 12, so 1 is subtracted to fit the zero-based index expected by
		// monthIntToString.
		return monthIntToString(new DateTime(date).getMonthOfYear()-1, locale);
	}
	
	public static String dateToFullMonthString(Date date)
	{
		return dateToFullMonthString(date, Translator.DEFAULT_LOCALE);
	}
	
	public static String dateToFullMonthString(Date date, Locale locale)
	{
		return monthIntToFullString(new DateTime(date).getMonthOfYear()-1, locale);
	}

	public static String workDayIntToString(int dayOfWeek)
	{
		return workDayIntToString(dayOfWeek, Translator.DEFAULT_LOCALE);
	}

	public static String workDayIntToString(int dayOfWeek, Locale locale)
	{
		// Valid input is 0 (Monday) to 6 (Sunday), as the offset is added to a Monday.
		if (dayOfWeek > 6 || dayOfWeek < 0)
		{
			throw new WeekdayOutOfBoundsException(dayOfWeek, new RuntimeException());
		}
		return A_MONDAY_IN_JANUARY.plusDays(dayOfWeek).toString(DateTimeFormat.forPattern(DAY_OF_WEEK_PATTERN).withLocale(locale));
	}

	public static String toWorkDay(Date date)
	{
		return toWorkDay(date, Translator.DEFAULT_LOCALE);
	}
	
	public static String toWorkDay(Date date, Locale locale)
	{
		// Formats the weekday of any date, weekends included, in the default time zone.
		return new DateTime(date).toString(DateTimeFormat.forPattern(DAY_OF_WEEK_PATTERN).withLocale(locale));
	}
	
	public static List<String> getWeekdays()
	{
		return getWeekdays(Translator.DEFAULT_LOCALE);
	}
	
	public static List<String> getWeekdays(Locale locale)
	{
		List<String> weekdays = new ArrayList<String>();
		for (int i = 0; i < 7; i++)
		{
			// Fills the list in Monday-to-Sunday order.
			weekdays.add(A_MONDAY_IN_JANUARY.plusDays(i).toString(DateTimeFormat.forPattern(DAY_OF_WEEK_PATTERN).withLocale(locale)));
		}
		return weekdays;
	}
	
	public static List<String> getShortMonthNames()
	{
		return getShortMonthNames(Translator.DEFAULT_LOCALE);
	}

	public static List<String> getShortMonthNames(Locale locale)
	{
		List<String> ret = new ArrayList<String>(12);
		for (int i = 0; i < 12; i++)
		{
			ret.add(monthIntToString(i,locale));
		}
		return ret;
	}

	
	public static String getTextualDateTime(Date date, Date now, Locale locale)
	{
		// A positive difference means the date is in the past. Past bands are under 1 min, under 2
		// min, and under 10 min with whole minutes rounded down: 330000 ms gives "5". Future bands
		// mirror these, and exactly -60000 ms falls into the one-minute band.
		long diffInMs = now.getTime() - date.getTime();
		if (diffInMs >= 0 && diffInMs < 1000 * 60)
		{
			return TextualDateString.LESS_THAN_ONE_MINUTE_AGO.tr(locale);
		}

		else if (diffInMs >= 0 && diffInMs < 1000 * 60 * 2)
		{
			return TextualDateString.ONE_MINUTE_AGO.tr(locale);
		}

		else if (diffInMs >= 0 && diffInMs < 1000 * 60 * 10)
		{
			return TextualDateString.X_MINUTE_AGO.tr(locale, diffInMs / (1000 * 60));
		}

		else if (diffInMs < 0 && diffInMs > -(1000 * 60))
		{
			return TextualDateString.IN_LESS_THAN_ONE_MINUTE.tr(locale);
		}

		else if (diffInMs < 0 && diffInMs > -(1000 * 60 * 2))
		{
			return TextualDateString.IN_ONE_MINUTE.tr(locale);
		}

		else if (diffInMs < 0 && diffInMs > -(1000 * 60 * 10))
		{
			return TextualDateString.IN_X_MINUTES.tr(locale, -diffInMs / (1000 * 60));
		}

		else
		{
			// Beyond ten minutes either way, the text is a day description followed by HH:mm in
			// the default time zone.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String dateText = getTextualDay(new DateTime(date), new DateTime(now), locale);
			String timeText = timeFormat.format(date);
			return dateText + " " + timeText;
		}
	}

	private static String getTextualDay(DateTime date, DateTime now, Locale locale)
	{
		// Marks the last second of now's day, keeping now's milliseconds, and serves as the
		// boundary for all day comparisons below.
		DateTime someMomentToday = now.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);

		String textual;
		// Matching year, month and day counts as today, whatever the time.
		if (date.year().equals(someMomentToday.year()) && date.monthOfYear().equals(someMomentToday.monthOfYear()) && date.dayOfMonth().equals(someMomentToday.dayOfMonth()))
		{	
			// today
			textual = TextualDateString.TODAY.tr(locale);
		}
		else if (date.isAfter(someMomentToday))
		{
			// future dates
			if (date.isBefore(someMomentToday.plusDays(1)))
			{
				// tomorrow
				textual = TextualDateString.TOMORROW.tr(locale);
			}
			else if (date.isBefore(someMomentToday.plusDays(6)))
			{
				// within a week
				textual = date.toString(DateTimeFormat.forPattern(DAY_OF_WEEK_PATTERN).withLocale(locale));
			}
			else
			{
				textual = date.toString(DateTimeFormat.forPattern(DAY_OF_WEEK_WITH_DATE_PATTERN).withLocale(locale));
			}

			// The year is appended only to dates past tomorrow that fall in a different year from
			// now.
			if (!date.isBefore(someMomentToday.plusDays(1)) && !date.year().equals(someMomentToday.year()))
			{
				textual += (" " + date.toString(DateTimeFormat.forPattern(ONLY_YEAR_PATTERN).withLocale(locale)));
			}

		}
		else
		{
			// historical dates
			if (date.isAfter(someMomentToday.minusDays(2)))
			{
				// yesterday
				textual = TextualDateString.YESTERDAY.tr(locale);
			}
			else if (date.isAfter(someMomentToday.minusDays(7)))
			{
				// a week ago, within a week
				textual = date.toString(DateTimeFormat.forPattern(DAY_OF_WEEK_PATTERN).withLocale(locale));
			}
			else
			{
				textual = date.toString(DateTimeFormat.forPattern(DAY_OF_WEEK_WITH_DATE_PATTERN).withLocale(locale));
			}

			// The year is appended only to dates before yesterday that fall in a different year
			// from now.
			if (!date.isAfter(someMomentToday.minusDays(2)) && !date.year().equals(someMomentToday.year()))
			{
				textual += (" " + date.toString(DateTimeFormat.forPattern(ONLY_YEAR_PATTERN).withLocale(locale)));
			}
		}
		// Capitalizes only the first character, for example "yesterday" becomes "Yesterday"; the
		// rest of the text stays as it is.
		return textual.substring(0, 1).toUpperCase() + textual.substring(1);
	}

	public static String getTextualDateTime(Date date, Date now)
	{
		return getTextualDateTime(date, now, Translator.DEFAULT_LOCALE);
	}
	
	public static String getTextualDateTime(Date date)
	{
		return getTextualDateTime(date, new Date());
	}
	
	public static String getTextualDateTime(Date date, Locale locale)
	{
		return getTextualDateTime(date, new Date(), locale);
	}
	
	

	/**
	 * Get number of months between two dates, ignoring the time of day
	 */
	public static int monthsBetweenIgnoreTimeOfDay(DateTime start, DateTime end)
	{
		// Both ends are set to almost midnight, with the end 1 ms later in its day than the start.
		// For example, Jan 15 18:00 to Feb 15 09:00 counts 1 month, while the raw times would
		// count 0.
		DateTime startOfMonth = start.withMillisOfDay(1);
		DateTime endOfMonth = end.withMillisOfDay(2);

		Months monthsBetween = Months.monthsBetween(startOfMonth, endOfMonth);
		return monthsBetween.getMonths();
	}
	
	public static DateTime getStartOfDay(DateTime date)
	{
		return date.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
	}
	
	public static boolean isStartOfDay(DateTime date)
	{
		// True only at the exact first millisecond of the day in the date's own zone.
		return date.getMillisOfDay() == 0;
	}
	
	public static DateTime getStartOfMonth(DateTime date)
	{
		return date.withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
	}
	
	public static DateTime getEndOfMonth(DateTime date)
	{
		// getMaximumValue gives the month's length, for example 29 for February 2020, so the
		// result is the month's last millisecond.
		return date.withDayOfMonth(date.dayOfMonth().getMaximumValue()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999);
	}
	
	public static boolean isSameMonth(Date firstDate, Date secondDate)
	{
		// Year-month strings are compared in the default time zone, so the same year and month in
		// any year-month pair counts as equal.
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
		return monthFormat.format(firstDate).equals(monthFormat.format(secondDate));
	}

	/**
	 * Holds the keys for relative-time text, each created through a Translator built on
	 * "MessageBundle"; the X-minute entries also receive the minute count when translated.
	 */
	static class TextualDateString extends TranslatableContainer
	{
		private static final Translator TRANSLATOR = new Translator("MessageBundle");
		
		public static final Translatable YESTERDAY = TRANSLATOR.createTranslatable("yesterday");
		public static final Translatable TOMORROW = TRANSLATOR.createTranslatable("tomorrow");
		public static final Translatable TODAY = TRANSLATOR.createTranslatable("today");
		
		public static final Translatable IN_LESS_THAN_ONE_MINUTE = TRANSLATOR.createTranslatable("in_less_than_one_minute");
		public static final Translatable IN_ONE_MINUTE = TRANSLATOR.createTranslatable("in_one_minute");
		public static final Translatable IN_X_MINUTES = TRANSLATOR.createTranslatable("in_x_minutes");
		
		public static final Translatable LESS_THAN_ONE_MINUTE_AGO = TRANSLATOR.createTranslatable("less_than_one_minute_ago");
		public static final Translatable ONE_MINUTE_AGO = TRANSLATOR.createTranslatable("one_minute_ago");
		public static final Translatable X_MINUTE_AGO = TRANSLATOR.createTranslatable("x_minutes_ago");
	}


	/**
	 * Each constant pairs a regex that the whole string must match with a SimpleDateFormat
	 * pattern; parseDate tries them in the order they are declared here.
	 */
	protected enum DATE_FORMAT
	{
		/**
		 * The regex allows a single fractional-second digit; parse(String) does not have to
		 * consume the whole text, so that trailing fraction is left unparsed.
		 */
		DATE_TIME_SECONDS("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d)?$", STANDARD_DATE_PATTERN),
		ISO8601_SECONDS("^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:.*", ISO_DATE_PATTERN),
		ISO8601("^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}.*", "yyyy-MM-dd'T'HH:mmZ"),
		DATE_TIME("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$", "yyyy-MM-dd HH:mm"),
		DATE("^\\d{4}-\\d{1,2}-\\d{1,2}$", YEAR_MONTH_DAY_PATTERN);

		private Pattern pattern;
		private String format;

		private DATE_FORMAT(String regexp, String format)
		{
			this.pattern = Pattern.compile(regexp);
			this.format = format;
		}

		public boolean matches(String text)
		{
			return pattern.matcher(text).matches();
		}

		public Date parseDate(String text) throws ParseException
		{
			// A new formatter is built for each parse, since SimpleDateFormat instances must not
			// be shared between threads.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			return dateFormat.parse(text);
		}
	}
}
