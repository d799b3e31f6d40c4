package se.valtatix.commons.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.BreakIterator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.ArrayUtils;

import se.valtatix.commons.encoding.Base64;

public final class StringUtils extends org.apache.commons.lang3.StringUtils {

    private static class SplitByLengthIterator implements Iterator<String> {

        private final String source;
        private final int maxLength;
        private final BreakIterator boundary;

        private int lineLength = 0;
        private String currentLine = "";
        private boolean hasNext = true;
        private int start;
        private int end;

        private SplitByLengthIterator(String source, int maxLength, Locale locale) {
            this.source = source;
            this.maxLength = maxLength;
            this.boundary = BreakIterator.getLineInstance(locale);
            boundary.setText(source);
            start = boundary.first();
            // start and end always bracket the next unread segment. end is BreakIterator.DONE once
            // the text is used up.
            end = boundary.next();
        }

        @Override
        public boolean hasNext() {
            return hasNext;
        }

        @Override
        public String next() {
            String result;
            // When the boundaries run out, whatever was collected is returned as the last line. An
            // empty source therefore yields one empty string.
            while (end != BreakIterator.DONE) {
                String lastSegment = source.substring(start, end);
                lineLength += lastSegment.length();

                // A segment moves to the next line only when the current line already holds text,
                // so one segment longer than maxLength becomes a line of its own and exceeds the
                // limit. For "aa bb cc" with maxLength 5, the segments "aa ", "bb " and "cc" give
                // the lines "aa " and "bb cc". Trailing spaces stay in their segment and count
                // towards the length.
                if (lineLength > maxLength && !currentLine.isEmpty()) {
                    result = currentLine;
                    currentLine = lastSegment;
                    lineLength = lastSegment.length();
                    start = end;
                    end = boundary.next();
                    return result;
                }

                currentLine += lastSegment;

                start = end;
                end = boundary.next();
            }
            hasNext = false;
            return currentLine;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Not implemented yet.");
        }
    }

    /** Numbers as a character array */
    private static char[] CHAR_ARRAY_NUMERIC = new char[10];

    /** Alpha characters as a character array */
    private static char[] CHAR_ARRAY_ALPHA = new char[52];

    /** Alphanumeric characters as a character array */
    private static char[] CHAR_ARRAY_ALPHANUMERIC = new char[62];
    static {
        // Field initializer for numbers
        for (int k = 0, i = 48; i <= 57; ++k, ++i) {
            // Codes 48 to 57 are the ASCII digits 0-9. The loops below use 65-90 for A-Z and
            // 97-122 for a-z.
            CHAR_ARRAY_NUMERIC[k] = (char) i;
        }
        int k = 0;
        // Fill capitals
        for (int i = 65; i <= 90; i++, k++) {
            CHAR_ARRAY_ALPHA[k] = (char) i;
        }
        // Fill small letters.
        for (int i = 97; i <= 122; i++, k++) {
            CHAR_ARRAY_ALPHA[k] = (char) i;
        }
        // Digits come first, then A-Z, then a-z: 10 + 52 = 62 characters, exactly filling
        // CHAR_ARRAY_ALPHANUMERIC.
        char[] bothArrays = ArrayUtils.addAll(CHAR_ARRAY_NUMERIC, CHAR_ARRAY_ALPHA);
        System.arraycopy(bothArrays, 0, CHAR_ARRAY_ALPHANUMERIC, 0, bothArrays.length);
    }

    /**
     * <p>
     * Creates a random string whose length is the number of characters specified.
     * </p>
     *
     * @param count
     *            the length of random string to create
     * @param letters
     *            if {@code true}, generated string may include alphabetic characters
     * @param numbers
     *            if {@code true}, generated string may include numeric characters
     * @return the random string
     */
    public static String random(int count, boolean letters, boolean numbers) {
    	// A count below 1, or both flags false, throws instead of returning an empty string.
    	if (count < 1) {
    		throw new IllegalArgumentException("Requested random string with length less than 1, was " + count);
    	}

    	if (!letters && !numbers) {
    		throw new IllegalArgumentException("Requested random string with neither letters or numbers.");
    	}

    	char[] charArray;
    	if (letters && numbers) {
    		charArray = CHAR_ARRAY_ALPHANUMERIC;
    	} else if (letters) {
    		charArray = CHAR_ARRAY_ALPHA;
    	} else {
    		charArray = CHAR_ARRAY_NUMERIC;
    	}

    	Random r = new SecureRandom();
    	char[] randomChars = new char[count];
    	for (int i = 0; i < count; i++) {
    		// Each character is drawn uniformly from the chosen set of 10, 52 or 62 characters.
    		randomChars[i] = charArray[r.nextInt(charArray.length)];
    	}

    	return new String(randomChars);
    }

    /**
     *
     * Creates a random string of alphabetic characters (a-z, A-Z)
     *
     * @see #random(int, boolean, boolean)
     *
     */
    public static String randomAlpha(int count) {
        return random(count, true, false);
    }

    /**
     *
     * Creates a random string of numeric characters (0-9)
     *
     * @see #random(int, boolean, boolean)
     *
     */
    public static String randomNumeric(int count) {
        return random(count, false, true);
    }

    /**
     *
     * Creates a random string of alphanumeric characters (0-9a-zA-Z)
     *
     * @see #random(int, boolean, boolean)
     *
     */
    public static String randomAlphanumeric(int count) {
        return random(count, true, true);
    }

    /**
     * Splits the source into lines. Lines begin and end at the (according the java.text.BreakIterator) nearest
     * possible linebreaks.
     *
     * @param source the string to split
     * @param maxLineLength the maximum line length in nr of characters
     * @return the lines of the source
     */
    public static Iterable<String> splitByLength(final String source, final int maxLineLength) {
        // Each call to iterator() starts a fresh pass using the default locale's line-break rules,
        // so the result can be iterated more than once.
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return new SplitByLengthIterator(source, maxLineLength, Locale.getDefault());
            }
        };
    }

    public static String sha1Base64(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unable to find the hashing algorithm 'SHA-1'", e);
        }
        // Hashing the UTF-8 bytes keeps the digest independent of the platform's default charset.
        return Base64.encodeBytes(md.digest(input.getBytes(Charset.forName("UTF-8"))), Base64.URL_SAFE);
    }

}
