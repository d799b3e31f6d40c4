/*
 * Example-based JUnit checks of NumberUtils, WeightedRoundRobin, Pair, HasApplicationContext and
 * StringUtils, each pinning exact outputs, edge values and the exceptions thrown on bad input.
 */
package se.valtatix.commons.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CommonsUtilTest
{
	@Test
	public void numberUtils()
	{
		// 2345 is said as 2, thousand, 3, hundred, 45. 1001005 and 100 use the one-million,
		// one-thousand and one-hundred prompts. With true, a single digit such as 7 gets a leading
		// digits/0 while 42 does not.
		assertEquals(Arrays.asList("digits/2", "digits/thousand", "digits/3", "digits/hundred", "digits/45"), NumberUtils.getDigitsToSay(2345, false));
		assertEquals(Arrays.asList("digits/0", "digits/7"), NumberUtils.getDigitsToSay(7, true));
		assertEquals(Arrays.asList("digits/42"), NumberUtils.getDigitsToSay(42, true));
		assertEquals(Arrays.asList("digits/one-million", "digits/one-thousand", "digits/5"), NumberUtils.getDigitsToSay(1001005, false));
		assertEquals(Arrays.asList("digits/one-hundred"), NumberUtils.getDigitsToSay(100, false));

		assertEquals(6, NumberUtils.gcd(Arrays.asList(12, 18, 30)));
		// The gcd of zeros is 0, and an empty list throws instead of answering a value.
		assertEquals(0, NumberUtils.gcd(Arrays.asList(0, 0)));
		assertThrows(IllegalArgumentException.class, () -> NumberUtils.gcd(Collections.emptyList()));
		assertEquals(0.0, NumberUtils.safecastDouble(null), 0);
		assertEquals(2.5, NumberUtils.safecastDouble(2.5), 0);
	}

	private static WeightedRoundRobin.Weighted weight(int weight)
	{
		// Weighted has one method, so a lambda returning a fixed weight implements it.
		return () -> weight;
	}

	@Test
	public void weightedRoundRobinPicksByWeight()
	{
		WeightedRoundRobin.Weighted a = weight(4), b = weight(2), none = weight(0);
		WeightedRoundRobin robin = new WeightedRoundRobin();
		List<WeightedRoundRobin.Weighted> picks = new ArrayList<>();
		for (int i = 0; i < 6; i++)
		{
			picks.add(robin.get(Arrays.asList(a, b, none)));
		}
		// Weights 4 and 2 over six picks give four a and two b, interleaved as a, a, b; the zero
		// weight is never picked.
		assertEquals(Arrays.asList(a, a, b, a, a, b), picks);
		assertSame(a, robin.get(Arrays.asList(a)));
		// All-zero weights, an empty list and null answer null, on a used instance and a fresh one
		// alike.
		assertNull(robin.get(Arrays.asList(none, none)));
		assertNull(new WeightedRoundRobin().get(Arrays.asList(none, none)));
		assertNull(robin.get(Collections.emptyList()));
		assertNull(robin.get(null));
	}

	@Test
	public void pairEqualsHashesAndOrdersByAThenB()
	{
		Pair<String, Integer> a1 = new Pair<>("a", 1);
		assertEquals(a1, new Pair<>("a", 1));
		assertEquals(a1.hashCode(), new Pair<>("a", 1).hashCode());
		assertNotEquals(a1, new Pair<>("a", 2));
		assertNotEquals(a1, null);
		// Equality copes with null parts on either side.
		assertEquals(new Pair<>("a", null), new Pair<>("a", null));
		assertNotEquals(new Pair<String, Integer>(null, 1), a1);
		List<Pair<String, Integer>> pairs = new ArrayList<>(Arrays.asList(new Pair<>("b", 0), new Pair<>("a", 2), a1));
		Collections.sort(pairs);
		// Sorting compares the first part, then the second: (a,1) before (a,2) before (b,0).
		assertEquals(Arrays.asList(a1, new Pair<>("a", 2), new Pair<>("b", 0)), pairs);
	}

	@Test
	public void applicationContextRegistersAndGetsBeans()
	{
		Map<String, Object> attributes = new HashMap<>();
		// The context keeps its attributes in a plain map; getBean answers null until a bean of
		// that class is registered.
		HasApplicationContext context = new HasApplicationContext()
		{
			@Override
			public Object getApplicationAttribute(String key)
			{
				return attributes.get(key);
			}

			@Override
			public void setApplicationAttribute(String key, Object value)
			{
				attributes.put(key, value);
			}
		};
		assertNull(context.getBean(StringBuilder.class));
		StringBuilder bean = new StringBuilder();
		context.registerBean(StringBuilder.class, bean);
		assertSame(bean, context.getBean(StringBuilder.class));
		// HasApplicationContext.NULL drops registrations, so getBean on it stays null.
		HasApplicationContext.NULL.registerBean(StringBuilder.class, bean);
		assertNull(HasApplicationContext.NULL.getBean(StringBuilder.class));
	}

	@Test
	public void stringUtils()
	{
		assertTrue(StringUtils.randomAlpha(40).matches("[A-Za-z]{40}"));
		assertTrue(StringUtils.randomNumeric(40).matches("[0-9]{40}"));
		// The lookaheads require at least one digit, one lower-case and one upper-case letter
		// among the 200 characters.
		assertTrue(StringUtils.randomAlphanumeric(200).matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[0-9A-Za-z]{200}"));
		// A zero length, or asking for neither letters nor digits, throws.
		assertThrows(IllegalArgumentException.class, () -> StringUtils.random(0, true, true));
		assertThrows(IllegalArgumentException.class, () -> StringUtils.random(5, false, false));

		// With a limit of 5, 'aa bb cc' splits into 'aa ' and 'bb cc'. A word longer than the
		// limit, such as abcdefgh, stays whole with its space, and empty input gives one empty
		// piece.
		assertEquals(Arrays.asList("aa ", "bb cc"), toList(StringUtils.splitByLength("aa bb cc", 5)));
		assertEquals(Arrays.asList("abcdefgh ", "ij"), toList(StringUtils.splitByLength("abcdefgh ij", 5)));
		assertEquals(Arrays.asList(""), toList(StringUtils.splitByLength("", 5)));

		// The expected text contains '-', which only the URL-safe Base64 alphabet uses, and keeps
		// the '=' padding.
		assertEquals("qZk-NkcGgWq6PiVxeFDCbJzQ2J0=", StringUtils.sha1Base64("abc"));
	}

	private static List<String> toList(Iterable<String> lines)
	{
		List<String> list = new ArrayList<>();
		lines.forEach(list::add);
		return list;
	}
}
