/*
 * Wraps the key string as given, with no checks. No equals is defined, so keys compare by
 * identity.
 */
package se.valtatix.api.internal.entity;

/**
 * Key of the extension that a user logs in as.
 */
public class ExtensionEntityKey
{
	private final String key;

	public ExtensionEntityKey(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
