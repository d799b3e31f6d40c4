/*
 * Encodes bytes as Base64 through java.util.Base64, using the URL-safe alphabet when the URL_SAFE
 * bit is set in options. Other bits are ignored, and padding is kept.
 */
package se.valtatix.commons.encoding;

public final class Base64
{
	/** Encodes with '-' and '_' in place of '+' and '/'. */
	public static final int URL_SAFE = 16;

	public static String encodeBytes(byte[] source, int options)
	{
		java.util.Base64.Encoder encoder = (options & URL_SAFE) != 0 ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(source);
	}
}
