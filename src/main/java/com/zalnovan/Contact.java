package com.zalnovan;

import java.util.ArrayList;

// Metadata for an Android contact

class Contact
{
							/**
							 * One contact with a phone number, built by loadContacts.
							 */
							final SettingsFragment	owner;
							String 					label;
							String 					notes;
							String 					displayName;
							String 					contactId;
							String 					lookupKey;
							String 					customRingtone;
							/**
							 * Stays 0 unless a number typed mobile is read.
							 */
							long  					primaryPhone;
							int  					starred;
							int						flags;
							/**
							 * Holds digit-only numbers as Long values.
							 */
							ArrayList 				phoneNumbers;
	
	public Contact(SettingsFragment owner)
	{
		this.owner = owner;
		label	 = "";
		notes	 = "";
		displayName = "";
		primaryPhone = 0;
		flags = 0;
		phoneNumbers = new ArrayList(5);
	}
}
