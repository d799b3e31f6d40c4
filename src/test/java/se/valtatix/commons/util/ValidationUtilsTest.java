/*
 * Pins down by example which strings the static checks of ValidationUtils accept: phone numbers
 * per country, e-mail, organisation numbers with check digits, network addresses, URLs and speed
 * dials. Several calls share one assertion through && or ||, so a failure names only the group.
 * The methods share no state and run in any order.
 */
package se.valtatix.commons.util;

import static org.junit.Assert.*;
import static se.valtatix.commons.util.ValidationUtils.*;

import org.junit.Test;

public class ValidationUtilsTest
{
	@Test
	public void aNumbersPerCountryAndEmail()
	{
		assertTrue(validAnumber("se", "0812345678") && validAnumber("SE", "+46701234567"));
		assertFalse(validAnumber("se", "+4520123456"));
		assertTrue(validAnumber("dk", "004520123456") && validAnumber("dk", "33123456"));
		assertFalse(validAnumber("dk", "0701234567"));
		assertTrue(validAnumber("no", "004722123456") && validAnumber("no", "01"));
		assertFalse(validAnumber("no", "12345678"));
		assertTrue(validAnumber("0812345678"));
		assertFalse(validAnumber("812345678"));

		assertTrue(validCallableAnumber("0046701234567") && validCallableAnumber("112"));
		// Two digits and the empty string fail, while three digits such as 112 pass.
		assertFalse(validCallableAnumber("12") || validCallableAnumber(""));
		assertTrue(validHumanCallableAnumber("070-123 45 67"));
		assertFalse(validHumanCallableAnumber(null));

		assertTrue(validEmail("Name.Surname@Example.COM"));
		assertFalse(validEmail("name@example") || validEmail("name example@example.com") || validEmail(null));
	}

	@Test
	public void organisationNumbers()
	{
		assertTrue(validRegnr("se", "556016-0680") && validRegnr("556016-0680"));
		// Doubling every second digit from the right, 5560160680 sums to 30 and the one ending in
		// 1 sums to 31; the unhyphenated form fails too.
		assertFalse(validRegnr("se", "556016-0681") || validRegnr("se", "5560160680") || validRegnr("se", ""));
		assertTrue(validRegnr("DK", "12345674") && validRegnr("dk", "1234-5674"));
		// Eight digits pass with or without a hyphen after the fourth; all zeros, seven digits or
		// a letter fail.
		assertFalse(validRegnr("dk", "12345675") || validRegnr("dk", "00000000") || validRegnr("dk", "1234567") || validRegnr("dk", "1234567a"));
		assertTrue(validRegnr("no", "923609016"));
		assertFalse(validRegnr("no", "923609017") || validRegnr("no", "000000000") || validRegnr("no", "12345674"));
		assertTrue(validRegnr("fi", "0112038-9") && validRegnr("fi", "10000004"));
		assertFalse(validRegnr("fi", "10000005") || validRegnr("fi", "00000000") || validRegnr("fi", null));
		// A country without a rule throws rather than returning false.
		assertThrows(RuntimeException.class, () -> validRegnr("de", "12345674"));

		assertTrue(validLuhnString("7992739871-3"));
		assertFalse(validLuhnString("79927398714") || validLuhnString("7992x") || validLuhnString(""));
		// Luhn doubling from the rightmost payload digit gives 2+7+7+9+6+7+4+9+9+7 = 67 for
		// 7992739871, so the check digit is 3.
		assertEquals(3, luhnControlDigit("7992739871"));
		assertTrue(validMod11("10000009"));
		assertFalse(validMod11("10000008"));
	}

	@Test
	public void addresses()
	{
		assertTrue(validMAC("00A0c914C829"));
		assertFalse(validMAC("00:a0:c9:14:c8:29") || validMAC("00a0c914c82"));
		assertTrue(validFQDN("www.example.com") && validFQDN("example.com."));
		assertFalse(validFQDN("-a.example.com") || validFQDN("localhost") || validFQDN("example.c0m") || validFQDN(null));
		assertTrue(validIP("192.168.0.1") && validIP("1.0.0.0"));
		assertFalse(validIP("0.1.2.3") || validIP("1.2.3.256") || validIP("1.2.3") || validIP("1.2.3.x") || validIP(null));
		assertTrue(validUrl("https://example.com/a") && validUrl("http://example.com"));
		assertFalse(validUrl("ftp://example.com") || validUrl("example.com"));
	}

	@Test
	public void speedDialsAndTargets()
	{
		assertTrue(validSpeeddial("5555"));
		assertFalse(validSpeeddial("1330") || validSpeeddial("112") || validSpeeddial("11414") || validSpeeddial("90000") || validSpeeddial("0741"));

		String[] valid = { "0701234567", "*24#", "*24*5#", "*24*12*1234#", "*24*5*123456#", "#24*5#", "*#24#", "*21*0701234567#" };
		for (String target : valid)
		{
			// The target doubles as the assertion message, naming the string that failed.
			assertTrue(target, validSpeeddialTarget(target));
		}
		// A second field of three digits, or a third of five or seven digits, fails here, while
		// four and six digits pass above.
		String[] invalid = { null, "*", "x24#", "*2#", "*24*123#", "*24*5*12345#", "*24*5*0#", "*24*5*1234567#", "*24*5*12a#", "*2405#", "*21*12#" };
		for (String target : invalid)
		{
			assertFalse(target, validSpeeddialTarget(target));
		}
		assertTrue(validHumanSpeeddialTarget("070-123 45 67"));
		assertFalse(validHumanSpeeddialTarget(null));
	}
}
