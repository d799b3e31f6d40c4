/*
 * Unchecked exception that names the rejected value, so 13 gives "Month out of bounds: 13".
 */
package se.valtatix.commons.exceptions;

public class MonthOutOfBoundsException extends RuntimeException
{
	public MonthOutOfBoundsException(int value, Throwable cause)
	{
		super("Month out of bounds: " + value, cause);
	}
}
