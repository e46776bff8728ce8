/*
 * Saves the picker's selection when Save is pressed. It rebuilds the set of chosen display names
 * and the set of their phone numbers as strings, and writes both to shared preferences. It then
 * starts the CallReceiver service so the handler reloads the numbers, and stars the selected
 * contacts and applies the VIP ringtone to them. checkedItems, the adapter and fragment.contacts
 * share one sorted order, so index c names the same contact in all three.
 */
package com.zalnovan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class SaveClickListener implements DialogInterface.OnClickListener
{
							final SettingsFragment			fragment;
							final Set						savedNames;	// Selected contact names for display
							final boolean					checkedItems[];
							final SharedPreferences 		prefs;

	SaveClickListener(SettingsFragment fragment, Set savedNames, boolean[] checkedItems, SharedPreferences prefs)
	{
		this.fragment = fragment;
		this.savedNames = savedNames;
		this.checkedItems = checkedItems;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
    	
		// savedNames is the set that showContactPicker read from preferences, so it is emptied
		// here and refilled with only the names checked now.
		savedNames.clear();

		Set savedValues = new HashSet(checkedItems.length);
    	
		for (int c = 0; c < checkedItems.length; ++c)
		{
			if (checkedItems[c])
			{
				savedNames.add(String.valueOf(fragment.contactAdapter.getItem(c)));
    		
				// Get the selected contact's phones
				for (Iterator iterator = ((Contact) fragment.contacts.get(c)).phoneNumbers.iterator();
					 iterator.hasNext();)
				{
					Long value = (Long) iterator.next();
					
					// Each number is stored as the decimal string of its Long, for example
					// "15550102000", with leading zeros already lost; CallStateListener strips
					// leading zeros from both sides before matching.
					savedValues.add(String.valueOf(value));
					fragment.selectedContacts.add(fragment.contacts.get(c));
				}
			}
		}

	// Save preference data of our selected contacts
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("pref_key_saved_names");
		editor.putStringSet("pref_key_saved_names", savedNames);
		editor.remove("pref_key_saved_values");
		editor.putStringSet("pref_key_saved_values", savedValues);
		// commit writes synchronously, so the new numbers are in preferences before the service
		// start below makes CallListenerHandler read them.
		editor.commit();

	// Start call listener service
		Intent intent = new Intent(SettingsActivity.instance, CallReceiver.class);
		SettingsActivity.instance.startService(intent);
    	        	
		fragment.applyRingtone();
	}
}
