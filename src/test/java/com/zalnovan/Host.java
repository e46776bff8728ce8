package com.zalnovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.zalnovan.host.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in the tests: its contacts, ringer and preferences, and waits for the app's
 * background work.
 */
final class Host
{
	static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	static void registerContacts()
	{
		Robolectric.buildContentProvider(ContactsProvider.class).create(Contacts.CONTENT_URI.getAuthority());
	}

	// A contact with a phone row for each number, as the phone's owner adds it.
	static long addContact(String name, String... numbers)
	{
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(context().getContentResolver().insert(Contacts.CONTENT_URI, values));

		for (String number : numbers)
		{
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			context().getContentResolver().insert(Phone.CONTENT_URI, phone);
		}
		return id;
	}

	// The contact's starred flag and custom ringtone, as "starred|ringtone".
	static String contactState(long id)
	{
		try (Cursor cursor = context().getContentResolver().query(Contacts.CONTENT_URI,
				new String[] {Contacts.STARRED, Contacts.CUSTOM_RINGTONE}, Contacts._ID + " = ?",
				new String[] {String.valueOf(id)}, null))
		{
			cursor.moveToFirst();
			return cursor.getInt(0) + "|" + cursor.getString(1);
		}
	}

	static void setContact(long id, ContentValues values)
	{
		context().getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?",
											  new String[] {String.valueOf(id)});
	}

	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	static void save(String key, String... values)
	{
		prefs().edit().putStringSet(key, new HashSet<>(Arrays.asList(values))).commit();
	}

	static AudioManager audio()
	{
		return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
	}

	// Waits, at most five seconds, for the app's background work, running the main looper meanwhile.
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;

		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
