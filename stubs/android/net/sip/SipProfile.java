/*
 * Stand-in for the device's SIP stack (android.net.sip), which android-all lacks: only the members
 * that the softphone calls. It has no network: a call that it places is answered at once, and each
 * state change reaches the call's listener.
 */
package android.net.sip;

import java.text.ParseException;

public class SipProfile
{
	private final String userName;
	private final String sipDomain;

	private SipProfile(Builder builder)
	{
		userName = builder.userName;
		sipDomain = builder.sipDomain;
	}

	public String getSipDomain()
	{
		return sipDomain;
	}

	public String getUriString()
	{
		return "sip:" + userName + "@" + sipDomain;
	}

	public static class Builder
	{
		private final String userName;
		private final String sipDomain;

		public Builder(String userName, String serverDomain) throws ParseException
		{
			if (!(userName + "@" + serverDomain).matches("[^\\s@:]+@[^\\s@:]+"))
			{
				throw new ParseException("Not a SIP address: " + userName + "@" + serverDomain, 0);
			}
			this.userName = userName;
			this.sipDomain = serverDomain;
		}

		/** The password is for a registrar, and without a network there is none to give it to. */
		public Builder setPassword(String password)
		{
			return this;
		}

		public SipProfile build()
		{
			return new SipProfile(this);
		}
	}
}
