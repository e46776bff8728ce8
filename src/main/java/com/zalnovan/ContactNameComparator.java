/*
 * Orders contacts by display name, ignoring case, so that loadContacts can sort the list before
 * filling the adapter; "anna" and "Bob" sort as anna, Bob.
 */
package com.zalnovan;

import java.util.Comparator;

class ContactNameComparator implements Comparator<Contact>
{
					final SettingsFragment				fragment;

	ContactNameComparator(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	public int compareByName(Contact one, Contact two)
	{
		return one.displayName.compareToIgnoreCase(two.displayName);
	}

	@Override
	public int compare(Contact one, Contact two)
	{
		return compareByName(one, two);
	}
}
