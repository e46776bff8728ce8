package com.zalnovan;

import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Iterator;

// register a listener for Android phone state

public class CallStateListener extends PhoneStateListener
{
					final CallReceiver			receiver;
	
	public CallStateListener(CallReceiver receiver)
	{
		this.receiver = receiver;
	}

	/**
	 * Empty numbers are ignored, so events that arrive without a number never touch the ringer.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
// If we don't have a number
		if (incomingNumber.length() == 0)
			return;
    	
		try
		{
			// Leading zeros are stripped but a lone zero is kept: "0044123" becomes "44123", and
			// "000" becomes "0".
			String strippedNumber = incomingNumber.replaceFirst("^0+(?!$)", "");
    	
		// Check whether the number matches any of the saved numbers
			boolean contains = false;
	
			// vipNumbers is loaded by CallListenerHandler before this listener is registered.
			for (Iterator iterator = receiver.vipNumbers.iterator(); iterator.hasNext();)
			{
				String comparedNumber = (String) iterator.next();
			
				comparedNumber = comparedNumber.replaceFirst("^0+(?!$)", "");
			
				// Matching is by substring in either direction, so "44123" matches a saved "123"
				// and the reverse. The first hit ends the loop.
				if (comparedNumber.contains(strippedNumber) ||
					strippedNumber.contains(comparedNumber))
				{
					contains = true;
					break;
				}
			}
	
			if (!contains)
				return;
		
			int currentMode = receiver.audioManager.getRingerMode();
	    
			switch (state)
			{
				case TelephonyManager.CALL_STATE_RINGING: 				// Incoming call
					// Acts only if the ringer is not already normal. The old mode is saved so
					// OFFHOOK or IDLE can restore it.
					if (currentMode != AudioManager.RINGER_MODE_NORMAL)
					{
						receiver.lastCallNumber = incomingNumber;
						receiver.previousRingerMode = currentMode;
					
						receiver.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						receiver.audioManager.setStreamVolume(AudioManager.STREAM_RING,
															  receiver.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
					}
				break;
				
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (receiver.lastCallNumber != null &&
						receiver.lastCallNumber.compareTo(incomingNumber) == 0)
					{
					// Call answered, restore the previous ringer mode
						receiver.audioManager.setRingerMode(receiver.previousRingerMode);
					}
					
					// Cleared after each answer or hang-up so a later event cannot restore the
					// mode a second time.
					receiver.lastCallNumber = "";
				break;
	    		
				case TelephonyManager.CALL_STATE_IDLE:
					if (receiver.lastCallNumber != null &&
						receiver.lastCallNumber.compareTo(incomingNumber) == 0)
					{
					// Call ended, restore the previous ringer mode
						receiver.audioManager.setRingerMode(receiver.previousRingerMode);
					}
					
					receiver.lastCallNumber = "";
				break;
			}
		} catch (Exception e) {}
    }
}
