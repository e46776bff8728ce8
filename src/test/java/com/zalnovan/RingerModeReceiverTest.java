/*
 * Checks that a ringer-mode broadcast starts the CallReceiver service when the ringer leaves
 * normal and stops it when it comes back, unless a call is ringing or "pref_key_enable" is false.
 * Each step sets the mode through Host, sends the broadcast and idles the main looper. Only then
 * does the receiver run, so only then can ShadowApplication's queues of started and stopped
 * services be read.
 */
package com.zalnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class RingerModeReceiverTest
{
	/**
	 * getNextStartedService and getNextStoppedService take entries off these queues in order, so
	 * each assertion sees only what happened since the last one.
	 */
	final ShadowApplication		application		= shadowOf(RuntimeEnvironment.getApplication());

	// The phone changes the ringer and sends the broadcast.
	void ringer(int mode)
	{
		Host.audio().setRingerMode(mode);
		Host.context().sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// Broadcasts are delivered on the main looper, so without this idle both queues would
		// still be empty when the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ringerChangesStartAndStopTheService()
	{
		ringer(AudioManager.RINGER_MODE_SILENT);
		assertEquals(CallReceiver.class.getName(), application.getNextStartedService().getComponent().getClassName());

		ringer(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(CallReceiver.class.getName(), application.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void vibrateStartsItAndARingingCallOrDisablingKeepsItAsItIs()
	{
		ringer(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(CallReceiver.class.getName(), application.getNextStartedService().getComponent().getClassName());

		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) Host.context().getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550102");
		// While the call state is RINGING, the return to normal records no stop.
		ringer(AudioManager.RINGER_MODE_NORMAL);
		assertNull(application.getNextStoppedService());

		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// The call state goes back to idle first, so only the preference can explain why neither
		// change below starts or stops anything.
		Host.prefs().edit().putBoolean("pref_key_enable", false).commit();
		ringer(AudioManager.RINGER_MODE_SILENT);
		ringer(AudioManager.RINGER_MODE_NORMAL);
		assertNull(application.getNextStartedService());
		assertNull(application.getNextStoppedService());
	}
}
