/*
 * Stand-in for the device's SIP stack (android.net.sip), which android-all lacks: only the members
 * that the softphone calls. It has no network: a call that it places is answered at once, and each
 * state change reaches the call's listener.
 */
package android.net.sip;

public class SipException extends Exception
{
	public SipException(String message)
	{
		super(message);
	}
}
