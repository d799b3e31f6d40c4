/*
 * JUnit checks of PhoneNumberUtils and ValtatixNumber by example: the 00-prefixed and E.164 forms
 * a number converts to, the type and formats a parsed number reports, and whether a number counts
 * as mobile, fixed or emergency in a region.
 */
package se.valtatix.commons.util;

import static org.junit.Assert.*;
import static se.valtatix.commons.util.PhoneNumberUtils.ValtatixNumber.ValtatixNumberType.*;

import org.junit.Test;

import se.valtatix.commons.util.PhoneNumberUtils.ValtatixNumber;

public class PhoneNumberUtilsTest
{
	@Test
	public void numbersConverted()
	{
		// Spaces, brackets and the (0) after the country code are dropped. Numbers given without a
		// region are taken as Swedish in these examples, and star codes come back unchanged.
		assertEquals("0046701234567", PhoneNumberUtils.humanCallableToCallableAnumber(" +46 (0)70-123 45 67 "));
		assertEquals("0046701234567", PhoneNumberUtils.internationalPhoneNumber("070-123 45 67"));
		assertEquals("004520123456", PhoneNumberUtils.internationalPhoneNumber("+45 20 12 34 56"));
		assertEquals("*21*", PhoneNumberUtils.internationalPhoneNumber("*21*"));

		assertEquals("+46701234567", PhoneNumberUtils.convertToE164("0046 70 1234567"));
		assertEquals("+46701234567", PhoneNumberUtils.convertToE164("070 (123) 45 67"));
		// A national number without its leading 0 also gets +46.
		assertEquals("+468123456", PhoneNumberUtils.convertToE164("8123456"));
		assertEquals("+4520123456", PhoneNumberUtils.convertToE164("+4520123456"));
		// Too short a number, the hyphenated 070-1234567 and null all give null, while the spaced
		// and bracketed forms above convert.
		assertNull(PhoneNumberUtils.convertToE164("12345"));
		assertNull(PhoneNumberUtils.convertToE164("070-1234567"));
		assertNull(PhoneNumberUtils.convertToE164(null));

		// A region may be given in either case, and text that is no number gives null.
		assertEquals("+4520123456", PhoneNumberUtils.convertToE164("20 12 34 56", "dk"));
		assertNull(PhoneNumberUtils.convertToE164("xyz", "se"));
		assertEquals("0046701234567", PhoneNumberUtils.convertToInternational("070-123 45 67", "SE"));
		assertNull(PhoneNumberUtils.convertToInternational("xyz", "SE"));

		assertEquals("+4520123456", PhoneNumberUtils.convertRoutingNumberToValtatixNumber("+4520123456", "DK").getNumber());
		assertEquals("+4612345678", PhoneNumberUtils.convertRoutingNumberToValtatixNumber("004512345678", "DK").getNumber());
		// A missing region or a number too short to place gives MISSING_CONTEXT, and a null number
		// gives no result at all.
		assertEquals(MISSING_CONTEXT, PhoneNumberUtils.convertRoutingNumberToValtatixNumber("+4512345678", null).getNumberType());
		assertEquals(MISSING_CONTEXT, PhoneNumberUtils.convertRoutingNumberToValtatixNumber("+4612", "SE").getNumberType());
		assertNull(PhoneNumberUtils.convertRoutingNumberToValtatixNumber(null, "SE"));
	}

	@Test
	public void valtatixNumberTypesAndFormats()
	{
		ValtatixNumber swedish = new ValtatixNumber("0701234567", "se");
		assertEquals(E164, swedish.getNumberType());
		assertEquals("+46701234567", swedish.getNumber());
		assertEquals("SE", swedish.getCountryCode());
		// In a Swedish context the Swedish number routes in national form, while the Danish one
		// below keeps the 0045 form.
		assertEquals("0701234567", swedish.getValtatixRoutingFormat());
		assertEquals("0046701234567", swedish.getRoutable());
		// Presentation is national when the viewer's region matches the number's, and E.164
		// otherwise.
		assertEquals("0701234567", swedish.getPresentation("SE"));
		assertEquals("+46701234567", swedish.getPresentation("DK"));
		assertEquals("070-123 45 67", swedish.getPrettyNationalNumber());
		assertEquals("+46 70 123 45 67", swedish.getPrettyInternationalNumber());
		assertEquals("0046", swedish.get00XXCountryCallingCode());
		assertEquals("701234567", swedish.getNationalNumberWithoutItalianLeadingZeros());

		ValtatixNumber danish = new ValtatixNumber("004520123456", "SE");
		assertEquals("DK", danish.getCountryCode());
		assertEquals("20123456", danish.getNationalNumber());
		assertEquals("004520123456", danish.getValtatixRoutingFormat());

		// Star codes are FUNCTION numbers, routed as typed and with no calling code. Letters are
		// NOT_A_NUMBER, and a bare 00 or a +999 prefix lacks context.
		ValtatixNumber function = new ValtatixNumber("*21*0701234567#", "SE");
		assertEquals(FUNCTION, function.getNumberType());
		assertEquals("*21*0701234567#", function.getRoutable());
		assertEquals("", function.getCountryCallingCode());
		assertEquals(NOT_A_NUMBER, new ValtatixNumber("abc", "SE").getNumberType());
		assertEquals(MISSING_CONTEXT, new ValtatixNumber("00", "SE").getNumberType());
		assertEquals(MISSING_CONTEXT, new ValtatixNumber("+999123", "SE").getNumberType());

		// SPECIALNUMBERS matches a star code followed by digits, never a plain number.
		String special = PhoneNumberUtils.ValtatixNumberRegex.SPECIALNUMBERS.getRegex();
		assertTrue("*80*0701234567".matches(special) && "*31*112".matches(special));
		assertFalse("112".matches(special) || "33123456".matches(special));
	}

	@Test
	public void numbersClassified()
	{
		// number, region, mobile, fixed, mobile in the region, fixed or mobile in the region
		Object[][] rows = {
				{ "0701234567", "se", true, false, true, true }, { "081234567", "se", false, true, false, true },
				{ "0900123456", "se", false, true, false, true }, { "+4520123456", "se", true, false, false, false },
				{ "20123456", "dk", true, false, true, true }, { "33123456", "dk", false, true, false, true },
				{ "41234567", "no", true, false, true, true }, { "581234567890", "no", true, false, true, true },
				{ "21234567", "no", false, true, false, true }, { "xyz", "se", false, false, false, false } };
		// The message names the number and region, so a failure points at its row. +4520123456 is
		// a valid mobile but not one in the Swedish region, and 0900 numbers count as fixed.
		for (Object[] row : rows)
		{
			String number = (String) row[0], region = (String) row[1];
			String at = number + " in " + region;
			assertEquals(at, row[2], PhoneNumberUtils.isValidMobileNumber(number, region));
			assertEquals(at, row[3], PhoneNumberUtils.isValidFixedNumber(number, region));
			assertEquals(at, row[4], PhoneNumberUtils.isValidMobileNumberInCountry(number, region));
			assertEquals(at, row[5], PhoneNumberUtils.isValidFixedOrMobileNumberInCountry(number, region));
		}
		// 11413 is not an emergency number, while 1120, 90001 and 11414 are treated as one.
		assertTrue(PhoneNumberUtils.notEmergencyNumber("11413"));
		assertFalse(PhoneNumberUtils.notEmergencyNumber("1120") || PhoneNumberUtils.notEmergencyNumber("90001") || PhoneNumberUtils.notEmergencyNumber("11414"));
	}
}
