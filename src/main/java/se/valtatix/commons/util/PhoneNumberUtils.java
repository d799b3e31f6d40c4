/*
 * Normalizes, classifies and checks phone numbers, mostly Swedish with Danish and Norwegian
 * special cases, using string rewriting, regular expressions and libphonenumber. Standalone
 * helpers turn typed input into dial strings (00 prefix) or E.164 (+ prefix). getPhoneNumber wraps
 * libphonenumber parsing and feeds every validity check. ValtatixNumber parses one number and
 * sorts it into function code, number lacking context, E.164 number or non-number, then renders it
 * for routing or display. ValtatixNumberRegex holds pattern fragments that several constants in
 * this class are built from.
 */
package se.valtatix.commons.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberUtils {

    /**
     * Accepts 07 or 467 followed by exactly eight digits, so 0701234567 and 46701234567 both pass
     * without checking the operator digit.
     */
    public static final String SWE_CELLPHONE_WEAK_CHECK_WITH_COUNTRY_CODE = "^(07|467)[0-9]{8}$";

    public static final String SWE_CELLPHONE_WEAK_CHECK = "^07[0-9]{8}$";

    /**
     * Country-code form without + or 00: 467, an operator digit from 0, 2, 3, 6 or 9, then seven
     * digits, eleven digits in total.
     */
    public static final String SWE_CELLPHONE_WITH_COUNTRY_CODE = "^467(0|2|3|6|9)[0-9]{7}$";

    public static final String SWE_CELLPHONE_ANY_LENGTH = "^07[0-9]+$";

    public static final String SWE_MOBILE_BROADBAND_WITH_COUNTRY_CODE = "^46710[0-9]{10}$";

    public static final String SWE_MOBILE_BROADBAND = "^0710[0-9]{10}$";

    private static final String SWE_CELLPHONE_BASE = "7(0|2|3|6|9)[0-9]{7}$";

    private static final String SWE_MBB_BASE = "710[0-9]{10}$";

    public static final String SWE_CELLPHONE = "^07(0|2|3|6|9)[0-9]{7}$";

    public static final String SWE_CELLPHONE_BEGINNING = "07[02369]";

    /**
     * A leading 0, a non-zero digit, then 6 to 18 digits. The DOUBLE_ZEROS variants also allow 00
     * before the non-zero digit, which covers international dial strings.
     */
    public static final String SWE_ANUMBER_VALIDATION = "^[0][1-9][0-9]{6,18}$";

    public static final String SWE_ANUMBER_VALIDATION_DOUBLE_ZEROS = "^[0]{1,2}[1-9][0-9]{6,18}$";

    public static final String SWE_ANUMBER_VALIDATION_DOUBLE_ZEROS_PARENTHESES = "(^[0]{1,2}[1-9][0-9]{6,18}$)";

    public static final String SWE_NOT_BLOCKABLE = "^(112|11414|1177|11313)$";

    /**
     * Each alternative is anchored only at the start and there is no end anchor, so a find call
     * flags any string that begins with one of these prefixes.
     */
    public static final String UNSAFE_SPEEDDIAL_NUMBERS = "(^112|^113|^114|^115|^116|^117|^118|^074|^90000)";

    public static final String SWE_USER_MOBILE_VALIDATION = "^(07[0-9]{7,18}|00[0-9]{7,20})$";

    public static final String REDIRECT_NUMBER_VALIDATION = "^(\\*[0-9]{2}\\*)?([0]{1,2}[1-9][0-9]{6,18})|133$";

    public static final String REDIRECT_ANUMBER = "^([0]{1,2}[1-9][0-9]{6,18})$";

    /**
     * Uses the Danish cellphone fragment without its outer group, giving 45 plus eight digits
     * whose first two fall in the listed ranges. The 0045 variant below differs only in its
     * prefix.
     */
    public static final String DK_CELLPHONE_WITH_COUNTRY_CODE = "^45" + ValtatixNumberRegex.DANISHCELLPHONE.getRegexWithoutParentheses();

    public static final String DK_CELLPHONE_WITH_ZEROS_AND_COUNTRY_CODE = "^0045" + ValtatixNumberRegex.DANISHCELLPHONE.getRegexWithoutParentheses();

    /**
     * 47 followed by 8 or 12 digits that start with 4, 9, 58 or 59, as set by the Norwegian
     * cellphone fragment.
     */
    public static final String NO_CELLPHONE_WITH_COUNTRY_CODE = "^47" + ValtatixNumberRegex.NORWEGIANCELLPHONE.getRegexWithoutParentheses();

    public static final String NO_CELLPHONE_WITH_ZEROS_AND_COUNTRY_CODE = "^0047" + ValtatixNumberRegex.NORWEGIANCELLPHONE.getRegexWithoutParentheses();

    /**
     * The last alternative is empty, so besides callable A-numbers, E.164 numbers and 133, this
     * pattern also matches an empty string.
     */
    public static final String REDIRECT_NUMBER = "^(" + ValtatixNumberRegex.getValidCallableAnumberRegex() + "|" + ValtatixNumberRegex.E164.getRegex() + "|133|)$";

    /**
     * Region used as the parsing context whenever routing numbers are turned into ValtatixNumber
     * objects.
     */
    public static final String ROUTING_COUNTRY_CODE = "SE";

    /**
     * Matched against convertToE164 output, which libphonenumber always starts with +. The
     * Norwegian machine-to-machine form below is +4758 followed by ten digits.
     */
    private static final String E164_DK_MOBILE = "^\\+45" + ValtatixNumberRegex.DANISHCELLPHONE.getRegexWithoutParentheses();

    private static final String E164_NO_MOBILE = "^\\+47" + ValtatixNumberRegex.NORWEGIANCELLPHONE.getRegexWithoutParentheses();

    private static final String E164_NO_MACHINE_TO_MACHINE = "^\\+47" + ValtatixNumberRegex.NORWEGIANMACHINE2MACHINE.getRegexWithoutParentheses();

    /**
     * Prefix checks, so "1120" and "90001" also count as emergency numbers, while 11414 must match
     * exactly. A null argument throws NullPointerException.
     */
    public static final boolean notEmergencyNumber(String aNumber){
        return !aNumber.startsWith("112") && !aNumber.startsWith("9000") && !aNumber.equals("11414");
    }

    public static final String humanCallableToCallableAnumber(String s) {
        // Removing "(0)" before the remaining parentheses matters: otherwise "+46 (0)70" would
        // keep the trunk 0 and become 0046070. For example, "+46 (0)70-123 45 67" becomes
        // "+46701234567" and then "0046701234567".
        String aNumber = s.trim()
                .replace(" ", "")
                .replace("-", "")
                .replaceFirst("\\(0\\)", "")
                .replace("(", "")
                .replace(")", "");
        if (aNumber.startsWith("+")) {
            aNumber = "00" + aNumber.substring(1);
        }
        return aNumber;
    }

    /**
     * Produces the 00 international dial form and assumes Swedish context for numbers without 00.
     */
    public static final String internationalPhoneNumber(String s) {
        String callable = humanCallableToCallableAnumber(s);
        // The first character is replaced, not checked, so "0701234567" becomes "0046701234567".
        // Non-numeric results, such as those containing * or #, are returned unchanged.
        if (!callable.startsWith("00") && StringUtils.isNumeric(callable)) {
            callable = "0046" + callable.substring(1);
        }
        return callable;
    }

    /**
     * Returns null for a null address. countryCode is a region code (for example "DK"), but both
     * parses use ROUTING_COUNTRY_CODE as context.
     */
    public static ValtatixNumber convertRoutingNumberToValtatixNumber(String address, String countryCode) {
        ValtatixNumber valtatixNumber;
        if (address != null) {
            valtatixNumber = new ValtatixNumber(address, ROUTING_COUNTRY_CODE);
            //if ValtatixNumberType is MISSING_CONTEXT, try again without the country calling code prefix:
            if (countryCode != null && valtatixNumber.getNumberType().equals(ValtatixNumber.ValtatixNumberType.MISSING_CONTEXT) && address.length() > 5) {
                // libphonenumber maps the region to its calling code: "DK" gives "+45", so
                // "004512345678" is cut to "12345678" before the second parse. Only the + form or
                // the 00 form is removed, and + is tried first.
                String prefix = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
                if (address.startsWith(prefix)) {
                    address = address.substring(prefix.length());
                } else if (address.startsWith(prefix.replace("+", "00"))) {
                    address = address.substring(prefix.replace("+", "00").length());
                }
                valtatixNumber = new ValtatixNumber(address, ROUTING_COUNTRY_CODE);
            }
        } else {
            valtatixNumber = null;
        }
        return valtatixNumber;
    }

    /**
     * Rewrites without libphonenumber and assumes Sweden: input with fewer than six characters, or
     * with any character other than digits and a leading + left after cleanup, yields null.
     */
    public static String convertToE164(String number) {
        String e164 = null;
        if (number != null) {
            // Only whitespace and parentheses are removed, so "070-1234567" keeps its dash and
            // fails the digit check below.
            String toCheck = number.replaceAll("[\\s\\(\\)]", "");
            if (toCheck.length() > 5 && toCheck.matches("^\\+?[0-9]+$")) {
                // Branch order decides the case: "0045..." becomes "+45...", "0701234567" becomes
                // "+46701234567", "701234567" becomes "+46701234567", and input already starting
                // with + stays as it is.
                if (toCheck.startsWith("00")) {
                    toCheck = "+" + toCheck.substring(2);
                } else if (toCheck.startsWith("0")) {
                    toCheck = "+46" + toCheck.substring(1);
                } else if (toCheck.matches("^[1-9][0-9]*$")) {
                    toCheck = "+46" + toCheck;
                }
                e164 = toCheck;
            }
        }
        return e164;
    }

    /**
     * E.164 from libphonenumber with the leading + swapped for 00, for example "+4520123456"
     * becomes "004520123456". Returns null when parsing fails.
     */
    public static String convertToInternational(String number, String regionCode) {
        String international = convertToE164(number, regionCode);
        return international == null ? null : international.replaceFirst("\\+", "00");
    }

    /**
     * regionCode is only the context for numbers without a country prefix. A number given with +
     * or in that region's international form keeps its own country.
     */
    public static String convertToE164(String number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber(number, regionCode);
        if (phoneNumber == null) {
            return null;
        }
        return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Danish numbers are decided by the region libphonenumber detects for the number. Norwegian
     * ones are decided by the regionCode argument, and all others by libphonenumber's number type.
     */
    public static boolean isValidMobileNumber(String number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber(number, regionCode);
        if (phoneNumber == null) {
            return false;
        } else {
            // Example: "+4520123456" is detected as DK. After +45, "20" matches 2[0-9] and six
            // digits follow, so it is a mobile number.
            if (PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber) != null && PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber).equalsIgnoreCase("dk")) {
                String e164 = convertToE164(number, regionCode);
                return e164.matches(E164_DK_MOBILE) ? true : false;
            } else if ("no".equalsIgnoreCase(regionCode)) {
                String e164 = convertToE164(number, regionCode);
                return e164.matches(E164_NO_MOBILE) || e164.matches(E164_NO_MACHINE_TO_MACHINE) ? true : false;
            } else {
                // FIXED_LINE_OR_MOBILE is accepted here and also in isValidFixedNumber, so such
                // numbers pass both checks.
                PhoneNumberUtil.PhoneNumberType pnt = PhoneNumberUtil.getInstance().getNumberType(phoneNumber);
                switch (pnt) {
                    case FIXED_LINE_OR_MOBILE:
                        return true;
                    case MOBILE:
                        return true;
                    default:
                        return false;
                }
            }

        }
    }

    /**
     * Mirrors isValidMobileNumber, but has no Norwegian special case.
     */
    public static boolean isValidFixedNumber(String number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber(number, regionCode);
        if (phoneNumber == null) {
            return false;
        } else {

            // For Danish numbers, anything libphonenumber parsed that is not a Danish mobile
            // number counts as fixed, whatever its real type.
            if (PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber) != null && PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber).equalsIgnoreCase("dk")) {
                String e164 = convertToE164(number, regionCode);
                return !e164.matches(E164_DK_MOBILE) ? true : false;
            } else {
                // Accepted types span fixed, shared cost, UAN, voicemail, premium, toll free and
                // VOIP. MOBILE, PAGER, PERSONAL_NUMBER and UNKNOWN fall to the default case.
                PhoneNumberUtil.PhoneNumberType pnt = PhoneNumberUtil.getInstance().getNumberType(phoneNumber);
                switch (pnt) {
                    case FIXED_LINE_OR_MOBILE:
                        return true;
                    case FIXED_LINE:
                        return true;
                    case SHARED_COST:
                        return true;
                    case UAN:
                        return true;
                    case VOICEMAIL:
                        return true;
                    case PREMIUM_RATE:
                        return true;
                    case TOLL_FREE:
                        return true;
                    case VOIP:
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    /**
     * Both checks always run, and each parses the number again.
     */
    public static boolean isValidMobileNumberInCountry(String number, String regionCode) {
        boolean correctCountry = isPhoneNumberInCountry(number, regionCode);
        boolean isMobile = isValidMobileNumber(number, regionCode);
        return correctCountry && isMobile;
    }

    /**
     * The number must belong to regionCode and pass either the fixed or the mobile check. A number
     * with FIXED_LINE_OR_MOBILE type satisfies both.
     */
    public static boolean isValidFixedOrMobileNumberInCountry(String number, String regionCode) {
        boolean correctCountry = isPhoneNumberInCountry(number, regionCode);
        boolean correctFixed = isValidFixedNumber(number, regionCode);
        boolean correctMobile = isValidMobileNumber(number, regionCode);
        return correctCountry && (correctFixed || correctMobile);
    }

    /**
     * The region libphonenumber detects for the number must equal regionCode, ignoring case. A
     * number that parses but has no detected region yields false.
     */
    private static boolean isPhoneNumberInCountry(String number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber(number, regionCode);
        if (phoneNumber == null) {
            return false;
        } else if (regionCode.equalsIgnoreCase(PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber))) {
            return true;
        }
        return false;
    }

    /**
     * Parse failures are swallowed and reported as null, which every caller here treats as "not
     * valid".
     */
    public static Phonenumber.PhoneNumber getPhoneNumber(String number, String regionCode) {
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            // Upper-cased because libphonenumber region codes are upper case. A lower-case "se"
            // would not be recognized as a default region.
            if (regionCode != null) {
                regionCode = regionCode.toUpperCase();
            }
            phoneNumber = instance.parse(number, regionCode);
        } catch (NumberParseException e) {
        }

        return phoneNumber;
    }

    public enum NumberPresentationFormat {
        E164,
        SWEDISH_NORMALIZED;
    }

    /**
     * Parses a number once and keeps every rendering of it. numberType decides which fields are
     * set: the nationalNumber, prettyNationalNumber, prettyInternationalNumber and
     * internationalPrefix fields hold parsed values only for E164, and number keeps the raw input
     * for the other types.
     */
    public static class ValtatixNumber {

        private ValtatixNumberType numberType;
        private String number;
        private String nationalNumber;
        private String prettyNationalNumber;
        private String prettyInternationalNumber;
        private String internationalPrefix;
        private String ISO3166countryCode;
        private Phonenumber.PhoneNumber phoneNumber;

        public ValtatixNumber(String number, String ISO3166countryCode) {

            // The parameter is reassigned before use, so every stored country code is upper case,
            // which getPresentation relies on.
            ISO3166countryCode = ISO3166countryCode == null ? null : ISO3166countryCode.toUpperCase();
            this.nationalNumber = number;

            // Service codes containing # or * are never parsed, so phoneNumber stays null and the
            // calling-code getters return empty strings.
            if (number.contains("#") || number.contains("*")) {
                numberType = ValtatixNumberType.FUNCTION;
                this.number = number;
                this.ISO3166countryCode = ISO3166countryCode;
            } else {
                String parseable = number;
                // The first match of "00" is the leading one here, so "0045..." is parsed as
                // "+45..." and libphonenumber reads the country code from the string instead of
                // the region.
                if (number.startsWith("00")) {
                    parseable = number.replaceFirst("00", "+");
                }
                try {
                    phoneNumber = PhoneNumberUtil.getInstance().parse(parseable, ISO3166countryCode);
                    String prefix = "+" + phoneNumber.getCountryCode();
                    // A parse can succeed with type UNKNOWN. That case becomes MISSING_CONTEXT but
                    // still keeps phoneNumber, so getCountryCallingCode returns a value for it.
                    switch (PhoneNumberUtil.getInstance().getNumberType(phoneNumber)) {
                        case UNKNOWN:
                            numberType = ValtatixNumberType.MISSING_CONTEXT;
                            this.number = number;
                            this.ISO3166countryCode = ISO3166countryCode;
                            break;
                        default:
                            numberType = ValtatixNumberType.E164;
                            this.internationalPrefix = prefix;
                            // National format with dashes, spaces and parentheses stripped, for
                            // example a Swedish mobile yields "0701234567", while number holds
                            // "+46701234567".
                            this.nationalNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("\\-|\\s|\\(|\\)", "");
                            this.number = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                            this.prettyNationalNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                            this.prettyInternationalNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            // For E164 numbers the stored country code is the detected region, not
                            // the region passed in.
                            this.ISO3166countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber).toString();
                            break;
                    }
                } catch (NumberParseException e) {
                    boolean invalidCountryCode = e.getErrorType().equals(NumberParseException.ErrorType.INVALID_COUNTRY_CODE);
                    boolean notANumber = e.getErrorType().equals(NumberParseException.ErrorType.NOT_A_NUMBER);
                    boolean tooShort = e.getErrorType().equals(NumberParseException.ErrorType.TOO_SHORT_AFTER_IDD);
                    // && binds tighter than ||, so the all-digits test applies only to
                    // NOT_A_NUMBER. An invalid country code or too few digits after the
                    // international prefix always gives MISSING_CONTEXT, whatever the characters.
                    if (invalidCountryCode || notANumber && number.matches("[0-9]+") || tooShort) {
                        numberType = ValtatixNumberType.MISSING_CONTEXT;
                        this.number = number;
                        this.ISO3166countryCode = ISO3166countryCode;
                    } else {
                        numberType = ValtatixNumberType.NOT_A_NUMBER;
                        this.number = number;
                        this.ISO3166countryCode = ISO3166countryCode;
                    }
                }
            }
        }

        /**
         * The calling code as text, for example "46". Empty when nothing was parsed.
         */
        public String getCountryCallingCode() {
            if(phoneNumber != null){
                return phoneNumber.getCountryCode() + "";
            } else {
                return "";
            }
        }

        public String get00XXCountryCallingCode() {
            if(phoneNumber != null){
                return "00" + getCountryCallingCode();
            } else {
                return "";
            }
        }

        /**
         * libphonenumber stores the national number as a long, so any leading zero it keeps
         * separately is not part of this text: "+46701234567" gives "701234567".
         */
        public String getNationalNumberWithoutItalianLeadingZeros() {
            if(phoneNumber != null){
                return phoneNumber.getNationalNumber() + "";
            } else {
                return "";
            }
        }

        /**
         * Swedish numbers return to the domestic trunk form and others to the 00 form:
         * "+46701234567" gives "0701234567", and "+4520123456" gives "004520123456". Types other
         * than E164 return the raw input unchanged.
         */
        public String getValtatixRoutingFormat() {
            switch (numberType) {
                case E164:
                    if (getInternationalPrefix().equals("+46")) {
                        return number.replace(getInternationalPrefix(), "0");
                    } else {
                        return number.replaceFirst("\\+", "00");
                    }
                default:
                    return number;
            }
        }

        /**
         * Unlike getValtatixRoutingFormat, Swedish numbers also get the 00 form here, for example
         * "0046701234567".
         */
        public String getRoutable() {
            switch (numberType) {
                case E164:
                    return number.replaceFirst("\\+", "00");
                default:
                    return number;
            }
        }

        /**
         * The comparison is case-sensitive against the upper-cased stored code, so "se" never
         * selects the national form. For types other than E164, both results are the raw input.
         */
        public String getPresentation(String homeCountry) {
            return homeCountry != null && homeCountry.equals(getCountryCode()) ? getNationalNumber() : getNumber();
        }

        public ValtatixNumberType getNumberType() {
            return numberType;
        }

        public String getNumber() {
            return number;
        }

        public String getNationalNumber() {
            return nationalNumber;
        }

        public String getCountryCode() {
            return ISO3166countryCode;
        }

        public String getInternationalPrefix() {
            return internationalPrefix;
        }

        public String getPrettyNationalNumber() {
            return prettyNationalNumber;
        }

        public String getPrettyInternationalNumber() {
            return prettyInternationalNumber;
        }

        /**
         * FUNCTION means the input contains * or #. MISSING_CONTEXT means it is numeric but could
         * not be placed. E164 means it parsed with a known type. NOT_A_NUMBER covers the other
         * parse failures.
         */
        public enum ValtatixNumberType {
            FUNCTION,
            MISSING_CONTEXT,
            E164,
            NOT_A_NUMBER;
        }
    }

    /**
     * Composite patterns call getRegex on earlier constants, so those constants must stay declared
     * before the constants that use them.
     */
    public enum ValtatixNumberRegex {
        E164("(^(\\+[1-9][0-9]{7,14}))"),
        INTERNATIONALANUMBER("(00)[0-9]{7,18}"),
        SWEDISHANUMBER("0[1-9][0-9]{6,18}"),
        DANISHANUMBER("(3[2-689]|4[3-9]|5[4-9]|6[2-69]|7[02-9]|8[02-9]|9[06-9])[0-9]{6}"),
        DANISHCELLPHONE("(2[0-9]|3[0-1]|4[0-2]|5[0-3]|6[0-1]|71|81|9[1-3])[0-9]{6}"),
        NORWEGIANANUMBER("(2[0-9]|3[0-9]|5[0-7]|6[0-9]|7[0-9]|8[0-9])[0-9]{6}"),
        NORWEGIANCELLPHONE("(4[0-9]|9[0-9]|5[8-9])([0-9]{6}|[0-9]{10})"),
        NORWEGIANMACHINE2MACHINE("58[0-9]{10}"),
        SWEDENSPECIFICNUMBERS("112|11414|90[0-9]{3}|1177|118[0-9]{3}|11313|133"),
        DANISHSPECIFICNUMBERS("112|114|10[0-9]{2}|18[0-9]{2}|16[0-9]{3}|116[0-9]{3}"),
        NORWEGIANSPECIFICNUMBERS("01|0[2-9][0-9]{3}|1[0-8][0-9]|19[0-9]|18[5-9][0-9]|116[0-9]{3}"),
        SHORTNUMBER("[0-9]{1,18}"),
        INACTIVEATENUMBER("#(21|61|67|24)#"),
        ACTIVATESERVICE("\\*(21|61|67|75|60)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#"),
        LOGOUTCALLGROUP("#75\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#"),
        SPECIALNUMBERS("\\*(80|31)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")"),
        MOVEONGOINGNUMBER("#(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + ")#(|\\*)"),
        BYPASSNUMBERS("\\*(59|60)\\*(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + "|" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + "|" + SHORTNUMBER.getRegex() + ")#"),
        ACTIVATEPROFILE("(\\*24\\*)[0-9]{1,6}(|\\*[0-9]{1,6})#"),
        EMAIL("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?"),
        FLOWTECHNICAL("^(0989)[0-9]{0,}");

        private String regex;
        private String regexWithoutParentheses;

        /**
         * Keeps the fragment both wrapped in one extra group and bare. The bare form lets callers
         * add prefixes such as ^45 without an extra group.
         */
        ValtatixNumberRegex(String regex) {
            this.regex = "(" + regex + ")";
            this.regexWithoutParentheses = regex;
        }

        public String getRegex() {
            return regex;
        }

        public String getRegexWithoutParentheses() {
            return regexWithoutParentheses;
        }

        /**
         * values() runs in declaration order, so E164 comes first. Its wrapped pattern starts with
         * "((" and those two characters are cut off, with the opening "(((\\+|" added in their
         * place. The substring also drops the trailing "|". Moving E164 or removing it breaks the
         * group balance.
         */
        public static String getValtatixNumberRegex() {
            String validValtatixNumberRegex = "";
            for (ValtatixNumberRegex validNumber : ValtatixNumberRegex.values()) {
                if (validNumber != SHORTNUMBER && validNumber != EMAIL && validNumber != FLOWTECHNICAL) {
                    validValtatixNumberRegex = validValtatixNumberRegex + validNumber.regex + "|";
                }
            }
            return "(((\\+|" + validValtatixNumberRegex.substring(2, validValtatixNumberRegex.length() - 1) + ")";
        }

        public static String getValidAnumberRegex() {
            return "(" + SWEDISHANUMBER.getRegex() + "|" + DANISHANUMBER.getRegex() + "|" + DANISHCELLPHONE.getRegex() + ")";
        }

        /**
         * Alternatives are: 00 international numbers, Swedish and Danish A-numbers and Danish
         * cellphones, or the Swedish, Danish and Norwegian special numbers.
         */
        public static String getValidCallableAnumberRegex() {
            return "(" + INTERNATIONALANUMBER.getRegex() + "|" + getValidAnumberRegex() + "|(" + SWEDENSPECIFICNUMBERS.getRegex() + "|" + DANISHSPECIFICNUMBERS.getRegex() + "|" + NORWEGIANSPECIFICNUMBERS.getRegex() + "))";
        }

        public static String getEmailRegex() {
            return "(" + EMAIL.getRegex() + ")";
        }

        public static String getUnsafeSpeeddials() {
            return UNSAFE_SPEEDDIAL_NUMBERS;
        }

    }

}
