/*
 * Implements Softphone on the platform SIP API, with one profile and at most one call at a time.
 * setupProfile must succeed before makeCall, and makeCall replaces any earlier call. The listener
 * turns every event of the call into a broadcast. The state of the current call (peer, start time,
 * speaker mode) lasts until clearCall resets it. Public methods return false when there was no
 * call or profile, or when the SIP stack threw.
 */
package se.valtatix.android.otg.softphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;

/**
 * The softphone service, working each profile and call through the device's SIP stack. Each state
 * change of the call goes out as a broadcast with the matching Softphone action.
 */
public class SipSoftphone extends Softphone
{
	private static final Logger LOG = LoggerFactory.getLogger(SipSoftphone.class);

	/**
	 * Seconds the SIP stack is given for placing a call, holding it and continuing it.
	 */
	private static final int TIMEOUT_SECONDS = 30;
	private static final String CALL_CHANNEL_ID = "calls";
	private static final int CALL_NOTIFICATION_ID = 1;

	/**
	 * Created in onCreate. Every profile and call method uses it, so they work only after
	 * onCreate.
	 */
	private SipManager mSipManager;
	/**
	 * Assigned only after open succeeds. Null means there is no profile to call from.
	 */
	private SipProfile mProfile;
	/**
	 * Null when there is no call. makeCall replaces it and clearCall sets it back to null.
	 */
	private SipAudioCall mCall;
	private String mTalkingTo;
	/**
	 * Null until the call is first established.
	 */
	private Date mCallStartTime;
	/**
	 * Only the last value passed to setSpeaker. clearCall sets it back to false.
	 */
	private boolean mSpeakerMode;

	/**
	 * None of these callbacks clears the call. After ACTION_CALL_ENDED, mCall and its fields stay
	 * until clearCall is called.
	 */
	private final SipAudioCall.Listener mListener = new SipAudioCall.Listener()
	{
		@Override
		public void onReadyToCall(SipAudioCall call)
		{
			broadcast(ACTION_READY_TO_CALL);
		}

		@Override
		public void onCalling(SipAudioCall call)
		{
			broadcast(ACTION_CALLING);
		}

		@Override
		public void onRinging(SipAudioCall call, SipProfile caller)
		{
			broadcast(ACTION_RINGING);
		}

		@Override
		public void onRingingBack(SipAudioCall call)
		{
			broadcast(ACTION_RINGING_BACK);
		}

		@Override
		public void onCallEstablished(SipAudioCall call)
		{
			// Also heard when a held call goes on: the call started at the first one.
			if (mCallStartTime == null)
			{
				mCallStartTime = new Date();
				// Audio is started once, on the first establishment, together with the start time.
				call.startAudio();
			}
			broadcast(ACTION_CALL_ESTABLISHED);
		}

		@Override
		public void onCallEnded(SipAudioCall call)
		{
			broadcast(ACTION_CALL_ENDED);
		}

		@Override
		public void onCallBusy(SipAudioCall call)
		{
			broadcast(ACTION_CALL_BUSY);
		}

		@Override
		public void onCallHeld(SipAudioCall call)
		{
			broadcast(ACTION_CALL_HELD);
		}

		@Override
		public void onError(SipAudioCall call, int errorCode, String errorMessage)
		{
			LOG.warn("Call error " + errorCode + ": " + errorMessage);
			broadcast(ACTION_ERROR);
		}

		@Override
		public void onChanged(SipAudioCall call)
		{
			broadcast(ACTION_CHANGED);
		}
	};

	/**
	 * The intent carries only the action, so receivers read the call's state through this
	 * service's getters.
	 */
	private void broadcast(String action)
	{
		sendBroadcast(new Intent(action));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mSipManager = SipManager.newInstance(this);
	}

	@Override
	public void setupProfile(SIPCredentials creds, boolean updateNotification, Runnable afterWakeCallback)
	{
		// Closing first means the old profile is never left open when it is replaced.
		closeProfile();
		try
		{
			SipProfile profile = new SipProfile.Builder(creds.getUsername(), creds.getDomain()).setPassword(creds.getPassword()).build();
			mSipManager.open(profile);
			// Assigned only after open succeeds. A failed open leaves mProfile as closeProfile
			// left it.
			mProfile = profile;
		}
		catch (ParseException | SipException e)
		{
			LOG.warn("Could not open the SIP profile of " + creds.getUsername(), e);
			broadcast(ACTION_ERROR);
		}
		// The notification is refreshed only when asked for and while a call exists.
		if (updateNotification && mCall != null)
		{
			showHeadsUpNotification();
		}
		// The callback runs whether or not the profile opened.
		if (afterWakeCallback != null)
		{
			afterWakeCallback.run();
		}
	}

	@Override
	public String getTalkingTo()
	{
		return mTalkingTo;
	}

	/** True while talking: the call is established and not held. */
	@Override
	public boolean isInCall()
	{
		return isCallInProgress() && !mCall.isOnHold();
	}

	@Override
	public Date getCallStartTime()
	{
		return mCallStartTime;
	}

	@Override
	public boolean hasProfile()
	{
		return mProfile != null;
	}

	@Override
	public boolean hasCall()
	{
		return mCall != null;
	}

	/** True from the answer until the end of the call, held or not. */
	@Override
	public boolean isCallInProgress()
	{
		return mCall != null && mCall.isInCall();
	}

	@Override
	public boolean isHolding()
	{
		return mCall != null && mCall.isOnHold();
	}

	@Override
	public boolean setSpeaker(boolean enabled)
	{
		// Without a call, this returns false and leaves mSpeakerMode unchanged.
		if (mCall == null)
		{
			return false;
		}
		mCall.setSpeakerMode(enabled);
		// Remembered here because isSpeakerModeEnabled reads this field, not the call.
		mSpeakerMode = enabled;
		broadcast(ACTION_SPEAKER_MODE_STATE_CHANGED);
		return true;
	}

	@Override
	public boolean isSpeakerModeEnabled()
	{
		return mSpeakerMode;
	}

	@Override
	public boolean makeCall(final String to)
	{
		// Without a profile, this returns false and sends no broadcast.
		if (mProfile == null)
		{
			return false;
		}
		// The preparing broadcast, with the number, goes out before the old call is cleared.
		sendBroadcast(new Intent(ACTION_CALL_PREPARING).putExtra(EXTRA_NEW_OUTGOING_CALL, to));
		// Closes any earlier call and resets the peer, start time, speaker mode and notification,
		// so each call starts with fresh state.
		clearCall();
		mTalkingTo = to;
		try
		{
			// The peer is addressed in the profile's own domain, so "1001" becomes
			// "sip:1001@<profile domain>". True means the call was started, not that it was
			// answered; the outcome follows through mListener.
			mCall = mSipManager.makeAudioCall(mProfile.getUriString(), "sip:" + to + "@" + mProfile.getSipDomain(), mListener, TIMEOUT_SECONDS);
			return true;
		}
		catch (SipException e)
		{
			LOG.warn("Could not call " + to, e);
			broadcast(ACTION_ERROR);
			return false;
		}
	}

	@Override
	public boolean endCall()
	{
		if (mCall == null)
		{
			return false;
		}
		try
		{
			// Ending is reported through onCallEnded. mCall stays set until clearCall.
			mCall.endCall();
			return true;
		}
		catch (SipException e)
		{
			LOG.warn("Could not end the call", e);
			return false;
		}
	}

	@Override
	public boolean holdCall()
	{
		return changeHold(true);
	}

	@Override
	public boolean unholdCall()
	{
		return changeHold(false);
	}

	/**
	 * Hold and continue share one path. The hold-state broadcast goes out once the request is
	 * handed over without an exception, and the listener's held or established events may come
	 * later.
	 */
	private boolean changeHold(boolean hold)
	{
		if (mCall == null)
		{
			return false;
		}
		try
		{
			if (hold)
			{
				mCall.holdCall(TIMEOUT_SECONDS);
			}
			else
			{
				mCall.continueCall(TIMEOUT_SECONDS);
			}
		}
		catch (SipException e)
		{
			LOG.warn("Could not change the hold of the call", e);
			return false;
		}
		broadcast(ACTION_HOLD_STATE_CHANGED);
		return true;
	}

	@Override
	public void sendDtmf(int dtmf)
	{
		// Without a call, the digit is silently dropped.
		if (mCall != null)
		{
			mCall.sendDtmf(dtmf);
		}
	}

	@Override
	public void stop()
	{
		// The call is cleared before the profile it was made from is closed.
		clearCall();
		closeProfile();
	}

	@Override
	public void clearCall()
	{
		// close releases the call, and setting the field to null makes hasCall false.
		if (mCall != null)
		{
			mCall.close();
			mCall = null;
		}
		mTalkingTo = null;
		mCallStartTime = null;
		mSpeakerMode = false;
		// Cancelled every time, even when no notification is showing.
		getSystemService(NotificationManager.class).cancel(CALL_NOTIFICATION_ID);
	}

	@Override
	public boolean closeProfile()
	{
		if (mProfile == null)
		{
			return false;
		}
		try
		{
			// The profile is closed under the same URI string it was opened with.
			mSipManager.close(mProfile.getUriString());
		}
		catch (SipException e)
		{
			LOG.warn("Could not close the SIP profile", e);
			return false;
		}
		// Set to null only after a successful close. On failure the old profile stays, and
		// hasProfile remains true.
		mProfile = null;
		return true;
	}

	@Override
	public void showHeadsUpNotification()
	{
		// Creating the channel again on each call is allowed, since an existing channel with this
		// id keeps its settings.
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		// A high importance is what makes the notification show heads-up.
		notificationManager.createNotificationChannel(new NotificationChannel(CALL_CHANNEL_ID, getString(R.string.call_channel), NotificationManager.IMPORTANCE_HIGH));
		// The notification is ongoing, so the user cannot swipe it away, and its text names
		// mTalkingTo.
		Notification notification = new Notification.Builder(this, CALL_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_dialpad_white_24dp)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.in_call_with, mTalkingTo))
				.setCategory(Notification.CATEGORY_CALL)
				.setOngoing(true)
				.build();
		// The fixed id means each showing replaces the last one, and clearCall cancels it by the
		// same id.
		notificationManager.notify(CALL_NOTIFICATION_ID, notification);
	}

	@Override
	public boolean isMuted()
	{
		return mCall != null && mCall.isMuted();
	}

	@Override
	public boolean toggleMute()
	{
		if (mCall == null)
		{
			return false;
		}
		// Returns the state after the toggle, so a call that was muted gives false.
		mCall.toggleMute();
		return mCall.isMuted();
	}

	/** This service holds one profile at a time. */
	@Override
	public void clearAllProfiles()
	{
		closeProfile();
	}
}
