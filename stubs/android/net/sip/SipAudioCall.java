/*
 * Stand-in for the device's SIP stack (android.net.sip), which android-all lacks: only the members
 * that the softphone calls. It has no network: a call that it places is answered at once, and each
 * state change reaches the call's listener.
 */
package android.net.sip;

public class SipAudioCall
{
	private final Listener listener;
	private boolean inCall;
	private boolean onHold;
	private boolean muted;

	SipAudioCall(Listener listener)
	{
		this.listener = listener;
	}

	void answeredAtOnce()
	{
		listener.onCalling(this);
		listener.onRingingBack(this);
		inCall = true;
		listener.onCallEstablished(this);
	}

	/** Without a device there is no audio to start or route. */
	public void startAudio()
	{
	}

	/**
	 * Ignored here; Android switches the speakerphone.
	 */
	public void setSpeakerMode(boolean speakerMode)
	{
	}

	/** Without a network the tone has nowhere to go. */
	public void sendDtmf(int code)
	{
	}

	public boolean isInCall()
	{
		return inCall;
	}

	public boolean isOnHold()
	{
		return onHold;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void toggleMute()
	{
		muted = !muted;
	}

	/**
	 * Ignores the timeout and reports the hold at once; Android waits for the peer.
	 */
	public void holdCall(int timeout) throws SipException
	{
		onHold = true;
		listener.onCallHeld(this);
	}

	public void continueCall(int timeout) throws SipException
	{
		onHold = false;
		listener.onCallEstablished(this);
	}

	public void endCall() throws SipException
	{
		inCall = false;
		onHold = false;
		listener.onCallEnded(this);
	}

	public void close()
	{
		inCall = false;
	}

	/** Each state change of the call is heard here; every method does nothing unless overridden. */
	public static class Listener
	{
		public void onReadyToCall(SipAudioCall call)
		{
		}

		public void onCalling(SipAudioCall call)
		{
		}

		public void onRinging(SipAudioCall call, SipProfile caller)
		{
		}

		public void onRingingBack(SipAudioCall call)
		{
		}

		public void onCallEstablished(SipAudioCall call)
		{
		}

		public void onCallEnded(SipAudioCall call)
		{
		}

		public void onCallBusy(SipAudioCall call)
		{
		}

		public void onCallHeld(SipAudioCall call)
		{
		}

		public void onError(SipAudioCall call, int errorCode, String errorMessage)
		{
		}

		/**
		 * Never reached here; on Android the other callbacks except onError call it by default.
		 */
		public void onChanged(SipAudioCall call)
		{
		}
	}
}
