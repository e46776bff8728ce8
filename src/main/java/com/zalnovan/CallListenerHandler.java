/*
 * Runs on the service's background looper and, for each message, reloads the saved phone numbers
 * from default shared preferences into the CallReceiver. It then registers or removes a
 * CallStateListener so that one is attached only while at least one number is saved. The
 * receiver's vipNumbers and callStateListener fields are shared with CallReceiver and
 * CallStateListener, and the message's contents are not read.
 */
package com.zalnovan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashSet;

// Handler that registers or removes the call state listener

final class CallListenerHandler extends Handler
{
					final CallReceiver		receiver;
	
	public CallListenerHandler(CallReceiver receiver, Looper looper)
	{
		super(looper);
		
		this.receiver = receiver;
	}
        
	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			SharedPreferences prefs 		= PreferenceManager.getDefaultSharedPreferences(receiver.context);
			// The set is replaced on every message, so numbers saved later reach an already
			// registered listener without registering it again; a missing key yields an empty set.
			receiver.vipNumbers				= prefs.getStringSet("pref_key_saved_values", new HashSet(20));

			// Both branches also test the listener field, so repeated messages with numbers saved
			// never register a second listener, and an empty set with no listener does nothing.
			if (receiver.vipNumbers.size() > 0 &&
				receiver.callStateListener == null)
			{
				receiver.callStateListener = new CallStateListener(receiver);
			
				TelephonyManager telephonyManager = (TelephonyManager) receiver.context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(receiver.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			} else if (receiver.vipNumbers.size() == 0 &&
					   receiver.callStateListener != null)
			{
				TelephonyManager tm = (TelephonyManager) receiver.context.getSystemService(Context.TELEPHONY_SERVICE);
			
				tm.listen(receiver.callStateListener, PhoneStateListener.LISTEN_NONE);
				receiver.callStateListener = null;
			}
		} catch (Exception e)
		{
		}
	}
}
