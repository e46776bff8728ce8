/*
 * A sticky background service that holds the state shared with CallListenerHandler and
 * CallStateListener: the saved numbers, the last ringing number, the ringer mode to restore and
 * the active listener. onCreate starts a background HandlerThread. Each onStartCommand posts a
 * message so the handler reloads numbers and registers or removes the call listener off the main
 * thread. onDestroy unregisters the listener and quits the looper.
 */
package com.zalnovan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Set;

public class CallReceiver extends Service
{
    CallStateListener 				callStateListener;
    Context 						context;
    AudioManager 					audioManager;
    Set								vipNumbers;
    String							lastCallNumber;
    int								previousRingerMode;
    int 							lastStartId;
    
    private Looper looper;
    private CallListenerHandler handler;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
		HandlerThread thread = new HandlerThread("CallReceiver",
												 Process.THREAD_PRIORITY_BACKGROUND);
		
		thread.start();
    
		looper = thread.getLooper();
		handler = new CallListenerHandler(this, looper);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    
    @Override
    public void onDestroy()
    {
		if (callStateListener != null)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
		// Zero means no start has been recorded yet; otherwise the previous start id is released
		// and only the newest one is kept in lastStartId.
		if (lastStartId != 0)
			stopSelf(lastStartId);
		
		lastStartId = startId;
		// The context must be set before the message is posted, because the handler reads
		// receiver.context to get the preferences and the telephony service.
		context = this;
		
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		handler.sendMessage(msg);
			
	// Let it continue running until it is stopped.
        return START_STICKY;
    }
}
