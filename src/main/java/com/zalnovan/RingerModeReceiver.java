/*
 * Starts the CallReceiver service on any received broadcast while the ringer is silent or vibrate,
 * and stops it in normal mode, unless the enable preference is off. In normal mode the service is
 * kept while the phone is ringing, because CallStateListener itself switches the ringer to normal
 * for a saved caller and still has to restore the previous mode later. The disabled path and the
 * switch path both end by releasing the wake lock with completeWakefulIntent.
 */
package com.zalnovan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class RingerModeReceiver extends android.support.v4.content.WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (intent == null)
				return;

			SharedPreferences prefs 		= PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key counts as enabled.
			boolean			  enabled		= prefs.getBoolean("pref_key_enable", true);

			if (!enabled)
			{
				completeWakefulIntent(intent);
				return;
			}

			TelephonyManager tm 			= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int 			 callState		= tm.getCallState();
			AudioManager 	 manager		= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int				 mode			= manager.getRingerMode();
			Intent 			 serviceIntent 	= new Intent(context, CallReceiver.class);
            
			switch(mode)
			{
				case AudioManager.RINGER_MODE_SILENT: 				// fall through
				case AudioManager.RINGER_MODE_VIBRATE:
					context.startService(serviceIntent);
				break;
            
				case AudioManager.RINGER_MODE_NORMAL:
					if (callState != TelephonyManager.CALL_STATE_RINGING)
						context.stopService(serviceIntent);
				
				break;
			}
            
			completeWakefulIntent(intent);
		} catch (Exception e)
		{
		}
	}
}
