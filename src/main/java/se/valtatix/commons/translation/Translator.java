/*
 * Makes Translatable texts bound to one bundle name. Nothing is checked when a text is created, so
 * an unknown key fails only when tr is called.
 */
package se.valtatix.commons.translation;

import java.util.Locale;

/**
 * Hands out translatable texts whose keys are looked up in one resource bundle.
 */
public class Translator
{
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	private final String bundleName;

	public Translator(String bundleName)
	{
		this.bundleName = bundleName;
	}

	public Translatable createTranslatable(String key)
	{
		return new Translatable(bundleName, key);
	}
}
