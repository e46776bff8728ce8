/*
 * When the VIP ringtone preference changes, shows the chosen ringtone's title as the preference
 * summary. It then starts a SavedContactsLoader thread, which reloads contacts and applies the
 * ringtone to the saved ones. Other keys are passed over, and returning true always accepts the
 * change.
 */
package com.zalnovan;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

final class RingtoneChangeListener implements Preference.OnPreferenceChangeListener
{
	@Override
	public boolean onPreferenceChange(Preference preference, Object value)
	{
		try
		{
			if (preference.getKey().compareTo("pref_key_vip_ringtone") == 0)
			{
				String stringValue = (String) value;
			
				Uri uri = Uri.parse(stringValue);
				Ringtone ringtone = RingtoneManager.getRingtone(SettingsActivity.getActivityContext(), uri);
				CharSequence title = ringtone.getTitle(SettingsActivity.getActivityContext());
				preference.setSummary(title);
			
				SavedContactsLoader loader = new SavedContactsLoader(this);
				Thread thread = new Thread(loader);
				thread.setPriority(Thread.MAX_PRIORITY);
			
				thread.start();
			}

		} catch (Exception e)
		{
		}

		return true;
	}
}
