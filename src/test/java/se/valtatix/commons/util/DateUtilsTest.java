/*
 * JUnit checks of DateUtils: formatting and parsing dates, durations, month and weekday names,
 * relative date text, and day and month bounds. The date helper builds dates through Joda in the
 * default time zone, so the expected texts hold in any zone except where an offset is written out.
 */
package se.valtatix.commons.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Test;

import se.valtatix.commons.exceptions.MonthOutOfBoundsException;
import se.valtatix.commons.exceptions.WeekdayOutOfBoundsException;

public class DateUtilsTest
{
	private static Date date(int year, int month, int day, int hour, int minute, int second)
	{
		// Months here count from 1, as Joda does, while monthIntToString and monthIntToFullString
		// below take 0 for January.
		return new DateTime(year, month, day, hour, minute, second).toDate();
	}

	@Test
	public void datesAsTextAndBack()
	{
		Date date = date(2024, 3, 5, 10, 15, 30);
		assertEquals("2024-03-05 10:15:30", DateUtils.getPrettyDate(date));
		// A null date prints as all zeros unless a fallback text is given.
		assertEquals("0000-00-00 00:00:00", DateUtils.getPrettyDate(null));
		assertEquals("never", DateUtils.getPrettyDate(null, "never"));
		// The zone offset depends on where the test runs, so only its shape is matched.
		assertTrue(DateUtils.getISOFormattedDateString(date).matches("2024-03-05T10:15:30\\.000[+-]\\d{4}"));
		assertEquals("2024-03-05", DateUtils.getYearMonthDay(date));
		assertEquals("0000-00-00", DateUtils.getYearMonthDay(null, null));
		assertEquals("-", DateUtils.getYearMonthDay(null, "-"));

		assertEquals(date, DateUtils.parseDate("2024-03-05 10:15:30"));
		// Single-digit month and day and a missing seconds field are accepted, and a date alone
		// means midnight.
		assertEquals(date(2024, 3, 5, 10, 15, 0), DateUtils.parseDate("2024-3-5 10:15"));
		assertEquals(date(2024, 3, 5, 0, 0, 0), DateUtils.parseDate("2024-03-05"));
		// An explicit +0100 offset is honoured, so 10:15 there is 09:15 UTC; a Z suffix is not
		// recognised and gives null, as does free text.
		assertEquals(new DateTime(2024, 3, 5, 9, 15, org.joda.time.DateTimeZone.UTC).toDate(), DateUtils.parseDate("2024-03-05T10:15+0100"));
		assertNull(DateUtils.parseDate("2024-03-05T10:15:30Z"));
		assertEquals(date, DateUtils.parseDate(DateUtils.getISOFormattedDateString(date)));
		assertNull(DateUtils.parseDate("5 March 2024"));

		assertEquals(new DateTime(date), DateUtils.stringToDateTime("2024-03-05 10:15:30"));
		// Month 13 throws by default and with false; with true it rolls over, so 2024-13-05
		// becomes 2025-01-05.
		assertThrows(IllegalArgumentException.class, () -> DateUtils.stringToDateTime("2024-13-05 10:15:30"));
		assertThrows(IllegalArgumentException.class, () -> DateUtils.stringToDateTime("2024-13-05 10:15:30", false));
		assertEquals(date(2025, 1, 5, 10, 15, 30), DateUtils.stringToDateTime("2024-13-05 10:15:30", true).toDate());
	}

	@Test
	public void durations()
	{
		// 90061 seconds is 86400 + 3600 + 60 + 1, one of each unit in the singular. Zero units are
		// left out, a year counts as 365 days and a week as 7.
		assertEquals("1 day, 1 hour, 1 minute, 1 second", DateUtils.getDurationString(90061));
		assertEquals("2 years, 3 weeks, 2 seconds", DateUtils.getDurationString(2 * 365 * 86400 + 3 * 7 * 86400 + 2));
		assertEquals("0 seconds", DateUtils.getDurationString(0));
		// formatDuration does not split off days, so 90061 seconds reads 25:01:01; with a pattern,
		// 3723 gives zero-padded 01, 02 and 03.
		assertEquals("25:01:01", DateUtils.formatDuration(90061));
		assertEquals("01h02m03s", DateUtils.formatDuration(3723, "%sh%sm%ss"));
		assertEquals(3723, DateUtils.getSecondsFromTimeStamp("01:02:03"));
		// A timestamp must have hours, minutes and seconds; two fields throw.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> DateUtils.getSecondsFromTimeStamp("01:02"));
	}

	@Test
	public void monthAndWeekdayNames()
	{
		assertEquals("Jan", DateUtils.monthIntToString(0));
		assertEquals("December", DateUtils.monthIntToFullString(11));
		assertEquals("mars", DateUtils.monthIntToFullString(2, new Locale("sv")));
		assertEquals("Mar", DateUtils.dateToMonthString(date(2024, 3, 5, 0, 0, 0)));
		assertEquals("March", DateUtils.dateToFullMonthString(date(2024, 3, 5, 0, 0, 0)));
		// Weekdays count from 0 for Monday to 6 for Sunday.
		assertEquals("Monday", DateUtils.workDayIntToString(0));
		assertEquals("Sunday", DateUtils.workDayIntToString(6));
		assertEquals("Tuesday", DateUtils.toWorkDay(date(2024, 3, 5, 0, 0, 0)));
		assertEquals(Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"), DateUtils.getWeekdays());
		assertEquals(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"), DateUtils.getShortMonthNames());

		assertThrows(MonthOutOfBoundsException.class, () -> DateUtils.monthIntToString(12));
		assertThrows(MonthOutOfBoundsException.class, () -> DateUtils.monthIntToFullString(-1));
		assertThrows(WeekdayOutOfBoundsException.class, () -> DateUtils.workDayIntToString(7));
		assertThrows(WeekdayOutOfBoundsException.class, () -> DateUtils.workDayIntToString(-1));
	}

	@Test
	public void relativeDateAndTimeText()
	{
		// now is Wednesday 6 March 2024 at noon, and the rows below give offsets from it in
		// milliseconds.
		Date now = date(2024, 3, 6, 12, 0, 0);
		long minute = 60 * 1000;
		// Within a few minutes the text is relative and rounds down: 90 seconds reads one minute
		// and 330 seconds 5 minutes. Ten minutes back already shows Today with the clock time.
		String[][] expected = {
				{ "-30000", "less than a minute ago" }, { "-90000", "one minute ago" }, { "-330000", "5 minutes ago" },
				{ "30000", "in less than a minute" }, { "90000", "in one minute" }, { "330000", "in 5 minutes" },
				{ String.valueOf(-10 * minute), "Today 11:50" }, { String.valueOf(11 * 60 * minute + 59 * minute), "Today 23:59" } };
		for (String[] row : expected)
		{
			assertEquals(row[1], DateUtils.getTextualDateTime(new Date(now.getTime() + Long.parseLong(row[0])), now));
		}
		// Tomorrow and Yesterday come first. From 4 days back to 6 days ahead only the weekday is
		// shown, and further away, as 13 March or 20 February, the day and month are added.
		// Another year adds the year.
		assertEquals("Tomorrow 08:00", DateUtils.getTextualDateTime(date(2024, 3, 7, 8, 0, 0), now));
		assertEquals("Yesterday 00:00", DateUtils.getTextualDateTime(date(2024, 3, 5, 0, 0, 0), now));
		assertEquals("Saturday 10:00", DateUtils.getTextualDateTime(date(2024, 3, 9, 10, 0, 0), now));
		assertEquals("Saturday 10:00", DateUtils.getTextualDateTime(date(2024, 3, 2, 10, 0, 0), now));
		assertEquals("Tuesday 10:00", DateUtils.getTextualDateTime(date(2024, 3, 12, 10, 0, 0), now));
		assertEquals("Wednesday 13/3 10:00", DateUtils.getTextualDateTime(date(2024, 3, 13, 10, 0, 0), now));
		assertEquals("Tuesday 20/2 10:00", DateUtils.getTextualDateTime(date(2024, 2, 20, 10, 0, 0), now));
		assertEquals("Sunday 31/12 2023 10:00", DateUtils.getTextualDateTime(date(2023, 12, 31, 10, 0, 0), now));
		assertEquals("Wednesday 1/1 2025 10:00", DateUtils.getTextualDateTime(date(2025, 1, 1, 10, 0, 0), now));
		// With the Swedish locale the weekday comes out capitalised, while the Today label stays
		// as in English.
		assertEquals("Lördag 10:00", DateUtils.getTextualDateTime(date(2024, 3, 9, 10, 0, 0), now, new Locale("sv")));
		assertEquals("Today 00:00", DateUtils.getTextualDateTime(date(2024, 3, 6, 0, 0, 0), now, new Locale("sv")));
	}

	@Test
	public void calendarBounds()
	{
		DateTime start = new DateTime(2024, 1, 15, 18, 0);
		// The time of day is ignored: 15 January 18:00 to 15 February 09:00 counts as one month,
		// and to 14 February as none.
		assertEquals(1, DateUtils.monthsBetweenIgnoreTimeOfDay(start, new DateTime(2024, 2, 15, 9, 0)));
		assertEquals(0, DateUtils.monthsBetweenIgnoreTimeOfDay(start, new DateTime(2024, 2, 14, 23, 0)));

		DateTime date = new DateTime(2024, 2, 10, 13, 14, 15, 16);
		assertEquals(new DateTime(2024, 2, 10, 0, 0), DateUtils.getStartOfDay(date));
		assertTrue(DateUtils.isStartOfDay(DateUtils.getStartOfDay(date)));
		assertFalse(DateUtils.isStartOfDay(DateUtils.getStartOfDay(date).plusMillis(1)));
		assertEquals(new DateTime(2024, 2, 1, 0, 0), DateUtils.getStartOfMonth(date));
		// End of month is the last millisecond, on 29 February in leap year 2024 and on 28
		// February a year earlier.
		assertEquals(new DateTime(2024, 2, 29, 23, 59, 59, 999), DateUtils.getEndOfMonth(date));
		assertEquals(new DateTime(2023, 2, 28, 23, 59, 59, 999), DateUtils.getEndOfMonth(date.minusYears(1)));
		assertTrue(DateUtils.isSameMonth(date(2024, 2, 1, 0, 0, 0), date(2024, 2, 29, 23, 59, 59)));
		assertFalse(DateUtils.isSameMonth(date(2024, 2, 1, 0, 0, 0), date(2023, 2, 1, 0, 0, 0)));
	}
}
