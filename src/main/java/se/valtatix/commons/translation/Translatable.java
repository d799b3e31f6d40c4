/*
 * Nothing is cached: each call to tr loads the bundle for the given locale, using ResourceBundle's
 * fallback to less specific locales, and then formats the text. A missing bundle or key throws
 * MissingResourceException, but only at that point.
 */
package se.valtatix.commons.translation;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A text under a key of a resource bundle, translated on each call. The arguments fill the
 * MessageFormat placeholders of the text, such as {0}.
 */
public class Translatable
{
	private final String bundleName;
	private final String key;

	/**
	 * Package-private, so instances come from Translator.
	 */
	Translatable(String bundleName, String key)
	{
		this.bundleName = bundleName;
		this.key = key;
	}

	public String tr(Locale locale, Object... args)
	{
		String pattern = ResourceBundle.getBundle(bundleName, locale).getString(key);
		// The locale also shapes numbers and dates, so the pattern "Hello {0}" with the argument
		// "x" gives "Hello x".
		return new MessageFormat(pattern, locale).format(args);
	}
}
