/*
 * When the contacts preference is clicked, starts a ContactsSyncTask that loads the contacts in
 * the background and then shows the picker; returning false leaves the click otherwise unhandled.
 */
package com.zalnovan;

import android.preference.Preference;

class ContactsClickListener implements Preference.OnPreferenceClickListener
{
	final SettingsFragment			fragment;

	ContactsClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		new ContactsSyncTask(this).execute();
    	
		return false;
	}
}
