/*
 * Runs on its own thread. It reloads every contact, then marks as selected each contact whose
 * display name exactly equals a name saved in preferences. Finally it stars those contacts and
 * sets their VIP ringtone. It reaches the fragment only through the static
 * SettingsActivity.instance, so the activity and its fragment must already exist.
 */
package com.zalnovan;

import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SavedContactsLoader implements Runnable
{
					final RingtoneChangeListener			listener;
	
	SavedContactsLoader(RingtoneChangeListener listener)
	{
		this.listener = listener;
	}
	
	public void run()
	{
		SettingsActivity.instance.settingsFragment.loadContacts();
		Set<String> contactNames = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.instance).getStringSet("pref_key_saved_names", new HashSet(10));
    	
		for (int c = 0; c < SettingsActivity.instance.settingsFragment.contacts.size(); ++c)
		{
			for (Iterator iterator = contactNames.iterator(); iterator.hasNext();)
			{
				String str = (String) iterator.next();
        			
				// Matching is by exact display name, so two contacts that share a saved name are
				// both selected.
				if (str.compareTo(((Contact) SettingsActivity.instance.settingsFragment.contacts.get(c)).displayName) == 0)
					SettingsActivity.instance.settingsFragment.selectedContacts.add(SettingsActivity.instance.settingsFragment.contacts.get(c));
			}
		}
    	
		SettingsActivity.instance.settingsFragment.applyRingtone();
	}
}
