/*
 * Breaks an int into a list of "digits/" name strings that spell the number out in words by scale.
 * Numbers below 100 are a single entry, and larger ones are split recursively by million, thousand
 * and hundred. It also adds a gcd over a list and a null-to-zero unboxing helper.
 */
package se.valtatix.commons.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils
{
	private static final String DIGITS_FOLDER = "digits/";

	public static List<String> getDigitsToSay(int number, boolean playZeroIfLessThanTen)
	{
		List<String> digitsList = new ArrayList<String>();
		appendNumber(number, playZeroIfLessThanTen, digitsList);
		return digitsList;
	}

	private static void appendNumber(int number, boolean playZeroIfLessThanTen, List<String> digitsToSay)
	{
		if (number < 100)
		{
			// The leading zero is added only at the top level, since the recursive calls pass
			// false. For example, 7 gives "digits/0", "digits/7"; negative values also take this
			// branch, so -5 gives "digits/-5".
			if (playZeroIfLessThanTen && number < 10)
			{
				digitsToSay.add(DIGITS_FOLDER + "0");
			}
			digitsToSay.add(DIGITS_FOLDER + number);
		}
		else if (number >= 1000000)
		{
			appendLargeNumber(number, "million", 1000000, digitsToSay);
		}
		else if (number >= 1000)
		{
			appendLargeNumber(number, "thousand", 1000, digitsToSay);
		}
		else if (number >= 100)
		{
			appendLargeNumber(number, "hundred", 100, digitsToSay);
		}
	}

	private static void appendLargeNumber(int number, String scaleName, int scale, List<String> digitsToSay)
	{
		// For example, 2345 gives count 2 and remainder 345, producing "digits/2",
		// "digits/thousand", then "digits/3", "digits/hundred", "digits/45".
		int remainder = number % scale;
		int count = (number - remainder) / scale;
		if (count == 1)
		{
			// A count of exactly one uses a combined entry, so 1100 gives "digits/one-thousand",
			// "digits/one-hundred".
			digitsToSay.add(DIGITS_FOLDER + "one-" + scaleName);
		}
		else
		{
			appendNumber(count, false, digitsToSay);
			digitsToSay.add(DIGITS_FOLDER + scaleName);
		}
		if (remainder > 0)
		{
			appendNumber(remainder, false, digitsToSay);
		}
	}
	
	public static int gcd(List<Integer> numbers)
	{
		if (numbers.isEmpty())
		{
			// An empty list has no defined gcd, so it is rejected.
			throw new IllegalArgumentException("no numbers provided");
		}
		BigInteger g = BigInteger.valueOf(numbers.get(0));
		for (int i = 1; i < numbers.size(); i++)
		{
			// Using BigInteger yields a non-negative result for two or more inputs; a
			// single-element list returns that element unchanged.
			g = g.gcd(BigInteger.valueOf(numbers.get(i)));
		}
		return g.intValue();
	}
	
	public static double safecastDouble(Double number)
	{
		return number == null ? 0.0 : number.doubleValue();
	} 
}
