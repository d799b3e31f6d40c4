/*
 * Stand-in for the device's SIP stack (android.net.sip), which android-all lacks: only the members
 * that the softphone calls. It has no network: a call that it places is answered at once, and each
 * state change reaches the call's listener.
 */
package android.net.sip;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class SipManager
{
	private final Set<String> openedProfiles = new HashSet<>();

	private SipManager()
	{
	}

	public static SipManager newInstance(Context context)
	{
		// Always gives a manager; Android's newInstance gives null where the SIP API is
		// unsupported.
		return new SipManager();
	}

	public static boolean isApiSupported(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP);
	}

	public static boolean isVoipSupported(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP) && isApiSupported(context);
	}

	public static boolean isSipWifiOnly(Context context)
	{
		return context.getResources().getBoolean(com.android.internal.R.bool.config_sip_wifi_only);
	}

	public void open(SipProfile localProfile) throws SipException
	{
		openedProfiles.add(localProfile.getUriString());
	}

	public void close(String localProfileUri) throws SipException
	{
		openedProfiles.remove(localProfileUri);
	}

	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener, int timeout) throws SipException
	{
		if (!openedProfiles.contains(localProfileUri))
		{
			throw new SipException("Profile not opened: " + localProfileUri);
		}
		SipAudioCall call = new SipAudioCall(listener);
		call.answeredAtOnce();
		return call;
	}
}
