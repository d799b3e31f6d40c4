package se.valtatix.commons.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    ValidationUtils() {}

    /**
     * Verifies aNumber by regex with respect to the country code. This should handle both local numbers and international 
     * with or without '+', e.g. '0812345678', '+46812345678'.
     * 
     * @param number the aNumber to check
     * @param country the ISO3166 country code to check aNumber for
     * @return true if supplied aNumber is valid in supplied ISO3166 country
     */
    public static final boolean validAnumber(String country, String number){
        // country must not be null. Denmark and Norway use their own patterns, and every other
        // country is passed on to PhoneNumberUtils.
        if (country.equalsIgnoreCase("dk"))
            return validDanishAnumber(number);
        if (country.equalsIgnoreCase("no"))
            return validNorwegianAnumber(number);
        return PhoneNumberUtils.isValidFixedOrMobileNumberInCountry(number, country);
    }
    /**
     * deprecated Use {@link PhoneNumberUtils#isValidFixedOrMobileNumberInCountry}
     * @param number
     * @return true if the number is a valid anumber in Sweden
     */
    @Deprecated
    public final static boolean validAnumber(String number) {
        Matcher matcher = Pattern.compile("^" + PhoneNumberUtils.ValtatixNumberRegex.getValidAnumberRegex() + "$").matcher(number);
        return matcher.matches();
    }
    
    /**
     * Checks to see if a supplied string is a valid danish phone number or not.
     * @param number The supplied phone number which starts with 0045 somehow.
     * @return True if it is a valid danish number. False otherwise.
     */
    public final static boolean validDanishAnumber(String number) {
        /* Number must either start with 0045 or not start with 0045. If it starts with 0045, the number must be +8 numbers in total
         * if it does not start with 45, the number must be +8 numbers in total */
        Matcher matcher = Pattern.compile("(0045)?("+  PhoneNumberUtils.ValtatixNumberRegex.DANISHANUMBER.getRegex() + 
                                      "|"+ PhoneNumberUtils.ValtatixNumberRegex.DANISHCELLPHONE.getRegex() +  ")").matcher(number);

        return matcher.matches();
    }
    
    /**
     * Checks to see if a supplied string is a valid norwegian phone number or not.
     * @param number The supplied phone number which starts with 0047 somehow.
     * @return True if it is a valid norwegian number. False otherwise.
     */
    public final static boolean validNorwegianAnumber(String number) {
        /* Number may either start with 0047 or not start with 0047 */
        Matcher matcher = Pattern.compile("(0047)?("+  PhoneNumberUtils.ValtatixNumberRegex.NORWEGIANANUMBER.getRegex() + 
                                      "|"+ PhoneNumberUtils.ValtatixNumberRegex.NORWEGIANCELLPHONE.getRegex() +  
                                      "|"+ PhoneNumberUtils.ValtatixNumberRegex.NORWEGIANSPECIFICNUMBERS.getRegex() +
                                      "|"+ PhoneNumberUtils.ValtatixNumberRegex.NORWEGIANMACHINE2MACHINE.getRegex() + ")").matcher(number);

        return matcher.matches();
    }
    
	/**
	 * Checks to see if an e-mail is valid or not.
	 * 
	 * @param email
	 *            the e-mail account to evaluate
	 * @return True if the e-mail is valid, false otherwise.
	 */
	public final static boolean validEmail(String email) {
		
		if(StringUtils.isEmpty(email)){
			return false;
		}
		// The address is lowercased before matching, so the pattern only needs lowercase letters.
		return Pattern.matches("^" + PhoneNumberUtils.ValtatixNumberRegex.getEmailRegex() + "$", email.toLowerCase());
	}
	
	/**
	 * Validates a regnumber for the given country (se, dk, no or fi).
	 * @param country the country id; any other country throws a RuntimeException
	 * @param regnr organization number
	 * @return true if the regnr is valid for the specified country
	 */
	public static boolean validRegnr(String country, String regnr) {
		if (country.equalsIgnoreCase("se"))
			return validSwedishRegnr(regnr);
		if (country.equalsIgnoreCase("dk"))
			return validDanishRegnr(regnr);
		if (country.equalsIgnoreCase("no"))
			return validNorwegianRegnr(regnr);
		if (country.equalsIgnoreCase("fi"))
			return validFinnishRegnr(regnr);
		throw new RuntimeException("Did not find validation method for country id " + country);
	}

    /**
     * Validates a swedish regnumber
     * @deprecated Use {@link #validRegnr(String, String)} with country code "se".
     * @param regnr organization number
     * @return true if the regnr is valid
     */
    @Deprecated
    public final static boolean validRegnr(String regnr){
    	return validSwedishRegnr(regnr);
    }

	public final static boolean validSwedishRegnr(String regnr) {
		if (StringUtils.isEmpty(regnr)) {
			return false;
		}
		// Requires the form NNNNNN-NNNN. The Luhn check runs over the ten digits after the hyphen
		// is removed.
		return Pattern.matches("^[0-9]{6}\\-[0-9]{4}$", regnr) && validLuhnString(regnr);
	}

	public final static boolean validDanishRegnr(String regnr) {
		if (StringUtils.isEmpty(regnr)) {
			return false;
		}
		String r = StringUtils.remove(regnr, "-").trim();
		// All zeros would give a sum of 0 and pass mod 11, so that value is rejected explicitly.
		if (!StringUtils.isNumeric(r) || r.equals("00000000") || r.length() != 8)
			return false;
		return validMod11(r);
	}

	public final static boolean validNorwegianRegnr(String regnr) {
		if (StringUtils.isEmpty(regnr)) {
			return false;
		}
		String r = StringUtils.remove(regnr, "-").trim();
		// Nine digits here, with all zeros rejected for the same reason as the Danish check.
		if (!StringUtils.isNumeric(r) || r.equals("000000000") || r.length() != 9)
			return false;
		return validMod11(r);
	}

	public final static boolean validFinnishRegnr(String regnr) {
		if (StringUtils.isEmpty(regnr)) {
			return false;
		}
		String r = StringUtils.remove(regnr, "-").trim();
		// All zeros would give remainder 0 and check digit 0 and pass, so that value is rejected
		// explicitly.
		if (!StringUtils.isNumeric(r) || r.equals("00000000") || r.length() != 8)
			return false;
		return validMod11Finnish(r);
	}

	/**
	 * Check that the given string correspond to versions 1 and 2 of the MOD 11
	 * Check digit.
	 * 
	 * @param number
	 *            the number to check
	 * @return true if given string passes validation checks on first and second
	 *         check positions, false otherwise.
	 */
	public static boolean validMod11(String number) {
		int controlSum = 0;
		// Weights run 1, 2, 3, 4, 5, 6, 7 from the rightmost digit and then restart at 2. For
		// eight digits that is 2, 7, 6, 5, 4, 3, 2, 1 read left to right, so "10000009" gives 1*2
		// + 9*1 = 11 and passes. Non-digits make parseInt throw, which is why callers check
		// isNumeric first.
		for (int i = number.length(), j = 1; i > 0; --i, ++j) {
			if (j > 7)
				j = 2;
			controlSum += (Integer.parseInt(number.substring(i - 1, i)) * j);
		}
		if ((controlSum % 11) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/* Modulus 11 check of a Finnish business id: seven weighted digits followed by the check digit */
	public static boolean validMod11Finnish(String number) {
		int firstWeights[] = { 2, 4, 8, 5, 10, 9, 7 };
		int checkDigit = Integer.parseInt(number.substring(7));
		int sum = 0;
		int firstWeightIndex = 0;
		// Digits 7 down to 1 take the weights in order, so read left to right the weights are 7,
		// 9, 10, 5, 8, 4, 2. For "10000004" the sum is 7, remainder 7, and 7 + 4 = 11 passes.
		for (int i = 7; i > 0; i--) {
			sum += Integer.parseInt(number.substring(i - 1, i)) * firstWeights[firstWeightIndex];
			firstWeightIndex++;
		}
		int remainder = (sum % 11);
		// A remainder of 0 needs check digit 0, and any other remainder needs 11 minus it. A
		// remainder of 1 would need 10, so such numbers never pass.
		if ((remainder == 0 && checkDigit == 0) || (remainder + checkDigit == 11)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies the Luhn algorithm.
	 * 
	 * @param s
	 *            string to apply the Luhn algorithm to
	 * @return true if the string was a valid luhn sequence
	 */
	public static boolean validLuhnString(String s) {
		if (StringUtils.isEmpty(s)) {
			return false;
		}
		if (s.contains("-")) {
			s = s.replaceAll("-", "");
		}
		if (!StringUtils.isNumeric(s)) {
			return false;
		}
		// Luhn algorithm
		int luhn = luhnSummarization(s, false);
		return (luhn % 10) == 0;
	}

	/**
	 * @param s
	 *            string to create the control digit
	 * @return the Luhn control digit for the string
	 */
	public static int luhnControlDigit(String s) {
		// Expects digits only, since no hyphens are stripped here. For "7992739871" this returns
		// 3.
		return (10 - (luhnSummarization(s, true) % 10)) % 10;
	}

	private static int luhnSummarization(String s, boolean evenDoubles) {
		int sum = 0;
		// n is the multiplier for the rightmost digit. Validation starts at 1 because that digit
		// is the check digit itself. Computing a control digit starts at 2 because the string does
		// not yet contain one.
		int n = evenDoubles ? 2 : 1;

		for (int c : new StringBuilder(s).reverse().toString().toCharArray()) {
			c = (c - '0') * n;
			// Alternates the multiplier between 1 and 2.
			n = ((n & 1) + 1);
			// Adds the digits of the product, e.g. 7*2 = 14 adds 1 + 4 = 5.
			sum += c % 10;
			sum += c / 10;
		}
		return sum;
	}

	/**
	 * @param number
	 *            is the number in question. Must include starting zeroes when appropriate
	 * @return true if the number is callable in bertil or not. Must include starting zeroes when appropriate
	 */
	public final static boolean validCallableAnumber(String number) {
		if (StringUtils.isEmpty(number))
			return false;
		return Pattern.matches("^" +  PhoneNumberUtils.ValtatixNumberRegex.getValidCallableAnumberRegex() + "$", number);
	}

	/**
	 * Checks that the string is a MAC address of 12 hex digits without separators.
	 */
	public final static boolean validMAC(String number) {
		// Accepts exactly 12 hex digits in either case. Separators such as ":" make it fail.
		Pattern pattern = Pattern.compile("^([a-f0-9]{2}){6}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(number);
		return matcher.matches();
	}
	
	/**
	 * 
	 * Checks a domain name for compliance with RFC 1123
	 * @param domainName
	 * @return Returns true if domain name is RFC compliant
	 */
	public final static boolean validFQDN(String domainName)
	{
		if(domainName==null) return false;
		// The lookahead limits the whole name, including any trailing dot, to 4 to 253 characters.
		// Labels are 1 to 63 characters and cannot start or end with a hyphen. The last label is 2
		// to 63 letters.
		Pattern pattern = Pattern.compile("(?=^.{4,253}$)(^((?!-)[a-z0-9-]{1,63}(?<!-)\\.)+[a-z]{2,63}\\.?$)",Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(domainName);
		return matcher.matches();
	}
	
	/**
	 * Checks to see if an IP is valid or not.
	 * 
	 * @param ipAddress
	 *            the IP to evaluate
	 * 
	 * @return True if the IP is valid, false otherwise.
	 */
	public final static boolean validIP(String ipAddress) {
		if(ipAddress==null)
		{
			return false;
		}		
		 		
		// Check if IP-address consists of 4 parts
		String[] ipNumbers = ipAddress.split("\\.");
		if (ipNumbers.length != 4) {
			return false;
		}

		// Check that every address-part is within 0-255 and that the first part is not 0
		try {
			boolean firstPartChecked = false;
			for (String ipNumber : ipNumbers) {
				Integer i = Integer.parseInt(ipNumber);
				// Only the first part must be at least 1. firstPartChecked marks that the first part
				// has been checked.
				if( (!firstPartChecked && i < 1) || i < 0 || i > 255 ) {
					return false;
				}
				if(!firstPartChecked) {
					firstPartChecked = true;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}

	/**
	 * @param toCheck
	 *            is the human callable number to check.
	 * @return true if the number is callable in bertil or not. Can be used if
	 *         number is human callable. No starting zeroes required.
	 */
	public final static boolean validHumanCallableAnumber(String toCheck) {
		if (StringUtils.isEmpty(toCheck))
			return false;
		return ValidationUtils.validCallableAnumber(PhoneNumberUtils.humanCallableToCallableAnumber(toCheck));
	}

	/**
	 * Numbers starting with 133, emergency numbers and some service prefixes can not be used as speeddial.
	 * 
	 * @param speeddialNumber the speeddialnumber to check
	 * @return true of the number is ok to use as speeddial number.
	 */
	public final static boolean validSpeeddial(String speeddialNumber) {
		if (speeddialNumber.startsWith("133") || !PhoneNumberUtils.notEmergencyNumber(speeddialNumber) || speeddialNumber.matches(PhoneNumberUtils.UNSAFE_SPEEDDIAL_NUMBERS + ".*"))
			return false;
		return true;
	}

	public static boolean validHumanSpeeddialTarget(String humanSpeeddialTarget) {
		// Checked before conversion so the conversion never sees null.
		if(humanSpeeddialTarget == null) {
			return false;
		}

		return validSpeeddialTarget(PhoneNumberUtils.humanCallableToCallableAnumber(humanSpeeddialTarget));
	}

	/**
	 * Verifies that a speeddial target is valid. A valid speeddial target can
	 * be: * A callable anumber. * A function target. Not all functions are
	 * speeddialable though. Look at the actual function for info on that.
	 *
	 * @param speeddialTarget the number or function target to verify.
	 * @return true if the speeddial is valid.
	 */
	public final static boolean validSpeeddialTarget(String speeddialTarget) {
		/* A speeddial can only be a valid callable number, or a combination
		 * of * (24) #
		 * ** 24
		 */
		if (validCallableAnumber(speeddialTarget))
			return true;
		if (speeddialTarget == null || (!speeddialTarget.startsWith("*") && !speeddialTarget.startsWith("#")) || speeddialTarget.length() <= 1) {
			return false;
		}
		String target;
		// The length check above guarantees a second character. A leading "*#" is stripped as a
		// two-character prefix.
		if ("*".equals(speeddialTarget.substring(0, 1)) && "#".equals(speeddialTarget.substring(1, 2))) {
			target = speeddialTarget.substring(2);
		} else {
			target = speeddialTarget.substring(1);
		}
		// The next two digits name the function, e.g. "*24*5#" gives function 24 and the argument
		// "5".
		if (!target.matches("^[0-9][0-9].*")) {
			return false;
		}
		String speeddialFunction = target.substring(0, 2);
		target = target.substring(2);
		if (target.endsWith("#")) {
			target = target.substring(0,target.length()-1);
		}
		// A bare function code such as "*24#" is accepted.
		if (target.length() == 0) {
			return true;
		}
		if (!target.startsWith("*")) {
			return false;
		}
		target = target.substring(1);
		
		// Function 24 accepts a one- or two-digit entry, optionally followed by "*" and a PIN. The
		// PIN must be 1 to 6 digits but not 5, and a single-digit PIN must not be 0. "*24*5*1234#"
		// passes.
		if ("24".equals(speeddialFunction)) {
			if (target.matches("^[0-9]{1,2}$")) {
				return true;
			}
			if (target.contains("*")) {
				String number = target.split("\\*", 2)[0];
				if (!number.matches("[0-9]{1,2}")) {
					return false;
				}
				String pinCode = target.split("\\*", 2)[1];
				if (!StringUtils.isNumeric(pinCode)) {
					return false;
				}
				if (pinCode.length() == 1 && !pinCode.matches("[1-9]")) {
					return false;
				}
				if (pinCode.length() > 0 && pinCode.length() <= 6 && pinCode.length() != 5) {
					return true;
				}
			}
			return false;
		} else {
			// For any other function, the argument must be a callable number.
			return validCallableAnumber(target);
		}
	}
	

	/**
	 * Check if an URL string is valid or not.
	 * 
	 * @param urlstring the url string to check
	 * @return true if the url URL is correctly formatted
	 */
	public static boolean validUrl(String urlstring) {
		try {
			URL url = new URL(urlstring);
			String protocol = url.getProtocol();
			// Only http and https count as valid, even when the URL parses.
			if (protocol.equals("http") || protocol.equals("https")) {
				return true;
			}
		} catch (MalformedURLException e) {
			return false;
		}

		return false;
	}
}
