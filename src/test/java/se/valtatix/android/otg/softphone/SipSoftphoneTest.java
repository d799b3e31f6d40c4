/*
 * Robolectric tests of the SipSoftphone service, created in setUp and reached through the binder
 * returned by onBind. setupProfile registers a profile and marks woken from its callback, and
 * broadcasts drains the actions the application has recorded, so each check sees only what the
 * last steps sent. The tests cover when the softphone counts as supported, the started flag over
 * the service lifecycle, opening and clearing profiles, a call's states and broadcasts, and the
 * heads-up notification.
 */
package se.valtatix.android.otg.softphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static se.valtatix.android.otg.softphone.Softphone.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SipSoftphoneTest
{
	private Application app;
	private ServiceController<SipSoftphone> controller;
	private Softphone softphone;
	/**
	 * A one-element array, so the callback lambdas, which can only capture effectively final
	 * locals, can still record that they ran.
	 */
	private final boolean[] woken = new boolean[1];

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(SipSoftphone.class).create();
		softphone = ((Softphone.SoftphoneBinder) controller.get().onBind(new Intent())).getService();
	}

	private void setupProfile()
	{
		softphone.setupProfile(new SIPCredentials("alice", "secret", "sip.example"), false, () -> woken[0] = true);
	}

	/** The actions broadcast since the last call. */
	private List<String> broadcasts()
	{
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			actions.add(intent.getAction());
		}
		// Clearing after reading makes each call return only what came after the previous one;
		// tests call it once to discard broadcasts from setup.
		shadowOf(app).clearBroadcastIntents();
		return actions;
	}

	@Test
	public void supportedWithSipAndVoipAndOnWifiWhereSipIsWifiOnly()
	{
		// Support needs both the SIP and the SIP VoIP system features; either alone is not enough.
		assertFalse(Softphone.isSupported(app));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
		assertFalse(Softphone.isSupported(app));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
		assertTrue(Softphone.isSupported(app));

		// A context whose resources report config_sip_wifi_only as true and every other boolean as
		// the real resources do, while the SIP features still come from the package manager set
		// above.
		Context wifiOnly = new ContextWrapper(app)
		{
			@Override
			public Resources getResources()
			{
				return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration())
				{
					@Override
					public boolean getBoolean(int id)
					{
						return id == com.android.internal.R.bool.config_sip_wifi_only || super.getBoolean(id);
					}
				};
			}
		};
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// With SIP limited to wifi, a mobile network or no active network makes the softphone
		// unsupported, and only a wifi network makes it supported.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Softphone.isSupported(wifiOnly));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(Softphone.isSupported(wifiOnly));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Softphone.isSupported(wifiOnly));
	}

	@Test
	public void startedFromCreateUntilDestroyWhichStops()
	{
		// The binder hands out the service object itself, and creating the service already marks
		// it started.
		assertSame(controller.get(), softphone);
		assertTrue(Softphone.isSoftphoneStarted());
		setupProfile();
		softphone.makeCall("100");
		// Destroying the service drops the profile and the call and clears the started flag; a
		// later start command returns START_STICKY and sets the flag again.
		controller.destroy();
		assertFalse(Softphone.isSoftphoneStarted());
		assertFalse(softphone.hasProfile() || softphone.hasCall());
		assertEquals(android.app.Service.START_STICKY, softphone.onStartCommand(new Intent(), 0, 1));
		assertTrue(Softphone.isSoftphoneStarted());
	}

	@Test
	public void profileIsSetUpClosedAndCleared()
	{
		setupProfile();
		assertTrue(softphone.hasProfile() && woken[0]);
		// closeProfile answers true only while a profile is open, so a second call answers false.
		assertTrue(softphone.closeProfile());
		assertFalse(softphone.hasProfile() || softphone.closeProfile());
		setupProfile();
		softphone.clearAllProfiles();
		assertFalse(softphone.hasProfile());

		// Resetting woken and draining broadcasts first lets the checks below see only the failed
		// setup.
		woken[0] = false;
		broadcasts();
		// A username with a space fails the setup: no profile is kept, yet the callback still runs
		// and ACTION_ERROR is broadcast.
		softphone.setupProfile(new SIPCredentials("no body", "secret", "sip.example"), false, () -> woken[0] = true);
		assertFalse(softphone.hasProfile());
		assertTrue(woken[0]);
		assertEquals(List.of(ACTION_ERROR), broadcasts());
	}

	@Test
	public void callIsPlacedHeldOnSpeakerMutedAndEnded()
	{
		assertFalse(softphone.makeCall("0701234567"));
		setupProfile();
		broadcasts();
		Date before = new Date();
		assertTrue(softphone.makeCall("0701234567"));
		// The dialled number rides on the first broadcast, read here before broadcasts() clears
		// the list.
		assertEquals("0701234567", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(EXTRA_NEW_OUTGOING_CALL));
		// Placing a call sends these four actions in this order and ends with the call
		// established.
		assertEquals(List.of(ACTION_CALL_PREPARING, ACTION_CALLING, ACTION_RINGING_BACK, ACTION_CALL_ESTABLISHED), broadcasts());
		assertTrue(softphone.isInCall() && softphone.hasCall() && softphone.isCallInProgress());
		assertEquals("0701234567", softphone.getTalkingTo());
		Date started = softphone.getCallStartTime();
		assertFalse(started.before(before));

		// Holding keeps the call in progress but not in call; unholding broadcasts
		// ACTION_CALL_ESTABLISHED again and keeps the same start time object.
		assertTrue(softphone.holdCall());
		assertTrue(softphone.isHolding() && softphone.isCallInProgress());
		assertFalse(softphone.isInCall());
		assertEquals(List.of(ACTION_CALL_HELD, ACTION_HOLD_STATE_CHANGED), broadcasts());
		assertTrue(softphone.unholdCall());
		assertFalse(softphone.isHolding());
		assertTrue(softphone.isInCall());
		assertEquals(List.of(ACTION_CALL_ESTABLISHED, ACTION_HOLD_STATE_CHANGED), broadcasts());
		assertSame(started, softphone.getCallStartTime());

		assertTrue(softphone.setSpeaker(true));
		assertTrue(softphone.isSpeakerModeEnabled());
		assertEquals(List.of(ACTION_SPEAKER_MODE_STATE_CHANGED), broadcasts());
		// toggleMute answers the new mute state, so two calls end unmuted.
		assertTrue(softphone.toggleMute() && softphone.isMuted());
		assertFalse(softphone.toggleMute() || softphone.isMuted());
		softphone.sendDtmf(5);

		// Ending keeps the call object until clearCall, which also turns the speaker off; after
		// that every control answers false.
		assertTrue(softphone.endCall());
		assertEquals(List.of(ACTION_CALL_ENDED), broadcasts());
		assertFalse(softphone.isInCall() || softphone.isCallInProgress());
		assertTrue(softphone.hasCall());
		softphone.clearCall();
		assertFalse(softphone.hasCall() || softphone.isSpeakerModeEnabled());
		assertNull(softphone.getTalkingTo());
		assertFalse(softphone.endCall() || softphone.holdCall() || softphone.setSpeaker(true) || softphone.toggleMute());
	}

	@Test
	public void headsUpNotificationShowsTheCall()
	{
		setupProfile();
		softphone.makeCall("0701234567");
		softphone.showHeadsUpNotification();

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("In call with 0701234567", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(posted.get(0).getChannelId()).getImportance());
		// Clearing the call also cancels the heads-up notification.
		softphone.clearCall();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
