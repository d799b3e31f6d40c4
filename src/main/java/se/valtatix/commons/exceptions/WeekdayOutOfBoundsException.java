/*
 * Unchecked exception that names the rejected value, so 9 gives "Weekday out of bounds: 9".
 */
package se.valtatix.commons.exceptions;

public class WeekdayOutOfBoundsException extends RuntimeException
{
	public WeekdayOutOfBoundsException(int value, Throwable cause)
	{
		super("Weekday out of bounds: " + value, cause);
	}
}
