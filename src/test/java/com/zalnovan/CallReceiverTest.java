package com.zalnovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest
{
	static final int		SILENT		= AudioManager.RINGER_MODE_SILENT;
	static final int		VIBRATE		= AudioManager.RINGER_MODE_VIBRATE;
	static final int		NORMAL		= AudioManager.RINGER_MODE_NORMAL;

	ShadowTelephonyManager	telephony;
	ServiceController<CallReceiver>	controller;
	int						startId;

	@Before
	public void phone()
	{
		telephony = shadowOf((TelephonyManager) Host.context().getSystemService(Context.TELEPHONY_SERVICE));
		// A phone hands a listener an empty number where it has none.
		ReflectionHelpers.setField(telephony, "incomingPhoneNumber", "");
		controller = Robolectric.buildService(CallReceiver.class).create();
	}

	// Starts the service and waits until its handler has run.
	void start()
	{
		controller.startCommand(0, ++startId);
		shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "looper")).idle();
	}

	int registered()
	{
		Map<PhoneStateListener, Integer> registrations = ReflectionHelpers.getField(telephony, "phoneStateRegistrations");
		return registrations.size();
	}

	// A call event as the phone delivers it: RINGING through the telephony service, the rest to the listener.
	void call(int state, String number)
	{
		if (state == TelephonyManager.CALL_STATE_RINGING)
			telephony.setCallState(state, number);
		else
			controller.get().callStateListener.onCallStateChanged(state, number);
	}

	int ringer()
	{
		return Host.audio().getRingerMode();
	}

	void vipStarted(int mode, String... numbers)
	{
		Host.save("pref_key_saved_values", numbers);
		Host.audio().setRingerMode(mode);
		start();
	}

	@Test
	public void serviceRegistersOneListenerWhileNumbersAreSaved()
	{
		vipStarted(SILENT, "5550102");
		start();
		assertEquals(1, registered());

		Host.save("pref_key_saved_values");
		start();
		assertEquals(0, registered());

		Host.save("pref_key_saved_values", "5550102");
		start();
		assertEquals(1, registered());
		controller.destroy();
		assertEquals(0, registered());
	}

	@Test
	public void vipCallRingsAtFullVolumeAndTheModeComesBackAfterIt()
	{
		vipStarted(SILENT, "15550102000");
		Host.audio().setStreamVolume(AudioManager.STREAM_RING, 1, 0);

		call(TelephonyManager.CALL_STATE_RINGING, "15550102000");
		assertEquals(NORMAL, ringer());
		assertEquals(Host.audio().getStreamMaxVolume(AudioManager.STREAM_RING), Host.audio().getStreamVolume(AudioManager.STREAM_RING));
		call(TelephonyManager.CALL_STATE_OFFHOOK, "15550102000");
		assertEquals(SILENT, ringer());

		Host.audio().setRingerMode(VIBRATE);
		call(TelephonyManager.CALL_STATE_RINGING, "15550102000");
		assertEquals(NORMAL, ringer());
		call(TelephonyManager.CALL_STATE_IDLE, "15550102000");
		assertEquals(VIBRATE, ringer());
	}

	@Test
	public void otherOrEmptyNumbersLeaveTheRingerAlone()
	{
		vipStarted(SILENT, "15550102000");

		call(TelephonyManager.CALL_STATE_RINGING, "4930123456");
		call(TelephonyManager.CALL_STATE_RINGING, "");
		assertEquals(SILENT, ringer());
	}

	@Test
	public void numbersMatchWithoutLeadingZerosAndByContainmentEitherWay()
	{
		// incoming number, saved number, whether it is a VIP's
		Object[][] cases = {
			{"0012", "5512", true},			// leading zeros dropped from the caller's number
			{"5512", "0012", true},			// and from the saved one
			{"000", "5551234", false},		// a lone zero is kept, so it is no empty match
			{"0", "0", true},
			{"445550102", "5550102", true},	// the caller's number holds the saved one
			{"5550102", "445550102", true},	// the saved number holds the caller's
		};

		for (Object[] c : cases)
		{
			Host.save("pref_key_saved_values", (String) c[1]);
			start();
			Host.audio().setRingerMode(SILENT);
			call(TelephonyManager.CALL_STATE_RINGING, (String) c[0]);
			assertEquals(c[0] + " against " + c[1], (Boolean) c[2] ? NORMAL : SILENT, ringer());
			call(TelephonyManager.CALL_STATE_IDLE, (String) c[0]);
		}
	}

	@Test
	public void onlyTheNumberThatRangRestoresTheMode()
	{
		vipStarted(SILENT, "5550102", "5550199");

		call(TelephonyManager.CALL_STATE_RINGING, "5550102");
		call(TelephonyManager.CALL_STATE_OFFHOOK, "5550199");
		assertEquals(NORMAL, ringer());
		// The other number's event ended this call's claim as well.
		call(TelephonyManager.CALL_STATE_IDLE, "5550102");
		assertEquals(NORMAL, ringer());

		// A call that rang while the ringer was normal leaves nothing to restore.
		call(TelephonyManager.CALL_STATE_RINGING, "5550102");
		Host.audio().setRingerMode(VIBRATE);
		call(TelephonyManager.CALL_STATE_IDLE, "5550102");
		assertEquals(VIBRATE, ringer());
	}
}
