/*
 * Provides the base for an Android service that subclasses turn into a SIP softphone, with the
 * call and profile operations left abstract. Clients bind to it and receive the running instance
 * through SoftphoneBinder, then call the abstract methods on it directly. A static started flag is
 * set by onCreate and onStartCommand and cleared by onDestroy, so other code can check whether the
 * service is running without holding a reference to it. onDestroy clears that flag before
 * delegating teardown to the subclass stop(). isSupported lets callers check platform SIP support
 * before starting the service.
 */
package se.valtatix.android.otg.softphone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.sip.SipManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Softphone extends Service
{
	private static final Logger LOG = LoggerFactory.getLogger(Softphone.class);
	
	/**
	 * One binder per service instance, returned unchanged for every bind request.
	 */
	private final IBinder mBinder = new SoftphoneBinder();
	
	// Static
	public static final String ACTION_CHANGED = "se.qall.android.softphone.CHANGED";
	public static final String EXTRA_NEW_OUTGOING_CALL = "se.qall.android.SOFTPHONE_NEW_OUTGOING_CALL";
	
	public static final String ACTION_CALL_PREPARING = "se.qall.android.softphone.CALL_PREPARING";
	public static final String ACTION_READY_TO_CALL = "se.qall.android.softphone.READY_TO_CALL";
	public static final String ACTION_CALL_ESTABLISHED = "se.qall.android.softphone.CALL_ESTABLISHED";
	public static final String ACTION_CALL_ENDED = "se.qall.android.softphone.CALL_ENDED";
	public static final String ACTION_CALL_BUSY = "se.qall.android.softphone.CALL_BUSY";
	public static final String ACTION_CALL_HELD = "se.qall.android.softphone.CALL_HELD";
	public static final String ACTION_ERROR = "se.qall.android.softphone.ERROR";
	
	public static final String ACTION_SPEAKER_MODE_STATE_CHANGED = "se.qall.android.softphone.SPEAKER_MODE_STATE_CHANGE";
	public static final String ACTION_HOLD_STATE_CHANGED = "se.qall.android.softphone.HOLD_STATE_CHANGE";
	
	public static final String ACTION_RINGING = "se.qall.android.softphone.RINGING";
	public static final String ACTION_CALLING = "se.qall.android.softphone.CALLING";
	public static final String ACTION_RINGING_BACK = "se.qall.android.softphone.RINGING_BACK";
	
	/**
	 * Static, so it is shared by every instance and readable without a service reference; it only
	 * reflects the latest lifecycle callback that ran.
	 */
	protected static boolean mSoftphoneStarted = false;
	
	
	public class SoftphoneBinder extends Binder
	{
		public Softphone getService()
		{
			// Hands the bound client the enclosing service itself, so the abstract call methods
			// are invoked in-process on this instance.
			return Softphone.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mSoftphoneStarted = true;
	}
	
	@Override
	public void onDestroy()
	{
		// The flag is cleared before stop() runs, so code that checks isSoftphoneStarted during
		// the subclass teardown already sees false.
		mSoftphoneStarted = false;

		stop();
		super.onDestroy();
	}
	
	public static boolean isSoftphoneStarted()
	{
		return mSoftphoneStarted;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Set here as well as in onCreate, so a start request after an earlier onDestroy in the
		// same process marks the service as running again.
		mSoftphoneStarted = true;
	    // START_STICKY asks the system to recreate the service after killing it for resources,
	    // which runs onCreate again and sets the flag.
	    return Service.START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	public Softphone()
	{
	}
	
	/**
	 * Both VoIP and the SIP API must be supported; when the platform limits SIP to Wi-Fi, the
	 * current active network must also exist and be Wi-Fi. With no active network the result is
	 * false.
	 */
	public static boolean isSupported(Context context)
	{
		if (SipManager.isVoipSupported(context) && SipManager.isApiSupported(context))
		{
			if (SipManager.isSipWifiOnly(context))
			{
				NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}
			return true;
		}
		return false;
	}
	
	public abstract void setupProfile(SIPCredentials creds, boolean updateNotification, Runnable afterWakeCallback);

	public abstract String getTalkingTo();

	public abstract boolean isInCall();

	public abstract Date getCallStartTime();

	public abstract boolean hasProfile();

	public abstract boolean hasCall();

	public abstract boolean isCallInProgress();

	public abstract boolean isHolding();
	
	public abstract boolean setSpeaker(boolean enabled);
	
	public abstract boolean isSpeakerModeEnabled();

	public abstract boolean makeCall(final String to);

	public abstract boolean endCall();

	public abstract boolean holdCall();

	public abstract boolean unholdCall();

	public abstract void sendDtmf(int dtmf);

	public abstract void stop();

	public abstract void clearCall();

	public abstract boolean closeProfile();
	
	public abstract void showHeadsUpNotification();
	
	public abstract boolean isMuted();
	
	public abstract boolean toggleMute();
	
	public abstract void clearAllProfiles();
}
