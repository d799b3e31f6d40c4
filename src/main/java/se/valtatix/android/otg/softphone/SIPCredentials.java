/*
 * Holds the three values that SipSoftphone.setupProfile builds a SipProfile from. The username and
 * domain form the SIP address, and the password authenticates it. No value is checked for null or
 * emptiness.
 */
package se.valtatix.android.otg.softphone;

/**
 * The SIP account that the softphone registers: user, password and the SIP server's domain.
 */
public class SIPCredentials
{
	private final String username;
	private final String password;
	private final String domain;

	public SIPCredentials(String username, String password, String domain)
	{
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getDomain()
	{
		return domain;
	}
}
