/*
 * Preference screen for choosing VIP contacts and their ringtone. loadContacts reads every contact
 * that has a phone number into contacts, sorted by name, and puts the names into contactAdapter in
 * the same order. showContactPicker builds a multi-choice dialog from these, pre-checking names
 * saved in preferences, and SaveClickListener stores the choice. applyRingtone then stars each
 * contact in selectedContacts and sets its custom ringtone to the saved URI. onCreate wires up the
 * preferences and starts CallReceiver when the feature is enabled and the ringer is not normal.
 */
package com.zalnovan;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingsFragment extends PreferenceFragment
{
	/**
	 * onActivityResult compares incoming request codes with this value to decide whether to reload
	 * contacts and reopen the picker.
	 */
	int						contactsRequestCode		= Integer.MAX_VALUE;
	/**
	 * Field initializers run when the fragment is constructed, so SettingsActivity.instance must
	 * be set first; SettingsActivity assigns it before creating this fragment.
	 */
	ArrayAdapter			contactAdapter			= new ArrayAdapter(SettingsActivity.instance, android.R.layout.simple_list_item_1);
	ArrayList 				contacts 				= new ArrayList(20);				// All available contacts
	/**
	 * Filled by SaveClickListener or SavedContactsLoader, cleared by every loadContacts, and read
	 * by applyRingtone.
	 */
	ArrayList 				selectedContacts 		= new ArrayList(20);				// Contacts selected or loaded
	
	// Fill out the contacts arraylist
	final void loadContacts()
	{
		try
		{
			// The three collections are cleared together, so that positions in contacts and
			// contactAdapter keep matching after the reload.
			contacts.clear();
			selectedContacts.clear();
			contactAdapter.clear();
        	
			Contact 			contact			= null;
        	
			Cursor cursor = SettingsActivity.instance.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
																				 null, null, null, null);

			while (cursor != null &&
				   cursor.moveToNext())
			{
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        		
				// Contacts without any phone number are skipped, so they never appear in the
				// picker.
				if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0)
				{
					contact = new Contact(this);
				
					contact.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contact.starred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
					contact.lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					contact.contactId = contactId;
					contact.customRingtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
        			
					Cursor phones = SettingsActivity.instance.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
																						 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
																						 new String[] {contactId}, null);

					while (phones != null &&
						   phones.moveToNext())
					{
						// For phone rows, DATA4 holds the normalized number and DATA1 the number
						// as entered; the normalized one is tried first, and a row with neither is
						// skipped.
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.Data.DATA4));
						
						if (phoneNumber == null)
						{
							phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.Data.DATA1));
						
							if (phoneNumber == null)
								continue;
						}
        				
						// Non-digits are removed: "+1 (555) 010-2000" becomes 15550102000. Leading
						// zeros are lost in the conversion. A row with no digits is skipped.
						String digits = phoneNumber.replaceAll("[^\\d]", "");
						
						if (digits.length() == 0)
							continue;
						
						// Long.valueOf throws for more than 19 digits; the outer catch then ends
						// the whole load, leaving contacts partly filled and unsorted.
						Long asLong = Long.valueOf(digits);
						contact.phoneNumbers.add(asLong);
        				
						// primaryPhone is set only when the type code is TYPE_MOBILE.
						String type = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.Data.DATA2));
        				
						if (type != null &&
							type.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)))
						{
							contact.primaryPhone = asLong;
						}
        			
						// The loop stops after the first row with digits, so each contact keeps at
						// most one number, and primaryPhone reflects only that row.
						break;
					}

					if (phones != null)
						phones.close();
				
					// A contact whose phone rows all lack digits is still added, with an empty
					// phoneNumbers list, so it can be picked but saves no number.
					contacts.add(contact);
				}
			}

			if (cursor != null)
				cursor.close();
        	
		// Sort the contacts
			Collections.sort(contacts, new ContactNameComparator(this));
    	
			// The adapter is filled only after sorting, so that adapter position c names the same
			// contact as contacts.get(c).
			for (Iterator iter = contacts.iterator(); iter.hasNext();)
			{
				contact = (Contact) iter.next();
				contactAdapter.add(contact.displayName);
			}
		} catch (Exception e)
		{
		}
	}
    
	final boolean showContactPicker()
	{
// Bring up dialog to choose contacts to enable
		try
		{
			// An empty adapter means no contact with a phone number was loaded; a toast is shown
			// and false is returned.
			if (contactAdapter.getCount() > 0)
			{
				ArrayList items = new ArrayList(contacts.size());
				
				for (Iterator iterator = contacts.iterator(); iterator.hasNext();)
				{
					Contact item = (Contact) iterator.next();
					
					items.add(item.displayName);
				}
				
				SharedPreferences uiPrefs 		= PreferenceManager.getDefaultSharedPreferences(SettingsActivity.instance);
				// This one array is shared by the dialog, ContactChoiceListener and
				// SaveClickListener, so saving sees the user's toggles.
				final boolean checked[] 		= new boolean[contactAdapter.getCount()];
				Set<String> contactNames		= uiPrefs.getStringSet("pref_key_saved_names", new HashSet<String>(10));
				
				// Pre-checks each row whose name exactly equals a saved name; for example, saved
				// {"Ann"} against adapter [Ann, Bob] gives checked [true, false].
				for (int c = 0; c < contactAdapter.getCount(); ++c)
				{
					for (Iterator iterator = contactNames.iterator(); iterator.hasNext();)
					{
						String str = (String) iterator.next();
        			
						if (str.compareTo((String) contactAdapter.getItem(c)) == 0)
							checked[c] = true;
					}
				}
				
				// contactNames is passed on so that SaveClickListener can refill that same set
				// with the new selection.
				new AlertDialog.Builder(SettingsActivity.getActivityContext()).
					setTitle("Available Contacts").
					setPositiveButton("Save", new SaveClickListener(this, contactNames, checked, uiPrefs)).
					setNegativeButton("Cancel", new DismissClickListener(this)).
					setNeutralButton("New", new NewContactClickListener(this)).
					setMultiChoiceItems((CharSequence[]) items.toArray(new CharSequence[items.size()]),
					  checked, new ContactChoiceListener(this, checked)).
					create().show();
			  
				return true;
			} else
			{
				Toast.makeText(SettingsActivity.getActivityContext(), "No available contacts", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e)
		{
		}
		
		return false;
	}
    
	final void applyRingtone()
	{
		try
		{
			SharedPreferences prefs 	= PreferenceManager.getDefaultSharedPreferences(SettingsActivity.instance);
			// A missing ringtone preference falls back to the system default ringtone URI.
			Uri					 uri 	= Uri.parse(prefs.getString("pref_key_vip_ringtone", Settings.System.DEFAULT_RINGTONE_URI.toString()));
			boolean				 update	= false;
        	
			ContentValues values = new ContentValues();
        	
			for (int c = 0; c < selectedContacts.size(); ++c)
			{
				// values and update are reset for each contact, so fields chosen for one contact
				// are not written with the next contact's update.
				values.clear();
				update = false;
            
				Contact contact 	= (Contact) selectedContacts.get(c);
				String[] contactId	= {contact.contactId};
            
            
			// If we aren't already starred, then star
				if (contact.starred == 0)
				{
					values.put(ContactsContract.Contacts.STARRED, 1);
					update = true;
				}
            
			// If our custom ringtone isn't up to date, update it
				if (contact.customRingtone == null ||
					contact.customRingtone.compareTo(uri.toString()) != 0)
				{
					values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
					update = true;
				}
            	
				if (update)
				{
					// The update targets one row by _ID; the Contact object's starred and
					// customRingtone fields are not refreshed, so they keep the values from the
					// last loadContacts.
					SettingsActivity.getActivityContext().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
																					  ContactsContract.Contacts._ID + " = ?", contactId);
				}
			}
		} catch (Exception e) {}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	try
    	{
			// A result for contactsRequestCode reloads contacts before showing the picker, so the
			// dialog lists the contacts as they are now.
			if (requestCode == contactsRequestCode)
			{
				loadContacts();
				showContactPicker();
			} else if (requestCode == 100)
			{
				if (data != null)
				{
					SharedPreferences pref			= PreferenceManager.getDefaultSharedPreferences(SettingsActivity.instance);
					Uri 			  val 			= data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        		
					if (val != null)
					{
						Ringtone			tone			= RingtoneManager.getRingtone(SettingsActivity.instance, val);
						CharSequence 		name 			= tone.getTitle(SettingsActivity.instance);
			        	
						SharedPreferences.Editor editor		= pref.edit();
			        	
						editor.putString("pref_key_vip_ringtone", val.toString());
						// The URI is committed before bindPreferenceSummary runs, because that
						// call reads the value back from preferences and hands it to
						// RingtoneChangeListener, which updates the summary and reapplies the
						// ringtone.
						editor.commit();
			        	
						SettingsActivity.bindPreferenceSummary(findPreference("pref_key_vip_ringtone"));
                   
					}
				}
			}
        }
        catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	
		try
		{
        // Add 'general' preferences.
			addPreferencesFromResource(R.xml.pref_general);
        	// Passing false writes the XML defaults only the first time, leaving values the user
        	// has changed as they are.
        	PreferenceManager.setDefaultValues(SettingsActivity.instance, R.xml.pref_general, false);

			// Binding calls RingtoneChangeListener at once with each current value; for the enable
			// key only the listener is attached, because the listener acts on the ringtone key
			// alone.
			SettingsActivity.bindPreferenceSummary(findPreference("pref_key_enable"));
			SettingsActivity.bindPreferenceSummary(findPreference("pref_key_vip_ringtone"));
        
			// The service is started only when the feature is enabled and the ringer is not
			// normal, which matches what RingerModeReceiver does on later ringer changes.
			if ((((CheckBoxPreference) this.findPreference("pref_key_enable")).isChecked()) &&
				(((AudioManager)SettingsActivity.instance.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() !=
				 AudioManager.RINGER_MODE_NORMAL))
			{
			// Start call listener service if we're enabled
				Intent intent = new Intent(SettingsActivity.instance, CallReceiver.class);
				SettingsActivity.instance.startService(intent);
			}
	            	        
		// When this one is pressed, load all the contacts
			Preference contactsPreference = findPreference("pref_key_contacts_out");
			// A click here runs ContactsSyncTask, which loads contacts off the UI thread and then
			// shows the picker.
			contactsPreference.setOnPreferenceClickListener(new ContactsClickListener(this));
		} catch (Exception e) {}
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
