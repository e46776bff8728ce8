// Stand-in for the support library's wakeful broadcast receiver, under the short name of a
// shrunk build: the base class of RingerModeReceiver.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class e extends BroadcastReceiver
{
	// Ends the work begun for a broadcast. This app begins none with a wake lock, so there is
	// nothing to release.
	public static void a(Intent intent)
	{
	}
}
